package tw.zalvalin.ezddd.entity;

/**
 * Base type of internal and external domain events.
 */
public interface DomainEvent {
}
