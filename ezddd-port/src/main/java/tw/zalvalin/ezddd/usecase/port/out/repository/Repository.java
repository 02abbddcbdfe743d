package tw.zalvalin.ezddd.usecase.port.out.repository;

import java.util.Optional;

import tw.zalvalin.ezddd.entity.AggregateRoot;

/**
 * Repository interface for EZDDD framework.
 * The specification for repositories in EZDDD framework.
 */

public interface Repository<T extends AggregateRoot, ID> {

    /**
     * Absence is reported as Optional.empty; only save declares a checked failure.
     */
    Optional<T> findById(ID id);

    void save(T aggregateRoot) throws RepositorySaveException;

    void delete(T aggregateRoot);
}
