/*
 * Base for consumers that run their own receive loop: it adds Runnable to AbstractMessageConsumer,
 * so a thread can call run.
 */
package tw.zalvalin.ezddd.message.broker.adapter.in.consumer;

import tw.zalvalin.ezddd.message.reactor.adapter.in.ExternalReactor;

public abstract class ActiveMessageConsumer<Message> extends AbstractMessageConsumer<Message> implements Runnable {
    protected ActiveMessageConsumer(ExternalReactor<Message> externalReactor) {
        super(externalReactor);
    }
}
