/*
 * Empty marker type that bounds the input type of Projection.
 */
package tw.zalvalin.ezddd.query;

public interface ProjectionInput {
}
