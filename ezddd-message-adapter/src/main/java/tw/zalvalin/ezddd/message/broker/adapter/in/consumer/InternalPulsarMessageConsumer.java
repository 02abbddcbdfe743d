/*
 * Feeds internal domain events from a Pulsar topic to a Reactor: run receives messages in batches,
 * decoded from JSON into DomainEventData by the consumer's schema, executes each and acknowledges
 * it afterwards. The loop ends when the thread is interrupted or an error occurs; on an error run
 * starts closing the consumer and client asynchronously, while close shuts both down
 * synchronously.
 */
package tw.zalvalin.ezddd.message.broker.adapter.in.consumer;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;

import org.apache.pulsar.client.api.Consumer;
import org.apache.pulsar.client.api.Message;
import org.apache.pulsar.client.api.Messages;
import org.apache.pulsar.client.api.PulsarClient;
import org.apache.pulsar.client.api.PulsarClientException;
import org.apache.pulsar.client.api.Schema;
import org.apache.pulsar.client.api.SubscriptionInitialPosition;

import tw.zalvalin.ezddd.usecase.port.in.interactor.Reactor;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.DomainEventData;

public class InternalPulsarMessageConsumer implements Closeable, Runnable {
    private final Reactor<DomainEventData> internalReactor;
    private final PulsarClient pulsarClient;
    private final Consumer consumer;

    public InternalPulsarMessageConsumer(Reactor<DomainEventData> internalReactor, String host, String topic) throws PulsarClientException {
        this(PulsarClient.builder().serviceUrl(host).build(), internalReactor, topic);
    }

    public InternalPulsarMessageConsumer(PulsarClient pulsarClient, Reactor<DomainEventData> internalReactor, String topic) throws PulsarClientException {
        // Uses the fixed subscription name "subscription", so instances built this way on the same
        // topic share one subscription, and a newly created subscription starts from the earliest
        // message.
        this(pulsarClient,
                pulsarClient.newConsumer(Schema.JSON(DomainEventData.class))
                        .topic(topic)
                        .subscriptionName("subscription")
                        .subscriptionInitialPosition(SubscriptionInitialPosition.Earliest)
                        .subscribe(),
                internalReactor,
                topic);
    }

    public InternalPulsarMessageConsumer(PulsarClient pulsarClient, Consumer consumer, Reactor<DomainEventData> internalReactor, String topic) throws PulsarClientException {
        this.internalReactor =  internalReactor;
        this.pulsarClient = pulsarClient;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Blocks until the consumer's batch receive policy yields a batch; a null result
                // is skipped.
                Messages<DomainEventData> messages = consumer.batchReceive();
                if (null == messages) {
                    continue;
                }
                for (Iterator<Message<DomainEventData>> iterator = messages.iterator(); iterator.hasNext(); ) {
                    Message<DomainEventData> message = iterator.next();
                    internalReactor.execute(message.getValue());
                    // Acknowledged only after the reactor returns, so a message whose handling
                    // fails stays unacknowledged, along with the rest of its batch.
                    consumer.acknowledge(message);
                }
            } catch (PulsarClientException e) {
                // An interrupt during receive or an already closed consumer counts as a normal
                // stop: both are closed in the background and the interrupt flag is set so the
                // while check ends the loop.
                if (e.getCause() instanceof InterruptedException
                        || e instanceof PulsarClientException.AlreadyClosedException) {
                    consumer.closeAsync();
                    pulsarClient.closeAsync();
                    Thread.currentThread().interrupt();
                } else {
                    // Other client errors close both and leave run wrapped in a RuntimeException,
                    // ending the consuming thread's task.
                    consumer.closeAsync();
                    pulsarClient.closeAsync();
                    throw new RuntimeException(e);
                }
            } catch (Exception e) {
                // Errors from the reactor also end the loop, after closing consumer and client,
                // and propagate out of run().
                consumer.closeAsync();
                pulsarClient.closeAsync();
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Consumer first, then the client that created it.
        consumer.close();
        pulsarClient.close();
    }
}
