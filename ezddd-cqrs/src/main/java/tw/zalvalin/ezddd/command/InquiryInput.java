/*
 * Empty marker type for inquiry inputs; it declares no methods.
 */
package tw.zalvalin.ezddd.command;

public interface InquiryInput {
}
