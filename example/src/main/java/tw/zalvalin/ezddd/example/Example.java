package tw.zalvalin.ezddd.example;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import tw.zalvalin.ezddd.entity.DomainEventTypeMapper;
import tw.zalvalin.ezddd.entity.InternalDomainEvent;
import tw.zalvalin.ezddd.message.broker.adapter.InMemoryMessageBroker;
import tw.zalvalin.ezddd.message.broker.adapter.in.consumer.InMemoryMessageConsumer;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.DomainEventData;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.DomainEventMapper;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.ExternalDomainEvent;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.ExternalDomainEventDto;
import tw.zalvalin.ezddd.usecase.port.inout.messaging.impl.BlockingMessageBus;
import tw.zalvalin.ezddd.usecase.port.inout.messaging.impl.EventBusProducer;

/** What a caller of the library does: map, post and react to internal and external events. */
public class Example {
    record BoardCreated(UUID id, Map<String, String> metadata, String name) implements InternalDomainEvent { }
    record TeamRenamed(String team) implements ExternalDomainEvent { }
    /**
     * The record components are named getId, getOccurredOn and getPayload, so their generated
     * accessors are the methods ExternalDomainEventDto needs.
     */
    record Dto(UUID getId, Instant getOccurredOn, Object getPayload) implements ExternalDomainEventDto { }

    public static void main(String[] args) throws Exception {
        DomainEventMapper.setMapper(new DomainEventTypeMapper() {
            public String toMappingType(Class<?> eventClass) { return eventClass.getSimpleName(); }
            // Every type name maps back to BoardCreated, so any data on this bus decodes as that
            // class.
            public Class<? extends InternalDomainEvent> toClass(String type) { return BoardCreated.class; }
        });

        BlockingMessageBus<DomainEventData> bus = new BlockingMessageBus<>();
        // The reactor is registered before anything is posted, so it receives the event.
        bus.register(data -> System.out.println("Reactor got " + data.eventType() + ": "
                + DomainEventMapper.toDomain(data)));
        try (EventBusProducer producer = new EventBusProducer(bus)) {
            BoardCreated event = new BoardCreated(UUID.randomUUID(), Map.of("user", "ada"), "Kanban");
            producer.post(DomainEventMapper.toData(event));
        }

        InMemoryMessageBroker broker = new InMemoryMessageBroker();
        Thread dispatcher = new Thread(broker);
        dispatcher.start();
        Object done = new Object();
        // Main holds done's monitor before the consumer exists. The reactor's synchronized notify
        // can only run after wait has released that monitor, so the wake-up cannot be lost.
        synchronized (done) {
            new InMemoryMessageConsumer(broker, external -> {
                System.out.println("ExternalReactor got " + external);
                synchronized (done) { done.notify(); }
            });
            broker.postAll(List.of(new Dto(UUID.randomUUID(), Instant.now(), new TeamRenamed("Blue"))));
            // Returns on notify or after at most 5000 ms.
            done.wait(5000);
        }
        // The dispatcher thread is interrupted but not joined.
        dispatcher.interrupt();
    }
}
