/*
 * Single-method read contract whose input must implement ProjectionInput, while its result type
 * stays unbounded.
 */
package tw.zalvalin.ezddd.cqrs.usecase.query;

public interface Projection<I extends ProjectionInput, O> {
    O query(I input);
}
