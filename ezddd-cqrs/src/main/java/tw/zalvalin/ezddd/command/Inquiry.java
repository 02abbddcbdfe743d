/*
 * Generic lookup contract: query turns one input into one output, with unbounded type parameters.
 */
package tw.zalvalin.ezddd.command;

public interface Inquiry<I, O> {
    O query(I input);
}
