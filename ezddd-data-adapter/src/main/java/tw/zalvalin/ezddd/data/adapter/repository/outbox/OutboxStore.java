/*
 * Generic contract to save, look up by ID and delete outbox records.
 */
package tw.zalvalin.ezddd.data.adapter.repository.outbox;

import java.util.Optional;

import tw.zalvalin.ezddd.usecase.port.out.repository.impl.outbox.OutboxData;

public interface OutboxStore<T extends OutboxData, ID> {

    long save(T data);

    /**
     * Empty Optional means no record has that ID.
     */
    Optional<T> findById(ID id);

    void delete(T data);
}
