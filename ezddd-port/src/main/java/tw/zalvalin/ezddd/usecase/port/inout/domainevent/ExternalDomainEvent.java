/*
 * Marker subtype of DomainEvent adding no members of its own.
 */
package tw.zalvalin.ezddd.usecase.port.inout.domainevent;

import tw.zalvalin.ezddd.entity.DomainEvent;

public interface ExternalDomainEvent extends DomainEvent {

}
