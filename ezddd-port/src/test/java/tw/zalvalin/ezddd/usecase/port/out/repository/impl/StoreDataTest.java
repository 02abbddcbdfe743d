/*
 * Builds an anonymous StoreData with fixed getters and no-op setters, then checks the lock version
 * that StoreData itself derives from them.
 */
package tw.zalvalin.ezddd.usecase.port.out.repository.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import tw.zalvalin.ezddd.usecase.port.inout.domainevent.DomainEventData;

/** Job: StoreData gives the optimistic lock version, the version less its pending events. */
class StoreDataTest {

    @Test
    void lockVersionExcludesPendingEvents() {
        DomainEventData event = new DomainEventData(UUID.randomUUID(), "T", "text/plain", new byte[0], new byte[0]);
        // The setters do nothing, so only the fixed getter values can feed the derived version.
        StoreData<String> data = new StoreData<>() {
            public long getVersion() { return 7; }
            public void setVersion(long version) { }
            public String getId() { return "id"; }
            public void setId(String id) { }
            public List<DomainEventData> getDomainEventDatas() { return List.of(event, event); }
            public void setDomainEventDatas(List<DomainEventData> domainEventDatas) { }
            public String getStreamName() { return "s"; }
            public void setStreamName(String streamName) { }
        };
        // Version 7 with two pending events gives 7 - 2 = 5; since the same event is listed twice,
        // this also requires counting by list size, duplicates included.
        assertEquals(5, data.getOptimisticLockVersion());
    }
}
