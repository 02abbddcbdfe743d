package tw.zalvalin.ezddd.usecase.port.in.interactor;

/**
 * Unchecked; wraps the underlying exception as its cause.
 */
public class UseCaseFailureException extends RuntimeException {

	public UseCaseFailureException(Exception ex) {
		super(ex);
	}

}
