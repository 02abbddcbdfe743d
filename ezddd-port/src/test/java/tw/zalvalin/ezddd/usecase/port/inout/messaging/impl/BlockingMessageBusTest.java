/*
 * Registers three lambda reactors that record their own label and the event type into one list,
 * removes the middle one, then posts a single event through the producer, so the list shows which
 * reactors ran and in what order.
 */
package tw.zalvalin.ezddd.usecase.port.inout.messaging.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import tw.zalvalin.ezddd.usecase.port.in.interactor.Reactor;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.DomainEventData;

/** Job: EventBusProducer posts DomainEventData through a BlockingMessageBus to its reactors. */
class BlockingMessageBusTest {

    @Test
    void deliversToRegisteredReactorsInOrder() {
        BlockingMessageBus<DomainEventData> bus = new BlockingMessageBus<>();
        EventBusProducer producer = new EventBusProducer(bus);
        List<String> calls = new ArrayList<>();
        Reactor<DomainEventData> first = e -> calls.add("first " + e.eventType());
        Reactor<DomainEventData> second = e -> calls.add("second " + e.eventType());
        Reactor<DomainEventData> gone = e -> calls.add("gone " + e.eventType());
        bus.register(first);
        bus.register(gone);
        bus.register(second);
        // Unregistering the middle reactor checks that removal drops only that reactor and leaves
        // first and second in their registration order.
        bus.unregister(gone);

        producer.post(new DomainEventData(UUID.randomUUID(), "Posted", "text/plain", new byte[]{1}, new byte[0]));

        // Comparing the whole list checks both that gone never ran and that first ran before
        // second.
        assertEquals(List.of("first Posted", "second Posted"), calls);
        // Both layers must throw NullPointerException on a null event rather than silently skip
        // it.
        assertThrows(NullPointerException.class, () -> producer.post(null));
        assertThrows(NullPointerException.class, () -> bus.post(null));
    }
}
