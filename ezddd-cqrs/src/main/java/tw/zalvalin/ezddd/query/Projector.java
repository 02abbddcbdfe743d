/*
 * Empty marker interface that declares no methods.
 */
package tw.zalvalin.ezddd.query;

public interface Projector {
}
