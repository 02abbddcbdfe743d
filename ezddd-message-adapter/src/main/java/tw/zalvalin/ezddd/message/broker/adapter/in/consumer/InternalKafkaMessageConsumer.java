/*
 * Feeds internal domain events from one Kafka topic to a Reactor: run polls records, parses each
 * JSON string value into DomainEventData, executes it, and commits offsets after each poll.
 * Another thread stops it through close, which sets the closed flag and wakes the consumer, so the
 * loop exits and run itself closes the Kafka consumer. Offsets are committed only after every
 * record of a poll has been handled, so a failure mid-batch leaves that batch uncommitted and it
 * is read again by the next consumer in the group.
 */
package tw.zalvalin.ezddd.message.broker.adapter.in.consumer;

import java.io.Closeable;
import java.time.Duration;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.errors.InterruptException;
import org.apache.kafka.common.errors.WakeupException;
import org.apache.kafka.common.serialization.StringDeserializer;

import tw.zalvalin.ezddd.common.Json;
import tw.zalvalin.ezddd.usecase.port.in.interactor.Reactor;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.DomainEventData;

import static org.apache.kafka.clients.consumer.ConsumerConfig.AUTO_OFFSET_RESET_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.GROUP_ID_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.MAX_POLL_RECORDS_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG;

public class InternalKafkaMessageConsumer implements Closeable, Runnable {

    private final Reactor<DomainEventData> internalReactor;
    private final Consumer<String, String> consumer;
    private final AtomicBoolean closed = new AtomicBoolean(false);

    /**
     * Subscribes at once; records arrive only after run starts polling.
     */
    public InternalKafkaMessageConsumer(
            KafkaConsumer consumer,
            Reactor<DomainEventData> internalReactor,
            String topic) {
        this.internalReactor = internalReactor;
        this.consumer = consumer;
        this.consumer.subscribe(Collections.singletonList(topic));
    }

    public InternalKafkaMessageConsumer(
            Reactor<DomainEventData> internalReactor,
            String host,
            String topic,
            String maxPollRecords,
            String groupId) {
        this(new KafkaConsumer(
                        createConsumerConfig(host, maxPollRecords, groupId)),
                internalReactor, topic);
    }

    public InternalKafkaMessageConsumer(
            Reactor<DomainEventData> internalReactor,
            String host,
            String topic,
            String groupId) {
        // Defaults to at most 20 records per poll.
        this(internalReactor, host, topic,
                "20", groupId);
    }

    /**
     * Keys and values are read as plain strings; a group with no committed offset starts at the
     * earliest record, and auto commit is off so only run decides when offsets advance.
     */
    private static Properties createConsumerConfig(String host, String maxPollRecords, String groupId) {
        var consumerConfig = new Properties();
        consumerConfig.setProperty(BOOTSTRAP_SERVERS_CONFIG, host);
        consumerConfig.setProperty(KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        consumerConfig.setProperty(VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        consumerConfig.setProperty(GROUP_ID_CONFIG, groupId);
        consumerConfig.setProperty(AUTO_OFFSET_RESET_CONFIG, "earliest");
        consumerConfig.setProperty(ENABLE_AUTO_COMMIT_CONFIG, "false");
        consumerConfig.setProperty(MAX_POLL_RECORDS_CONFIG, maxPollRecords);
        return consumerConfig;
    }


    @Override
    public void run() {
        try {
            while (!closed.get()) {
                // The short 100 ms timeout keeps the loop returning to the closed check while the
                // topic is idle.
                var records = consumer.poll(Duration.ofMillis(100));
                for (var record : records) {
                    // A parse or reactor failure skips the commit below and ends the loop through
                    // the general catch.
                    internalReactor.execute(Json.readValue(record.value(), DomainEventData.class));
                }
                consumer.commitSync();
            }
        } catch (WakeupException e) {
            // Ignore exception if closing
            if (!closed.get()) throw e;
        } catch (InterruptException e) {
            // Keeps the interrupt visible to the thread's owner; the consumer is still closed in
            // finally.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing here, on the polling thread, instead of in close keeps every KafkaConsumer
            // call except wakeup on one thread, as the client requires.
            consumer.close();
        }
    }

    /**
     * Meant to be called from another thread: wakeup makes a blocked or the next poll throw
     * WakeupException, which run ignores because closed is already true.
     */
    public void close() {
        closed.set(true);
        consumer.wakeup();
    }
}
