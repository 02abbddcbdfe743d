package tw.zalvalin.ezddd.usecase.port.out.repository.impl.outbox;

import tw.zalvalin.ezddd.usecase.port.out.repository.impl.StoreData;

/**
 * Marker interface for Outbox pattern implementations.
 * 
 * <p>The Outbox pattern ensures reliable event publishing by storing domain events
 * in the outbox along with the aggregate state changes in a single transaction.
 * A separate process reads from the outbox and publishes events to the message broker.
 * 
 * @param <ID> The type of the aggregate identifier
 */
public interface OutboxData<ID> extends StoreData<ID> {
    // Marker interface for Outbox pattern
    // Inherits all methods from StoreData
}
