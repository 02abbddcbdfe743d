package tw.zalvalin.ezddd.message.reactor.adapter.in;

import tw.zalvalin.ezddd.usecase.port.in.interactor.Reactor;

/**
 * Reacts to messages that come from outside this bounded context, through a message consumer.
 */
public interface ExternalReactor<Message> extends Reactor<Message> {
}
