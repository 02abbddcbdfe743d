/*
 * Empty marker interface with no methods, so implementing it imposes no behaviour on a class.
 */
package tw.zalvalin.ezddd.cqrs.usecase.query;

public interface Projector {
}
