package tw.zalvalin.ezddd.usecase.port.inout.messaging.impl;

import java.io.IOException;
import java.util.Objects;

import tw.zalvalin.ezddd.usecase.port.inout.domainevent.DomainEventData;
import tw.zalvalin.ezddd.usecase.port.inout.messaging.MessageBus;
import tw.zalvalin.ezddd.usecase.port.inout.messaging.MessageProducer;

/**
 * Adapts a MessageBus to MessageProducer. Timing and threading of delivery are those of the given
 * bus.
 */
public class EventBusProducer implements MessageProducer<DomainEventData> {
    private final MessageBus<DomainEventData> eventBus;

    public EventBusProducer(MessageBus<DomainEventData> eventBus) {
        this.eventBus = Objects.requireNonNull(eventBus, "EventBus cannot be null");
    }

    @Override
    public void post(DomainEventData domainEventData) {
        Objects.requireNonNull(domainEventData, "DomainEventData cannot be null");
        eventBus.post(domainEventData);
    }

    /**
     * The bus is not closed here and stays usable, so post still works after close.
     */
    @Override
    public void close() throws IOException {
        // Since EventBus does not have a close method, we do nothing here.
        // This method is required by the MessageProducer interface.
    }
}
