/*
 * Storage-side repository contract: find by id, save and delete StoreData.
 */
package tw.zalvalin.ezddd.usecase.port.out.repository.impl;

import java.util.Optional;

public interface RepositoryPeer<T extends StoreData, ID> {
    Optional<T> findById(ID id);

    void save(T storeData);

    void delete(T storeData);
}
