/*
 * Holds a mutable result whose setters return this, so calls chain, as in new
 * CqrsOutput().setId(id).succeed(). succeed and fail only set the exit code.
 */
package tw.zalvalin.ezddd.cqrs.usecase;

import tw.zalvalin.ezddd.usecase.port.in.interactor.ExitCode;
import tw.zalvalin.ezddd.usecase.port.in.interactor.Output;

/**
 * The output of CQRS commands and queries: result id, message and exit code.
 */
public class CqrsOutput implements Output {
    private String id;
    private String message;
    /**
     * Stays null until set, so a fresh output reports no outcome.
     */
    private ExitCode exitCode;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public CqrsOutput setId(String id) {
        this.id = id;
        return this;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public CqrsOutput setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public ExitCode getExitCode() {
        return exitCode;
    }

    @Override
    public CqrsOutput setExitCode(ExitCode exitCode) {
        this.exitCode = exitCode;
        return this;
    }

    @Override
    public CqrsOutput fail() {
        return setExitCode(ExitCode.FAILURE);
    }

    @Override
    public CqrsOutput succeed() {
        return setExitCode(ExitCode.SUCCESS);
    }
}
