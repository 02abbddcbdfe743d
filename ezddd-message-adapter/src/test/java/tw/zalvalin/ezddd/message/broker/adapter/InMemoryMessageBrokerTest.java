/*
 * Checks that InMemoryMessageBroker, run on a dispatcher thread, passes payloads that are
 * ExternalDomainEvents to the consumer's reactor in order and drops a DTO whose payload is not
 * one.
 */
package tw.zalvalin.ezddd.message.broker.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import tw.zalvalin.ezddd.message.broker.adapter.in.consumer.InMemoryMessageConsumer;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.ExternalDomainEvent;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.ExternalDomainEventDto;

/** Job: InMemoryMessageBroker hands external events to an InMemoryMessageConsumer's reactor. */
class InMemoryMessageBrokerTest {

    record OrderPlaced(String order) implements ExternalDomainEvent {
    }

    record Dto(UUID getId, Instant getOccurredOn, Object getPayload) implements ExternalDomainEventDto {
        /**
         * Fills in a random id and the current time so tests only give the payload.
         */
        Dto(Object payload) {
            this(UUID.randomUUID(), Instant.now(), payload);
        }
    }

    @Test
    void deliversExternalEventsAndSkipsOtherPayloads() throws Exception {
        InMemoryMessageBroker broker = new InMemoryMessageBroker();
        BlockingQueue<ExternalDomainEvent> received = new LinkedBlockingQueue<>();
        // Builds the consumer, wired to the broker, before the dispatcher starts; no reference to
        // it is kept.
        new InMemoryMessageConsumer(broker, received::add);
        Thread dispatcher = new Thread(broker);
        dispatcher.start();
        try {
            // The middle DTO carries a String, which must not reach the reactor.
            broker.postAll(List.of(new Dto(new OrderPlaced("a")), new Dto("not an event"), new Dto(new OrderPlaced("b"))));

            assertEquals(new OrderPlaced("a"), received.poll(5, TimeUnit.SECONDS));
            assertEquals(new OrderPlaced("b"), received.poll(5, TimeUnit.SECONDS));
            // Nothing more arrives within 200 ms, showing the String payload was skipped.
            assertNull(received.poll(200, TimeUnit.MILLISECONDS));
        } finally {
            // Runs even when an assertion fails, so the dispatcher thread is always interrupted.
            dispatcher.interrupt();
        }
    }
}
