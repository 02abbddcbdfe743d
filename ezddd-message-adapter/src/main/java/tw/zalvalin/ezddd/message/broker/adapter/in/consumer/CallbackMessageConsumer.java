/*
 * Base for consumers whose messages arrive through callbacks; subclasses start delivery in
 * subscribe and pass messages to the inherited externalReactor.
 */
package tw.zalvalin.ezddd.message.broker.adapter.in.consumer;

import tw.zalvalin.ezddd.message.reactor.adapter.in.ExternalReactor;

public abstract class CallbackMessageConsumer<Message> extends AbstractMessageConsumer<Message> {
    protected CallbackMessageConsumer(ExternalReactor<Message> externalReactor) {
        super(externalReactor);
    }

    public abstract void subscribe();
}
