/*
 * Converts in both directions between an aggregate root and its outbox record.
 */
package tw.zalvalin.ezddd.command.outbox;

import tw.zalvalin.ezddd.entity.AggregateRoot;

public interface OutboxMapper<T extends AggregateRoot, E extends OutboxData> {
    T toDomain(E e);
    E toData(T agg);
}
