package tw.zalvalin.ezddd.usecase.port.in.interactor;

/**
 * The outcome an Output reports: set by succeed() and fail().
 */
public enum ExitCode {
    SUCCESS,
    FAILURE;
}
