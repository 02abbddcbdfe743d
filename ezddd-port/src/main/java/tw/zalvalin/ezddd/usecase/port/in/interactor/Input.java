package tw.zalvalin.ezddd.usecase.port.in.interactor;

/**
 * This interface acts as a marker for input models in the EZDDD framework.
 * 
 * {@link Output}
 */
public interface Input {
	
	/**
	 * Creates a null input instance which can be used when no input is needed for a use case.
	 * 
	 * @return a new NullInput instance
	 */
	static NullInput ofNull() {
		// Each call builds a new instance; NullInput has no fields, so every instance carries the
		// same empty data.
		return new NullInput();
	}
	
	/**
	 * A concrete implementation of {@link Input} that represents a null or empty input.
	 *
	 * This class is used when a use case does not require specific input data.
	 */
	final class NullInput implements Input {
    }
}
