/*
 * Empty marker interface with no methods, so implementing it adds no obligations to a class.
 */
package tw.zalvalin.ezddd.cqrs.usecase.command;

public interface InquiryInput {
}
