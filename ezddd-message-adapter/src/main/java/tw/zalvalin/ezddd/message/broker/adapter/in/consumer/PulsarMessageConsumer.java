/*
 * Passes messages from a Pulsar topic to an ExternalReactor as JSON text: each message is decoded
 * as a String with an Avro schema, parsed as JSON, and only its payload subtree, serialized back
 * to a string, is executed before the message is acknowledged. The constructor creates and owns
 * its PulsarClient, and close shuts consumer and client synchronously.
 */
package tw.zalvalin.ezddd.message.broker.adapter.in.consumer;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;

import org.apache.pulsar.client.api.Consumer;
import org.apache.pulsar.client.api.Message;
import org.apache.pulsar.client.api.Messages;
import org.apache.pulsar.client.api.PulsarClient;
import org.apache.pulsar.client.api.PulsarClientException;
import org.apache.pulsar.client.api.Schema;

import tw.zalvalin.ezddd.common.Json;
import tw.zalvalin.ezddd.message.reactor.adapter.in.ExternalReactor;

public class PulsarMessageConsumer extends ActiveMessageConsumer<String> {

    private final PulsarClient pulsarClient;
    private final Consumer consumer;

    public PulsarMessageConsumer(
            ExternalReactor<String> externalReactor,
            String host,
            String topic,
            String subscriptionName) throws PulsarClientException {
        super(externalReactor);

        this.pulsarClient = PulsarClient.builder()
                .serviceUrl(host)
                .build();
        try {
            this.consumer = pulsarClient
                    .newConsumer(Schema.AVRO(String.class))
                    .topic(topic)
                    .subscriptionName(subscriptionName)
                    .subscribe();
        } catch (PulsarClientException e) {
            // Closes the just-built client before rethrowing, since no object will exist to close
            // it later.
            pulsarClient.closeAsync();
            throw e;
        }
    }
    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Blocks until the batch receive policy yields a batch; null results are skipped.
                Messages<String> messages = consumer.batchReceive();
                if (null == messages) {
                    continue;
                }
                for (Iterator<Message<String>> iterator = messages.iterator(); iterator.hasNext(); ) {
                    Message<String> message = iterator.next();
                    String domainEventDto = message.getValue();
                    JsonNode jsonNode = Json.readTree(domainEventDto);
                    // For example, {"payload":{"id":1}} is passed as {"id":1}; the acknowledgement
                    // below happens only after the reactor returns.
                    externalReactor.execute(jsonNode.at("/payload").toString());
                    consumer.acknowledge(message);
                }
            } catch (PulsarClientException e) {
                // An interrupt or an already closed consumer ends the loop quietly: both are
                // closed in the background and the interrupt flag is set for the while check.
                if (e.getCause() instanceof InterruptedException
                        || e instanceof PulsarClientException.AlreadyClosedException) {
                    consumer.closeAsync();
                    pulsarClient.closeAsync();
                    Thread.currentThread().interrupt();
                } else {
                    // Other client errors close both and leave run wrapped in a RuntimeException.
                    consumer.closeAsync();
                    pulsarClient.closeAsync();
                    throw new RuntimeException(e);
                }
            } catch (Exception e) {
                // Any other failure, including from the reactor, also ends the loop after closing
                // both, and propagates out of run().
                consumer.closeAsync();
                pulsarClient.closeAsync();
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void close() throws PulsarClientException {
        // Consumer before the client that created it.
        consumer.close();
        pulsarClient.close();
    }
}
