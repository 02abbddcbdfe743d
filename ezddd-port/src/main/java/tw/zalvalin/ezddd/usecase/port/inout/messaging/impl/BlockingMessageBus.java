/*
 * Delivers each posted event synchronously, on the posting thread, to every registered reactor in
 * registration order. The copy-on-write list lets post iterate a snapshot, so registering or
 * unregistering from inside a reactor does not disturb the running loop.
 */
package tw.zalvalin.ezddd.usecase.port.inout.messaging.impl;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.zalvalin.ezddd.usecase.port.in.interactor.Reactor;
import tw.zalvalin.ezddd.usecase.port.inout.messaging.MessageBus;

public class BlockingMessageBus<Event> implements MessageBus<Event> {
    private final List<Reactor<Event>> reactors = new CopyOnWriteArrayList<>();

    @Override
    public void register(Reactor<Event> reactor) {
        Objects.requireNonNull(reactor, "Reactor cannot be null");
        reactors.add(reactor);
    }

    @Override
    public void unregister(Reactor<Event> reactor) {
        Objects.requireNonNull(reactor, "Reactor cannot be null");
        reactors.remove(reactor);
    }

    // The registered reactors will be executed in FIFO order.
    @Override
    public void post(Event event) {
        Objects.requireNonNull(event, "Event cannot be null");
        // A reactor's exception stops delivery to later reactors and reaches the poster.
        for (Reactor<Event> reactor : reactors) {
            reactor.execute(event);
        }
    }

}
