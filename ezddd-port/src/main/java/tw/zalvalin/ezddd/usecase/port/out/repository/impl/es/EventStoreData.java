package tw.zalvalin.ezddd.usecase.port.out.repository.impl.es;

import tw.zalvalin.ezddd.usecase.port.out.repository.impl.StoreData;

/**
 * Marker interface for records kept in an event store; inherits all methods from StoreData.
 *
 * @param <ID> The type of the aggregate identifier
 */
public interface EventStoreData<ID> extends StoreData<ID> {
}
