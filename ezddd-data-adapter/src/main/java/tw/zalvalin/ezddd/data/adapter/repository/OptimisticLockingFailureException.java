/*
 * Unchecked exception that keeps the wrapped exception as its cause.
 */
package tw.zalvalin.ezddd.data.adapter.repository;

public class OptimisticLockingFailureException extends RuntimeException {

	public OptimisticLockingFailureException(Exception ex) {
		super(ex);
	}

}
