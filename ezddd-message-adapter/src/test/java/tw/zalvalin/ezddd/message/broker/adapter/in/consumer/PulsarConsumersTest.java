/*
 * Runs the Pulsar consumers against a standalone server, sharing one PulsarClient for the test
 * producers, with a random topic per test. PulsarMessageConsumer takes AVRO strings that wrap the
 * event under payload and must deliver the inner JSON text in order. It must throw when a value is
 * not JSON. InternalPulsarMessageConsumer reads JSON-schema DomainEventData. After close, a fresh
 * consumer on the subscription named subscription receives nothing, showing every message was
 * acknowledged.
 */
package tw.zalvalin.ezddd.message.broker.adapter.in.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.pulsar.client.api.PulsarClient;
import org.apache.pulsar.client.api.Schema;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tw.zalvalin.ezddd.usecase.port.inout.domainevent.DomainEventData;

/**
 * Jobs: the Pulsar consumers hand messages to their reactors. Needs the standalone Pulsar that
 * .ci/brokers starts; its service URL is the setting pulsar.url.
 */
class PulsarConsumersTest {
    /**
     * Read from the pulsar.url system property, with a local default.
     */
    static final String URL = System.getProperty("pulsar.url", "pulsar://localhost:6650");
    static PulsarClient client;

    @BeforeAll
    static void connect() throws Exception {
        // Used only to produce and recheck; the consumers under test connect by URL themselves.
        client = PulsarClient.builder().serviceUrl(URL).build();
    }

    @AfterAll
    static void disconnect() throws Exception {
        client.close();
    }

    @Test
    void consumerDeliversPayloadTextInOrder() throws Exception {
        String topic = "weak-" + UUID.randomUUID();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        var consumer = new PulsarMessageConsumer(received::add, URL, topic, "weak");
        Thread thread = new Thread(consumer);
        thread.start();
        try (var producer = client.newProducer(Schema.AVRO(String.class)).topic(topic).create()) {
            producer.send("{\"payload\":{\"order\":\"a\"}}");
            producer.send("{\"payload\":{\"order\":\"b\"}}");
        }

        assertEquals("{\"order\":\"a\"}", received.poll(20, TimeUnit.SECONDS));
        assertEquals("{\"order\":\"b\"}", received.poll(20, TimeUnit.SECONDS));
        // Interrupting is how this test stops the consumer's loop; join waits at most 10 s.
        thread.interrupt();
        thread.join(10_000);
    }

    @Test
    void consumerFailsOnMalformedJson() throws Exception {
        String topic = "weak-" + UUID.randomUUID();
        // Created before the bad message is sent but not run until after.
        var consumer = new PulsarMessageConsumer(payload -> { }, URL, topic, "weak");
        try (var producer = client.newProducer(Schema.AVRO(String.class)).topic(topic).create()) {
            producer.send("{not json");
        }

        var run = CompletableFuture.runAsync(consumer);
        // Anything run throws arrives wrapped in ExecutionException. A 20 s timeout would raise
        // TimeoutException instead and fail the assertion.
        assertThrows(ExecutionException.class, () -> run.get(20, TimeUnit.SECONDS));
    }

    @Test
    void internalConsumerDeliversAndAcknowledgesDomainEventData() throws Exception {
        String topic = "internal-" + UUID.randomUUID();
        DomainEventData first = new DomainEventData(UUID.randomUUID(), "A", "application/json", "{\"n\":1}".getBytes(), "{}".getBytes());
        DomainEventData second = new DomainEventData(UUID.randomUUID(), "B", "application/json", "{\"n\":2}".getBytes(), "{}".getBytes());
        // Both messages are on the topic before the consumer is created.
        try (var producer = client.newProducer(Schema.JSON(DomainEventData.class)).topic(topic).create()) {
            producer.send(first);
            producer.send(second);
        }
        BlockingQueue<DomainEventData> received = new LinkedBlockingQueue<>();
        var consumer = new InternalPulsarMessageConsumer(received::add, URL, topic);
        Thread thread = new Thread(consumer);
        thread.start();

        assertEquals(first, received.poll(20, TimeUnit.SECONDS));
        assertEquals(second, received.poll(20, TimeUnit.SECONDS));
        // Gives the consumer time to acknowledge the second message before close.
        Thread.sleep(500);
        consumer.close();
        thread.join(10_000);

        // Unacknowledged messages would be delivered again to the same subscription.
        try (var again = client.newConsumer(Schema.JSON(DomainEventData.class))
                .topic(topic).subscriptionName("subscription").subscribe()) {
            // receive with a timeout returns null when nothing arrives within 2 s.
            assertNull(again.receive(2, TimeUnit.SECONDS));
        }
    }
}
