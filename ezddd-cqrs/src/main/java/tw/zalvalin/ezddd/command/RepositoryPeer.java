/*
 * Stores StoreData records keyed by ID: lookup yields an Optional, and save and delete take the
 * whole record.
 */
package tw.zalvalin.ezddd.command;

import java.util.Optional;

public interface RepositoryPeer <T extends StoreData, ID>
{
    Optional<T> findById(ID id);
    void save(T entityData);
    void delete(T entityData);
}
