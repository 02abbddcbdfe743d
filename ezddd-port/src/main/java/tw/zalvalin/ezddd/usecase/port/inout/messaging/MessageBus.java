/*
 * Contract for adding and removing Reactor listeners and posting messages of one type.
 */
package tw.zalvalin.ezddd.usecase.port.inout.messaging;

import tw.zalvalin.ezddd.usecase.port.in.interactor.Reactor;

public interface MessageBus <Message> {
    void register(Reactor<Message> listener);
    void unregister(Reactor<Message> listener);
    void post(Message event);
}
