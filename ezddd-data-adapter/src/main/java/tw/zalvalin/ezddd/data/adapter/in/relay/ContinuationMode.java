/*
 * Two outcomes: CONTINUE to keep going, or TERMINATION to stop.
 */
package tw.zalvalin.ezddd.data.adapter.in.relay;

public enum ContinuationMode {
    CONTINUE,
    TERMINATION;
}
