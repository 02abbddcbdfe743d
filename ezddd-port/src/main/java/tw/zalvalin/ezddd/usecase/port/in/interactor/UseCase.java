package tw.zalvalin.ezddd.usecase.port.in.interactor;

/**
 * This interface represents an interactor which handles the business logic.
 */
public interface UseCase<I extends Input, O extends Output> {
	
	/**
	 * Executes the use case with the given input.
	 * 
	 * @param input the input model for this use case
	 * @return the output model containing both success/failure status and result data
	 * @throws UseCaseFailureException if the use case fails due to business rule violations or errors
	 */
    O execute(I input) throws UseCaseFailureException;
}
