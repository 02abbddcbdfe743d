/*
 * Persistable record shape: each record carries a version, a string id, a stream name and its list
 * of domain event data, all readable through getters and writable through setters.
 */
package tw.zalvalin.ezddd.command;

import java.util.List;

import tw.zalvalin.ezddd.usecase.port.inout.domainevent.DomainEventData;

public interface StoreData {
    long getVersion();
    void setVersion(long version);

    String getId();
    void setId(String id);

    List<DomainEventData> getDomainEventDatas();
    void setDomainEventDatas(List<DomainEventData> domainEventDatas);

    String getStreamName();
    void setStreamName(String streamName);
}
