/*
 * Delivers internal domain events from a RabbitMQ queue to a Reactor: a constructor opens or
 * receives a connection and channel and declares the queue, subscribe registers a callback that
 * parses each message body as JSON DomainEventData, executes it and then acknowledges it, and
 * close releases channel and connection. subscribe must be called after construction; delivery
 * then runs on threads of the RabbitMQ client until close.
 */
package tw.zalvalin.ezddd.message.broker.adapter.in.consumer;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DeliverCallback;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

import tw.zalvalin.ezddd.common.Json;
import tw.zalvalin.ezddd.usecase.port.in.interactor.Reactor;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.DomainEventData;

public class InternalRabbitMQMessageConsumer implements Closeable {

    private final Reactor<DomainEventData> internalReactor;
    private final Channel consumerChannel;
    private final Connection connection;
    private final String queueName;

    public InternalRabbitMQMessageConsumer(
            Reactor<DomainEventData> internalReactor,
            String host,
            int port,
            String queueName) {
        this.internalReactor = internalReactor;
        this.queueName = queueName;

        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(host);
        factory.setPort(port);

        // Kept in a local because the final connection field cannot be read in the catch block; it
        // lets a connection opened before a failing createChannel or queueDeclare be aborted
        // instead of left open.
        Connection openedConnection = null;
        try {
            connection = openedConnection = factory.newConnection();
            consumerChannel = connection.createChannel();

            // Declares a non-durable, non-exclusive, non-auto-delete queue with no arguments;
            // redeclaring an existing queue with the same settings has no effect.
            consumerChannel.queueDeclare(this.queueName, false, false, false, null);
        } catch (IOException | TimeoutException e) {
            if (null != openedConnection) {
                openedConnection.abort();
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses a connection and channel opened by the caller; close will still close both.
     */
    public InternalRabbitMQMessageConsumer(
            Connection connection,
            Channel consumerChannel,
            Reactor<DomainEventData> internalReactor,
            String queueName) {

        this.internalReactor = internalReactor;
        this.queueName = queueName;
        this.connection = connection;
        this.consumerChannel = consumerChannel;

        try {
            consumerChannel.queueDeclare(this.queueName, false, false, false, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void subscribe() {
        try {
            DeliverCallback deliverCallback = (consumerTag, delivery) -> {
                try {
                    DomainEventData domainEventData = Json.readAs(
                            delivery.getBody(), DomainEventData.class);

                    internalReactor.execute(domainEventData);
                    // Acknowledged only after the reactor returns; if parsing or the reactor
                    // throws, the message stays unacknowledged.
                    consumerChannel.basicAck(delivery.getEnvelope().getDeliveryTag(), false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            };

            // autoAck is false, so the broker keeps each message until basicAck; the empty cancel
            // callback ignores consumer cancellation.
            consumerChannel.basicConsume(queueName, false, deliverCallback, consumerTag -> { });
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() throws IOException {
        // The channel is closed only when it is still open; the connection is closed either way.
        if (null != consumerChannel
                && consumerChannel.isOpen()) {
            try {
                consumerChannel.close();
            } catch (TimeoutException e) {
                throw new RuntimeException(e);
            }
        }
        // Checking isOpen first lets close run again without failing on a connection that is
        // already shut.
        if (null != connection
                && connection.isOpen()) {
            connection.close();
        }
    }
}
