package tw.zalvalin.ezddd.usecase.port.in.interactor;

/**
 * Reactor contains reaction to domain events.
 */
public interface Reactor<Input> {
    /**
     * Perform this operation with the specified arguments.
     * @param event the input argument
     */
    void execute(Input event);
}
