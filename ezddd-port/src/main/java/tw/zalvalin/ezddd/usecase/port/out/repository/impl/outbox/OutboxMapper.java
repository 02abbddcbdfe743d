package tw.zalvalin.ezddd.usecase.port.out.repository.impl.outbox;

import tw.zalvalin.ezddd.entity.AggregateRoot;

/**
 * Mapper interface for converting between domain aggregates and outbox data.
 * 
 * <p>The Outbox pattern ensures reliable event publishing by:
 * <ul>
 *   <li>Storing domain events with aggregate state changes in same transaction</li>
 *   <li>Separate process reads from outbox and publishes to message broker</li>
 * </ul>
 * 
 * @param <T> The aggregate root type
 * @param <E> The outbox data type that extends OutboxData
 */
public interface OutboxMapper<T extends AggregateRoot, E extends OutboxData> {
    
    /**
     * Converts outbox data from storage to domain aggregate.
     * 
     * @param data The outbox data from storage
     * @return The reconstructed aggregate with its state
     */
    T toDomain(E data);
    
    /**
     * Converts domain aggregate to outbox data for storage.
     * 
     * @param aggregateRoot The aggregate to convert
     * @return The outbox data ready for storage
     */
    E toData(T aggregateRoot);
}
