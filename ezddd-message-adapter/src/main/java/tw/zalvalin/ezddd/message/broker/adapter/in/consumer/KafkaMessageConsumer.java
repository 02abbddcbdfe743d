/*
 * Passes messages from one Kafka topic to an ExternalReactor of the given message type, in one of
 * two modes. With String as the message class (weak schema) each value is read as JSON text and
 * only its payload field is passed on; otherwise the configured deserializer must yield
 * ExternalDomainEventDto, whose payload must be an instance of the message class. Offsets are
 * committed after each poll, and close sets a flag and wakes the consumer so run ends and closes
 * it.
 */
package tw.zalvalin.ezddd.message.broker.adapter.in.consumer;

import java.time.Duration;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.errors.WakeupException;
import org.apache.kafka.common.serialization.StringDeserializer;

import tw.zalvalin.ezddd.common.Json;
import tw.zalvalin.ezddd.message.reactor.adapter.in.ExternalReactor;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.ExternalDomainEventDto;

import static org.apache.kafka.clients.consumer.ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG;

public class KafkaMessageConsumer<Message> extends ActiveMessageConsumer<Message> {

    private final Consumer consumer;
    private final AtomicBoolean closed = new AtomicBoolean(false);

    private final Class<Message> messageClass;
    private final boolean isWeakSchema;

    public KafkaMessageConsumer(
            Properties consumerConfig,
            String topic,
            ExternalReactor<Message> externalReactor,
            Class<Message> messageClass) {
        super(externalReactor);
        // Compares the type name, so only java.lang.String selects weak mode.
        isWeakSchema = messageClass.getTypeName().equals("java.lang.String");
        // Weak mode needs StringDeserializer for values because run treats the records as String
        // values; any other setting fails construction, naming the configured class in the
        // message.
        if (isWeakSchema && !consumerConfig.getProperty(VALUE_DESERIALIZER_CLASS_CONFIG).equals(StringDeserializer.class.getName())) {
            throw new RuntimeException(String.format(
                    "Weak schema consumer should be %s but get %s", StringDeserializer.class.getName(), consumerConfig.getProperty(VALUE_DESERIALIZER_CLASS_CONFIG)));
        }
        consumer = new KafkaConsumer(consumerConfig);
        consumer.subscribe(Collections.singletonList(topic));
        this.messageClass = messageClass;
    }

    @Override
    public void run() {
        try {
            while (! closed.get()) {
                if (isWeakSchema) {
                    var records = (ConsumerRecords<String, String>) consumer.poll(Duration.ofMillis(100));
                    for (var record : records) {
                        // For example, a value {"payload":{"id":1}} yields the string {"id":1},
                        // the payload subtree serialized back to JSON.
                        String payload = Json.readTree(record.value()).at("/payload").toString();
                        if (messageClass.isInstance(payload)) {
                            externalReactor.execute(messageClass.cast(payload));
                    } else {
                        throw new RuntimeException("Unsupported payload: " + payload.toString());
                    }
                    }
                } else {
                    // The cast is unchecked; the value deserializer the caller configured must
                    // produce ExternalDomainEventDto.
                    var records = (ConsumerRecords<String, ExternalDomainEventDto>) consumer.poll(Duration.ofMillis(100));
                    for (var record : records) {
                        var payload = record.value().getPayload();
                        // A payload of another type throws, which the general catch below prints;
                        // the loop then ends without committing and the consumer is closed.
                        if (messageClass.isInstance(payload)) {
                            externalReactor.execute(messageClass.cast(payload));
                        } else {
                            throw new RuntimeException("Unsupported payload: " + payload.toString());
                        }
                    }
                }
                consumer.commitSync();
            }
        } catch (WakeupException e) {
            // Ignore exception if closing
            if (!closed.get()) throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            consumer.close();
        }
    }

    /**
     * Called from another thread; wakeup makes the pending or next poll throw WakeupException,
     * which run swallows because closed is set.
     */
    public void close() {
        closed.set(true);
        consumer.wakeup();
    }
}
