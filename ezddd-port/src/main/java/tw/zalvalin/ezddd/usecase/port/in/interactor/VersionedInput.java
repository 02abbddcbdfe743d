/*
 * Input that also carries a long version, readable and settable.
 */
package tw.zalvalin.ezddd.usecase.port.in.interactor;

public interface VersionedInput extends Input {
	long getVersion();
	void setVersion(long version);
}
