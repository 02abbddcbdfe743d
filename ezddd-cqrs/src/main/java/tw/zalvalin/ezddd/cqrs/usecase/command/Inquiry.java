/*
 * Declares one query method that maps an input to a result, with neither type bounded.
 */
package tw.zalvalin.ezddd.cqrs.usecase.command;

public interface Inquiry<I, O> {
    O query(I input);
}
