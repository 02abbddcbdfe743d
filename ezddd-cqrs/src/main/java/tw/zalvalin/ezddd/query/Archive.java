/*
 * Query-side storage keyed by ID with an unbounded entity type, offering find, save and delete.
 */
package tw.zalvalin.ezddd.query;

import java.util.Optional;

public interface Archive<T, ID> {
    Optional<T> findById(ID id);
    void save(T entity);
    void delete(T entity);
}
