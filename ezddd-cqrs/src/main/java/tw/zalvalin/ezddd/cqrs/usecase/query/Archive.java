/*
 * Repository-style contract that looks up an entity by id as an Optional, and saves or deletes
 * entities.
 */
package tw.zalvalin.ezddd.cqrs.usecase.query;

import java.util.Optional;

public interface Archive<T, ID> {
    Optional<T> findById(ID id);
    void save(T entity);
    void delete(T entity);
}
