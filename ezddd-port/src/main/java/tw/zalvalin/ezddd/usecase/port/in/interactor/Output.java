package tw.zalvalin.ezddd.usecase.port.in.interactor;

/**
 * Represents the output model in the EZDDD framework.
 * {@link Input}
 */
public interface Output {

    /**
     * get result message
     *
     * @return result message
     */
    String getMessage();

    /**
     * set result message
     *
     * @param message
     *            result message
     *
     * @return Output
     */
    Output setMessage(String message);

    /**
     * get exit code
     *
     * @return exit code
     */
    ExitCode getExitCode();

    /**
     * set exit code
     *
     * @param exitCode
     *            exit code
     *
     * @return Output
     */
    Output setExitCode(ExitCode exitCode);

    /**
     * set failure result
     *
     * @return Output
     */
    Output fail();

    /**
     * set success result
     *
     * @return Output
     */
    Output succeed();

    /**
     * get result id (for create command)
     *
     * @return result id
     */
    String getId();

    /**
     * set result id (for create command)
     *
     * @param id
     *            result id
     *
     * @return Output
     */
    Output setId(String id);
}
