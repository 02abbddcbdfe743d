package tw.zalvalin.ezddd.message.broker.adapter.in.consumer;

import java.io.Closeable;

import tw.zalvalin.ezddd.message.reactor.adapter.in.ExternalReactor;

/**
 * Base of the consumers that hand broker messages to an ExternalReactor.
 */
public abstract class AbstractMessageConsumer<Message> implements Closeable {
    protected final ExternalReactor<Message> externalReactor;

    protected AbstractMessageConsumer(ExternalReactor<Message> externalReactor) {
        this.externalReactor = externalReactor;
    }
}
