/*
 * Runs a gRPC server on a free localhost port, where publish queues events that a Read call's
 * options then flush to that caller, while acks are only recorded.
 */
package tw.zalvalin.stubs.esdb;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import com.eventstore.dbclient.proto.persistentsubscriptions.Persistent.ReadReq;
import com.eventstore.dbclient.proto.persistentsubscriptions.Persistent.ReadResp;
import com.eventstore.dbclient.proto.persistentsubscriptions.PersistentSubscriptionsGrpc;
import com.eventstore.dbclient.proto.serverfeatures.ServerFeaturesGrpc;
import com.eventstore.dbclient.proto.serverfeatures.Serverfeatures.SupportedMethod;
import com.eventstore.dbclient.proto.serverfeatures.Serverfeatures.SupportedMethods;
import com.eventstore.dbclient.proto.shared.Shared;
import com.google.protobuf.ByteString;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

/**
 * Stand-in for an EventStoreDB server, which no registry serves: on localhost, it speaks only the
 * part of the gRPC protocol that a persistent subscription to the all stream uses (server features,
 * and the Read stream with its acks). It delivers the events that its caller hands to publish, in
 * order, to the subscriber, and records the ids that the subscriber acknowledges.
 */
public class EsdbStubServer implements Closeable {
    private static final String PERSISTENT_SERVICE = "event_store.client.persistent_subscriptions.persistentsubscriptions";

    private final List<ReadResp> pending = new ArrayList<>();
    private final List<UUID> acked = new CopyOnWriteArrayList<>();
    private StreamObserver<ReadResp> subscriber;
    private long published;
    private final Server server;

    public EsdbStubServer() throws IOException {
        server = NettyServerBuilder.forAddress(new InetSocketAddress("localhost", 0))
                .permitKeepAliveTime(1, TimeUnit.SECONDS)
                .permitKeepAliveWithoutCalls(true)
                .addService(new Features())
                .addService(new Subscriptions())
                .build()
                .start();
    }

    public String connectionString() {
        return "esdb://localhost:" + server.getPort() + "?tls=false";
    }

    /**
     * Hands an event to the subscriber, or keeps it until one subscribes; returns the event's id.
     */
    public synchronized UUID publish(String eventType, String jsonData, String metadata) {
        UUID id = UUID.randomUUID();
        long position = published++;
        ReadResp.ReadEvent.RecordedEvent event = ReadResp.ReadEvent.RecordedEvent.newBuilder()
                .setId(uuid(id))
                .setStreamIdentifier(Shared.StreamIdentifier.newBuilder()
                        .setStreamName(ByteString.copyFromUtf8("stub-stream")))
                .setStreamRevision(position)
                .setCommitPosition(position)
                .setPreparePosition(position)
                .putMetadata("type", eventType)
                .putMetadata("content-type", "application/json")
                .putMetadata("created", String.valueOf(Instant.now().toEpochMilli() * 10_000))
                .setData(ByteString.copyFrom(jsonData, StandardCharsets.UTF_8))
                .setCustomMetadata(ByteString.copyFrom(metadata, StandardCharsets.UTF_8))
                .build();
        pending.add(ReadResp.newBuilder().setEvent(ReadResp.ReadEvent.newBuilder()
                .setEvent(event).setCommitPosition(position).setRetryCount(0)).build());
        deliver();
        return id;
    }

    /** The ids acknowledged so far, in the order the acks arrived. */
    public List<UUID> acked() {
        return acked;
    }

    private synchronized void deliver() {
        if (subscriber != null) {
            pending.forEach(subscriber::onNext);
            // Delivered events leave the queue at once with retry count 0, so nothing is ever
            // resent, unlike EventStoreDB, which redelivers unacked events.
            pending.clear();
        }
    }

    private synchronized void subscribe(StreamObserver<ReadResp> observer, String group) {
        observer.onNext(ReadResp.newBuilder().setSubscriptionConfirmation(
                ReadResp.SubscriptionConfirmation.newBuilder().setSubscriptionId("$all::" + group)).build());
        // A new subscriber replaces the old one, so only the latest Read call gets events, where
        // EventStoreDB can share a group among consumers.
        subscriber = observer;
        deliver();
    }

    private synchronized void unsubscribe(StreamObserver<ReadResp> observer) {
        if (subscriber == observer) {
            subscriber = null;
        }
    }

    private static Shared.UUID uuid(UUID id) {
        return Shared.UUID.newBuilder().setStructured(Shared.UUID.Structured.newBuilder()
                .setMostSignificantBits(id.getMostSignificantBits())
                .setLeastSignificantBits(id.getLeastSignificantBits())).build();
    }

    private static UUID uuid(Shared.UUID id) {
        if (id.hasStructured()) {
            return new UUID(id.getStructured().getMostSignificantBits(), id.getStructured().getLeastSignificantBits());
        }
        return UUID.fromString(id.getString());
    }

    @Override
    public void close() {
        try {
            server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static final class Features extends ServerFeaturesGrpc.ServerFeaturesImplBase {
        @Override
        public void getSupportedMethods(Shared.Empty request, StreamObserver<SupportedMethods> response) {
            // Always reports one fixed version and one supported method, whatever the client asks.
            response.onNext(SupportedMethods.newBuilder()
                    .setEventStoreServerVersion("24.10.0")
                    .addMethods(SupportedMethod.newBuilder()
                            .setMethodName("create").setServiceName(PERSISTENT_SERVICE).addFeatures("all"))
                    .build());
            response.onCompleted();
        }
    }

    private final class Subscriptions extends PersistentSubscriptionsGrpc.PersistentSubscriptionsImplBase {
        @Override
        public StreamObserver<ReadReq> read(StreamObserver<ReadResp> response) {
            return new StreamObserver<>() {
                @Override
                public void onNext(ReadReq request) {
                    if (request.hasOptions()) {
                        subscribe(response, request.getOptions().getGroupName());
                    } else if (request.hasAck()) {
                        // Nack requests match neither branch and are ignored, whereas EventStoreDB
                        // retries, parks or skips nacked events.
                        request.getAck().getIdsList().forEach(id -> acked.add(uuid(id)));
                    }
                }

                @Override
                public void onError(Throwable t) {
                    unsubscribe(response);
                }

                @Override
                public void onCompleted() {
                    unsubscribe(response);
                    response.onCompleted();
                }
            };
        }
    }
}
