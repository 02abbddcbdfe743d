package tw.zalvalin.ezddd.usecase.port.in.interactor;

/**
 * Reconciles a condition using the context supplied by the caller.
 *
 * @param <Context> per-call context the caller passes in
 * @param <Report>  report returned by {@link #reconcile(Object)}
 */
public interface Reconciler<Context, Report> {

    Report reconcile(Context context);
    
    /**
     * Each call creates a new NullContext, so compare instances by type, not by identity.
     */
    static NullContext getNullContext() {
        return new NullContext();
    }

    /** Empty context for reconcilers that need no input. */
    final class NullContext { }
}
