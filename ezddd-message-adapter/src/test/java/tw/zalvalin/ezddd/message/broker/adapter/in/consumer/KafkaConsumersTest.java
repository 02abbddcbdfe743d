/*
 * Starts one in-JVM KRaft node that acts as both broker and controller, once for the whole class.
 * The tests produce string records with a plain KafkaProducer. Each consumer runs on its own
 * thread and hands values to a BlockingQueue used as the reactor. Each test uses its own topic and
 * group. The tests cover InternalKafkaMessageConsumer reading JSON DomainEventData and committing
 * offsets. They cover KafkaMessageConsumer delivering a payload field's text with a String value
 * deserializer. They also cover KafkaMessageConsumer delivering a typed payload from a caller's
 * deserializer.
 */
package tw.zalvalin.ezddd.message.broker.adapter.in.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.kafka.common.test.KafkaClusterTestKit;
import org.apache.kafka.common.test.TestKitNodes;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tw.zalvalin.ezddd.common.Json;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.DomainEventData;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.ExternalDomainEventDto;

/** Jobs: the Kafka consumers hand records from a real (in-JVM KRaft) broker to their reactors. */
class KafkaConsumersTest {
    /**
     * Static because the BeforeAll and AfterAll methods that start and stop it are static.
     */
    static KafkaClusterTestKit cluster;

    /**
     * A plain record rather than an event; Json.readAs maps {"order":"c"} onto its single
     * component.
     */
    record OrderPlaced(String order) { }

    record Dto(UUID getId, Instant getOccurredOn, Object getPayload) implements ExternalDomainEventDto { }

    /** The caller's value deserializer: {"order":…} becomes a DTO carrying an OrderPlaced. */
    public static class OrderDeserializer implements Deserializer<ExternalDomainEventDto> {
        @Override
        public ExternalDomainEventDto deserialize(String topic, byte[] data) {
            // Only the payload comes from the record bytes; each record gets a fresh id and the
            // current time.
            return new Dto(UUID.randomUUID(), Instant.now(), Json.readAs(data, OrderPlaced.class));
        }
    }

    @BeforeAll
    static void startBroker() throws Exception {
        // With a single broker the offsets topic must use replication factor 1, as Kafka's default
        // of 3 cannot be met. A zero rebalance delay lets consumer groups start without the
        // default wait.
        cluster = new KafkaClusterTestKit.Builder(new TestKitNodes.Builder()
                .setCombined(true).setNumBrokerNodes(1).setNumControllerNodes(1).build())
                .setConfigProp("offsets.topic.replication.factor", "1")
                .setConfigProp("group.initial.rebalance.delay.ms", "0")
                .build();
        // Storage must be formatted before startup.
        cluster.format();
        cluster.startup();
        // Blocks until the broker accepts clients, so tests can produce right away.
        cluster.waitForReadyBrokers();
    }

    @AfterAll
    static void stopBroker() throws Exception {
        cluster.close();
    }

    static void produce(String topic, String... values) {
        Properties config = new Properties();
        config.put("bootstrap.servers", cluster.bootstrapServers());
        // Closing the producer flushes pending sends, so the records are in the topic when produce
        // returns.
        try (var producer = new KafkaProducer<>(config, new StringSerializer(), new StringSerializer())) {
            for (String value : values) {
                producer.send(new ProducerRecord<>(topic, value));
            }
        }
    }

    /**
     * earliest lets a new group read records produced before it joined. Deserializers are given by
     * class name, as Kafka consumer properties expect.
     */
    static Properties config(String group, Class<?> valueDeserializer) {
        Properties config = new Properties();
        config.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, cluster.bootstrapServers());
        config.put(ConsumerConfig.GROUP_ID_CONFIG, group);
        config.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        config.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        config.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, valueDeserializer.getName());
        return config;
    }

    static Thread start(Runnable consumer) {
        Thread thread = new Thread(consumer);
        thread.start();
        return thread;
    }

    @Test
    void internalConsumerDeliversDomainEventDataAndCommits() throws Exception {
        DomainEventData first = new DomainEventData(UUID.randomUUID(), "A", "application/json", "{\"n\":1}".getBytes(), "{}".getBytes());
        DomainEventData second = new DomainEventData(UUID.randomUUID(), "B", "application/json", "{\"n\":2}".getBytes(), "{}".getBytes());
        // Each DomainEventData is written as its JSON text.
        produce("internal", new String(Json.writeAsBytes(first)), new String(Json.writeAsBytes(second)));
        BlockingQueue<DomainEventData> received = new LinkedBlockingQueue<>();

        var consumer = new InternalKafkaMessageConsumer(received::add, cluster.bootstrapServers(), "internal", "internal-group");
        Thread thread = start(consumer);
        // The long timeout covers group join and partition assignment.
        assertEquals(first, received.poll(30, TimeUnit.SECONDS));
        assertEquals(second, received.poll(30, TimeUnit.SECONDS));
        consumer.close();
        thread.join(10_000);

        var offsets = cluster.admin().listConsumerGroupOffsets("internal-group")
                .partitionsToOffsetAndMetadata().get();
        // The committed offset is the position of the next record to read, so two consumed records
        // in the topic's one partition give 2.
        assertEquals(2, offsets.values().iterator().next().offset());
    }

    @Test
    void weakSchemaConsumerDeliversPayloadText() throws Exception {
        // Each value wraps the event under a payload key; the consumer must deliver only the inner
        // object's text.
        produce("weak", "{\"payload\":{\"order\":\"a\"}}", "{\"payload\":{\"order\":\"b\"}}");
        BlockingQueue<String> received = new LinkedBlockingQueue<>();

        var consumer = new KafkaMessageConsumer<>(config("weak-group", StringDeserializer.class), "weak", received::add, String.class);
        Thread thread = start(consumer);
        assertEquals("{\"order\":\"a\"}", received.poll(30, TimeUnit.SECONDS));
        assertEquals("{\"order\":\"b\"}", received.poll(30, TimeUnit.SECONDS));
        consumer.close();
        thread.join(10_000);

        // Constructing with ByteArrayDeserializer while asking for String messages must throw
        // right away, before any thread runs.
        assertThrows(RuntimeException.class, () -> new KafkaMessageConsumer<>(
                config("weak-group", ByteArrayDeserializer.class), "weak", received::add, String.class));
    }

    @Test
    void typedConsumerDeliversPayloadOfMessageClass() throws Exception {
        // No payload wrapper here; OrderDeserializer reads the whole value.
        produce("typed", "{\"order\":\"c\"}");
        BlockingQueue<OrderPlaced> received = new LinkedBlockingQueue<>();

        var consumer = new KafkaMessageConsumer<>(config("typed-group", OrderDeserializer.class), "typed", received::add, OrderPlaced.class);
        Thread thread = start(consumer);
        assertEquals(new OrderPlaced("c"), received.poll(30, TimeUnit.SECONDS));
        consumer.close();
        thread.join(10_000);
    }
}
