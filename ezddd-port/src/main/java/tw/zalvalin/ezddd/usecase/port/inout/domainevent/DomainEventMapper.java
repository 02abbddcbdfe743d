package tw.zalvalin.ezddd.usecase.port.inout.domainevent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import tw.zalvalin.ezddd.common.Json;
import tw.zalvalin.ezddd.entity.DomainEventTypeMapper;
import tw.zalvalin.ezddd.entity.InternalDomainEvent;
import tw.zalvalin.ucontract.Contract;

public class DomainEventMapper {
    public static final String RAW_TYPE = "rawType";
    /**
     * AtomicReference lets a mapper set on one thread be seen by conversions on other threads
     * without locking.
     */
    private static final AtomicReference<DomainEventTypeMapper> mapper = new AtomicReference<>();

    public static DomainEventTypeMapper getMapper() {
        return mapper.get();
    }

    /**
     * Replaces any earlier mapper; a null argument is stored as is.
     */
    public static void setMapper(DomainEventTypeMapper newMapper) {
        // Always set the mapper
        mapper.set(newMapper);
    }

    public static DomainEventData toData(InternalDomainEvent event) {

        Contract.requireNotNull("DomainEvent", event);
        // One read keeps the check and the conversion on the same mapper.
        DomainEventTypeMapper currentMapper = mapper.get();
        Contract.requireNotNull("Please call setMapper to config DomainEventMapper first",
                currentMapper);

        return DomainEventDataBuilderJava8.json(
                    currentMapper.toMappingType(event.getClass()),
                    event)
                .eventId(event.id())
                .metadataAsJson(event.metadata())
                .build();
    }

    public static List<DomainEventData> toData(List<InternalDomainEvent> events) {
        Contract.requireNotNull("DomainEvent", events);

        return events.stream()
                .map(DomainEventMapper::toData)
                .collect(Collectors.toList());
    }

    public static <T extends InternalDomainEvent> T toDomain(DomainEventData data) {
        Contract.requireNotNull("DomainEventData", data);
        DomainEventTypeMapper currentMapper = mapper.get();
        Contract.requireNotNull("Please call setMapper to config DomainEventMapper first",
                currentMapper);

        try {
            Class<? extends InternalDomainEvent> targetClass = currentMapper.toClass(data.eventType());
            InternalDomainEvent domainEvent = Json.readAs(data.eventBody(), targetClass);
            
            if (domainEvent == null) {
                // Thrown inside the try, so the catch below wraps it in a RuntimeException like
                // any other failure.
                throw new IllegalStateException("Failed to deserialize event body to " + targetClass.getName());
            }
            
            // Unchecked cast: a mismatch with the caller's T fails at the caller.
            return (T) domainEvent;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Type mismatch: Cannot cast deserialized event to expected type. " +
                    "Event type: " + data.eventType() + ", Error: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new RuntimeException("Failed to deserialize domain event. Event type: " + data.eventType() + 
                    ", Error: " + e.getMessage(), e);
        }
    }

    public static <T extends InternalDomainEvent> List<T> toDomain(List<DomainEventData> datas) {
        Contract.requireNotNull("DomainEventData list", datas);

        List<T> result = new ArrayList<>();
        datas.forEach(x -> result.add(toDomain(x)));
        return result;
    }

}
