package tw.zalvalin.ezddd.entity;

/**
 * Bound of repositories and outbox mappers; nothing calls a member of it.
 */
public interface AggregateRoot {
}
