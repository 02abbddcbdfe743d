package tw.zalvalin.ezddd.usecase.port.out.repository;

/**
 * Unchecked; wraps the underlying exception as its cause.
 */
public class RepositorySaveException extends RuntimeException {

	public RepositorySaveException(Exception ex) {
		super(ex);
	}

}
