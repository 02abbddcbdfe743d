/*
 * Contract for storing event data and reading it back by event type or by stream name.
 */
package tw.zalvalin.ezddd.data.adapter.repository.es;

import java.util.Optional;

import tw.zalvalin.ezddd.usecase.port.out.repository.impl.es.EventStoreData;

public interface EventStore {
    /**
     * Shared prefix constant; none of the three methods takes or returns it.
     */
    String EVENT_TYPE_PREFIX = "$et-";
    void save(EventStoreData eventStoreData);
    Optional<EventStoreData> getEventsByType(String eventType);
    Optional<EventStoreData> getEventsByStreamName(String streamName);
}
