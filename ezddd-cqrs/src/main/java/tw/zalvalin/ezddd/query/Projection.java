/*
 * Read-model query: query maps an input bounded by ProjectionInput to an output of any type.
 */
package tw.zalvalin.ezddd.query;

public interface Projection<I extends ProjectionInput, O> {
    O query(I projectionInput);
}
