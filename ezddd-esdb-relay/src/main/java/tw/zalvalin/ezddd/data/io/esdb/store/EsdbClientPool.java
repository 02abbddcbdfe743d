/*
 * Reuses released EventStoreDB clients from a concurrent queue before creating new ones. Any
 * thread may call getClient and releaseClient. Nothing here shuts a client down; callers do.
 */
package tw.zalvalin.ezddd.data.io.esdb.store;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.eventstore.dbclient.EventStoreDBClient;
import com.eventstore.dbclient.EventStoreDBConnectionString;

/**
 * Lends EventStoreDB clients made from one connection string, creating a new one when none is free.
 */
public class EsdbClientPool {
    private final String connectionString;
    private final Queue<EventStoreDBClient> freeClients = new ConcurrentLinkedQueue<>();

    public EsdbClientPool(String connectionString) {
        this.connectionString = connectionString;
    }

    public EventStoreDBClient getClient() {
        // poll gives null on an empty queue, which is the cue to create a client. The string is
        // parsed on each creation, so a bad one fails here rather than in the constructor.
        EventStoreDBClient client = freeClients.poll();
        if (client == null) {
            client = EventStoreDBClient.create(EventStoreDBConnectionString.parseOrThrow(connectionString));
        }
        return client;
    }

    public void releaseClient(EventStoreDBClient client) {
        // Nothing stops the same client from being queued twice.
        freeClients.offer(client);
    }
}
