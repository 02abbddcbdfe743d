/*
 * Getters for an event's UUID, occurrence instant and untyped payload.
 */
package tw.zalvalin.ezddd.usecase.port.inout.domainevent;

import java.time.Instant;
import java.util.UUID;

public interface ExternalDomainEventDto {
    UUID getId();
    Instant getOccurredOn();    // Event occur time
    Object getPayload();
}
