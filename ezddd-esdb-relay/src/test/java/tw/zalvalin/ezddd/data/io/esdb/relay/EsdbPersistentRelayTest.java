/*
 * Runs EsdbPersistentRelay against an in-process EsdbStubServer. A RecordingProducer captures what
 * the relay posts, and the server reports which event ids were acknowledged. One test checks that
 * events are relayed in order and acknowledged. It checks that an event whose conversion throws is
 * left unacknowledged while later ones still pass. It checks that unsubscribe closes the producer
 * and returns the pooled client. The other test checks that subscribe throws when the server is
 * gone.
 */
package tw.zalvalin.ezddd.data.io.esdb.relay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.eventstore.dbclient.EventStoreDBClient;
import com.eventstore.dbclient.RecordedEvent;

import tw.zalvalin.ezddd.common.Converter;
import tw.zalvalin.ezddd.data.io.esdb.store.EsdbClientPool;
import tw.zalvalin.ezddd.usecase.port.inout.messaging.MessageProducer;
import tw.zalvalin.stubs.esdb.EsdbStubServer;

/** Job: EsdbPersistentRelay relays a persistent subscription's events, converted, to a producer. */
class EsdbPersistentRelayTest {

    static class RecordingProducer implements MessageProducer<String> {
        /**
         * The test thread reads this list while the relay may post from another thread, hence the
         * copy-on-write list.
         */
        final List<String> posted = new CopyOnWriteArrayList<>();
        boolean closed;

        @Override
        public void post(String message) {
            posted.add(message);
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /**
     * Polls at most 100 times, 100 ms apart, so about 10 s, until at least count acks exist. On
     * timeout it returns quietly and the next assertion reports the failure.
     */
    static void awaitAcks(EsdbStubServer server, int count) throws InterruptedException {
        for (int i = 0; i < 100 && server.acked().size() < count; i++) {
            Thread.sleep(100);
        }
    }

    @Test
    void relaysEventsInOrderAndAcknowledgesThem() throws Exception {
        try (EsdbStubServer server = new EsdbStubServer()) {
            EsdbClientPool pool = new EsdbClientPool(server.connectionString());
            // The pool now holds exactly this one client, so the later assertSame shows the relay
            // gave back the same instance.
            EventStoreDBClient client = pool.getClient();
            pool.releaseClient(client);
            RecordingProducer producer = new RecordingProducer();
            Converter<RecordedEvent, String> converter = record -> {
                // An event of type Broken makes conversion throw, letting the test see what
                // happens to an event that cannot be converted.
                if (record.getEventType().equals("Broken")) {
                    throw new IllegalStateException("cannot convert");
                }
                return record.getEventType() + " " + new String(record.getEventData());
            };
            EsdbPersistentRelay<String> relay = new EsdbPersistentRelay<>(pool, "relay-group", producer, converter);

            // Subscribes before publishing so both events reach the group.
            relay.subscribe();
            UUID first = server.publish("BoardCreated", "{\"n\":1}", "{}");
            UUID second = server.publish("BoardRenamed", "{\"n\":2}", "{}");
            awaitAcks(server, 2);
            assertEquals(List.of(first, second), server.acked());
            assertEquals(List.of("BoardCreated {\"n\":1}", "BoardRenamed {\"n\":2}"), producer.posted);

            UUID broken = server.publish("Broken", "{}", "{}");
            UUID after = server.publish("BoardDeleted", "{}", "{}");
            // Waits for a third ack. The broken event must be skipped and the one after it still
            // acknowledged.
            awaitAcks(server, 3);
            assertEquals(List.of(first, second, after), server.acked());
            assertFalse(server.acked().contains(broken));

            relay.unsubscribe();
            assertTrue(producer.closed);
            assertSame(client, pool.getClient());
            // The pool never shuts clients down, so the test does.
            client.shutdown().get();
        }
    }

    @Test
    void subscribeFailsWhenTheServerCannotBeReached() throws Exception {
        EsdbStubServer server = new EsdbStubServer();
        String closedServer = server.connectionString();
        server.close();
        // Allows only one discovery attempt so subscribe fails quickly on the closed server.
        EsdbClientPool pool = new EsdbClientPool(closedServer + "&maxDiscoverAttempts=1");
        RecordingProducer producer = new RecordingProducer();
        EsdbPersistentRelay<String> relay = new EsdbPersistentRelay<>(pool, "relay-group", producer, RecordedEvent::getEventType);

        assertThrows(RuntimeException.class, relay::subscribe);
        // unsubscribe must not throw even though subscribe failed.
        relay.unsubscribe();
        // Shuts down whichever client the pool hands out, released or newly created.
        pool.getClient().shutdown().get();
    }
}
