/*
 * Runs InternalRabbitMQMessageConsumer against a real broker, using a random queue per test. The
 * test publishes JSON DomainEventData through its own channel via the default exchange. The first
 * test checks in-order delivery. It then checks that after close the queue holds no messages and
 * no consumers, showing every delivery was acknowledged. The second test builds the consumer on a
 * caller-made connection and channel with a reactor that throws, and checks that close still
 * closes the connection.
 */
package tw.zalvalin.ezddd.message.broker.adapter.in.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import tw.zalvalin.ezddd.common.Json;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.DomainEventData;

/**
 * Job: InternalRabbitMQMessageConsumer hands queued DomainEventData to its reactor and acknowledges
 * them. Needs the RabbitMQ broker that .ci/brokers starts; its host is the setting rabbitmq.host.
 */
class InternalRabbitMQMessageConsumerTest {
    /**
     * Read from the rabbitmq.host system property, with localhost as the default.
     */
    static final String HOST = System.getProperty("rabbitmq.host", "localhost");

    @Test
    void deliversAndAcknowledgesDomainEventData() throws Exception {
        // A random queue name keeps runs and tests from sharing messages.
        String queue = "ezddd-test-" + UUID.randomUUID();
        DomainEventData first = new DomainEventData(UUID.randomUUID(), "A", "application/json", "{\"n\":1}".getBytes(), "{}".getBytes());
        DomainEventData second = new DomainEventData(UUID.randomUUID(), "B", "application/json", "{\"n\":2}".getBytes(), "{}".getBytes());
        BlockingQueue<DomainEventData> received = new LinkedBlockingQueue<>();
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(HOST);

        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            var consumer = new InternalRabbitMQMessageConsumer(received::add, HOST, 5672, queue);
            // Subscribing first matters: the default exchange drops messages routed to a queue
            // name that does not exist yet.
            consumer.subscribe();
            // The empty exchange name is the AMQP default exchange, which routes by queue name.
            channel.basicPublish("", queue, null, Json.writeAsBytes(first));
            channel.basicPublish("", queue, null, Json.writeAsBytes(second));

            assertEquals(first, received.poll(10, TimeUnit.SECONDS));
            assertEquals(second, received.poll(10, TimeUnit.SECONDS));
            // Gives the consumer time to acknowledge the second delivery before close.
            Thread.sleep(500);
            consumer.close();

            // Unacknowledged messages would be back in the queue once the consumer's channel closed.
            var state = channel.queueDeclarePassive(queue);
            // Zero messages means both deliveries were acknowledged; zero consumers means close
            // cancelled the subscription.
            assertEquals(0, state.getMessageCount());
            assertEquals(0, state.getConsumerCount());
            channel.queueDelete(queue);
        }
    }

    @Test
    void closeClosesTheConnectionAfterTheReactorFailed() throws Exception {
        String queue = "ezddd-test-" + UUID.randomUUID();
        DomainEventData event = new DomainEventData(UUID.randomUUID(), "A", "application/json", "{}".getBytes(), "{}".getBytes());
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(HOST);
        Connection connection = factory.newConnection();
        Channel consumerChannel = connection.createChannel();
        // This constructor uses the given connection and channel; the test keeps consumerChannel
        // to watch its state.
        var consumer = new InternalRabbitMQMessageConsumer(connection, consumerChannel, data -> {
            throw new IllegalStateException("reactor failed");
        }, queue);
        consumer.subscribe();

        try (Connection publisher = factory.newConnection(); Channel channel = publisher.createChannel()) {
            channel.basicPublish("", queue, null, Json.writeAsBytes(event));
            // The client closes a channel whose delivery callback threw.
            for (int i = 0; i < 100 && consumerChannel.isOpen(); i++) {
                Thread.sleep(100);
            }
            consumer.close();
            // close must close the connection even though its channel is already closed.
            assertFalse(connection.isOpen());
            channel.queueDelete(queue);
        }
    }
}
