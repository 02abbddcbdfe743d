/*
 * Empty marker interface that bounds the input type accepted by Projection's query method.
 */
package tw.zalvalin.ezddd.cqrs.usecase.query;

public interface ProjectionInput {
}
