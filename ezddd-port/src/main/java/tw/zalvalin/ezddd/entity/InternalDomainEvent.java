package tw.zalvalin.ezddd.entity;

import java.util.Map;
import java.util.UUID;

/**
 * A domain event of this bounded context; DomainEventMapper turns it into DomainEventData.
 */
public interface InternalDomainEvent extends DomainEvent {
    UUID id();

    Map<String, String> metadata();
}
