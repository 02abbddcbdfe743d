/*
 * Relays each event from an EventStoreDB persistent subscription on the all stream to a message
 * producer, converting it first. subscribe borrows a client from the pool, wraps it in a
 * persistent-subscriptions client and blocks until the server confirms the subscription. Events
 * then arrive on the listener, which posts and acknowledges them one by one. unsubscribe stops the
 * subscription, hands the borrowed client back to the pool and closes the producer. Its null
 * checks let it run even when subscribe was never called or failed.
 */
package tw.zalvalin.ezddd.data.io.esdb.relay;

import com.eventstore.dbclient.EventStoreDBClient;
import com.eventstore.dbclient.EventStoreDBPersistentSubscriptionsClient;
import com.eventstore.dbclient.PersistentSubscription;
import com.eventstore.dbclient.PersistentSubscriptionListener;
import com.eventstore.dbclient.RecordedEvent;
import com.eventstore.dbclient.ResolvedEvent;
import com.eventstore.dbclient.SubscribePersistentSubscriptionOptions;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import tw.zalvalin.ezddd.common.Converter;
import tw.zalvalin.ezddd.data.adapter.in.relay.CallbackEventRelay;
import tw.zalvalin.ezddd.data.io.esdb.store.EsdbClientPool;
import tw.zalvalin.ezddd.usecase.port.inout.messaging.MessageProducer;
import tw.zalvalin.ucontract.Contract;

public class EsdbPersistentRelay<Message> extends CallbackEventRelay<RecordedEvent, Message, MessageProducer<Message>>
{
    /**
     * Non-null exactly while a pooled client is borrowed; unsubscribe uses it to decide whether to
     * release baseClient.
     */
    private EventStoreDBPersistentSubscriptionsClient client;
    private EsdbClientPool esdbClientPool;
    private final String groupName;
    private PersistentSubscription subscription;
    /**
     * The pooled client itself, kept so the same instance is returned to the pool.
     */
    private EventStoreDBClient baseClient;

    public EsdbPersistentRelay(EsdbClientPool esdbClientPool,
                                String groupName,
                                MessageProducer<Message> eventProducer,
                                Converter<RecordedEvent, Message> converter)
    {

        super(eventProducer, converter);

        Contract.requireNotNull("ClientPool", esdbClientPool);
        Contract.requireNotNull("GroupName", groupName);
        Contract.requireNotNull("EventProducer", eventProducer);

        this.esdbClientPool = esdbClientPool;
        this.groupName = groupName;
    }

    public void subscribe() {
        System.out.println("Esdb persistent listener starts");
        this.baseClient = esdbClientPool.getClient();
        this.client = EventStoreDBPersistentSubscriptionsClient.from(this.baseClient);

        // Lets the client hold up to 512 delivered events before they are handled.
        SubscribePersistentSubscriptionOptions connectOptions =
                SubscribePersistentSubscriptionOptions.get().bufferSize(512);

        try {
            // The trailing get() blocks until the subscription is established, so subscribe
            // returns only once events can flow or setup has failed.
            subscription = this.client.subscribeToAll(this.groupName, connectOptions, new PersistentSubscriptionListener() {
                        @Override
                        public void onEvent(PersistentSubscription subscription, int retryCount, ResolvedEvent resolvedEvent) {
                            RecordedEvent record = resolvedEvent.getEvent();
                            try {
                                eventProducer.post(
                                        converter.convert(record));
                                // Acknowledges only after the post succeeds; if conversion or
                                // posting throws, the stack trace is printed and the event stays
                                // unacknowledged.
                                subscription.ack(resolvedEvent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onCancelled(PersistentSubscription subscription, Throwable exception){
                            System.out.println("onCancelled");
                        }
                    }).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; subscription stays null but the pooled client remains
            // borrowed until unsubscribe.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // The client stays borrowed until unsubscribe, as after a successful subscribe.
            throw new RuntimeException(e);
        }
    }

    public void unsubscribe() {

        if(null != subscription)
            subscription.stop();
        if(null != client){
            // Cleared before the release so a second unsubscribe does not return the same client
            // twice.
            this.client = null;
            esdbClientPool.releaseClient(baseClient);
            this.baseClient = null;
        }
        try {
            // Runs on every call, even without a prior subscribe; an IOException is rethrown
            // unchecked after the client has already gone back to the pool.
            eventProducer.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
