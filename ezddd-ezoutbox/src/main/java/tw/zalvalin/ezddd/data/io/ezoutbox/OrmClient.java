/*
 * Contract for saving, finding, deleting and versioning StoreData records by ID.
 */
package tw.zalvalin.ezddd.data.io.ezoutbox;

import java.util.Optional;

import tw.zalvalin.ezddd.usecase.port.out.repository.impl.StoreData;

public interface OrmClient <T extends StoreData, ID>{
    long saveAndUpdateVersion(T data);

    /**
     * Sets the stored version of the record with this ID.
     */
    void updateVersion (ID id, long version);

    Optional<T> findById(ID id);
    void deleteById(ID id);
}
