/*
 * Closeable sink for posting messages of one generic type.
 */
package tw.zalvalin.ezddd.usecase.port.inout.messaging;

import java.io.Closeable;

public interface MessageProducer <Message> extends Closeable {
    void post(Message event);
}
