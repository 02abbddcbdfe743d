package tw.zalvalin.ezddd.usecase.port.out.repository.impl;

import java.util.List;

import tw.zalvalin.ezddd.usecase.port.inout.domainevent.DomainEventData;

public interface StoreData<ID> {

	long getVersion();
	void setVersion(long version);

	ID getId();
	void setId(ID id);

	List<DomainEventData> getDomainEventDatas();
	void setDomainEventDatas(List<DomainEventData> domainEventDatas);

	String getStreamName();
	void setStreamName(String streamName);
	
	/**
	 * Gets the optimistic lock version for concurrency control.
	 * This version excludes the newly added domain events and is used
	 * to detect concurrent modifications.
	 * 
	 * @return the version number for optimistic locking
	 */
	default long getOptimisticLockVersion() {
		// The version already counts the pending events, so they are subtracted: version 7 with 2
		// pending events gives lock version 5.
		return getVersion() - getDomainEventDatas().size();
	}
}
