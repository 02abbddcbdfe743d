/*
 * Checks the static DomainEventMapper with TYPES, which names classes by their simple name. Single
 * events and lists must survive a round trip to DomainEventData. Mapping fails with
 * IllegalArgumentException when no mapper is set. It fails with a message naming the type when
 * toClass does not know it. The mapper is global static state, so each test clears it afterwards
 * to keep tests independent.
 */
package tw.zalvalin.ezddd.usecase.port.inout.domainevent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import tw.zalvalin.ezddd.entity.DomainEventTypeMapper;
import tw.zalvalin.ezddd.entity.InternalDomainEvent;

/** Job: DomainEventMapper turns internal domain events into DomainEventData and back. */
class DomainEventMapperTest {

    record NameChanged(UUID id, Map<String, String> metadata, String name) implements InternalDomainEvent {
    }

    /**
     * Knows only NameChanged; toClass gives null for any other name, and the test expects the
     * mapper to turn that into an exception.
     */
    static final DomainEventTypeMapper TYPES = new DomainEventTypeMapper() {
        @Override
        public String toMappingType(Class<?> eventClass) {
            return eventClass.getSimpleName();
        }

        @Override
        public Class<? extends InternalDomainEvent> toClass(String mappingType) {
            return "NameChanged".equals(mappingType) ? NameChanged.class : null;
        }
    };

    static NameChanged event(String name) {
        // Each event gets a random id, so two events with the same name are still unequal.
        return new NameChanged(UUID.randomUUID(), Map.of("user", "amy"), name);
    }

    @AfterEach
    void resetMapper() {
        // Clears the global mapper so no test depends on another's setting.
        DomainEventMapper.setMapper(null);
    }

    @Test
    void mapsEventsToDataAndBack() {
        DomainEventMapper.setMapper(TYPES);
        NameChanged one = event("one");

        // The data takes the event's id, the simple class name as type and application/json.
        // Mapping back must give an equal record.
        DomainEventData data = DomainEventMapper.toData(one);
        assertEquals(one.id(), data.id());
        assertEquals("NameChanged", data.eventType());
        assertEquals("application/json", data.contentType());
        assertEquals(one, DomainEventMapper.toDomain(data));

        List<InternalDomainEvent> two = List.of(event("a"), event("b"));
        // The list overloads must keep both events and their order.
        assertEquals(two, DomainEventMapper.toDomain(DomainEventMapper.toData(two)));
    }

    @Test
    void failsWithoutMapperOrForUnknownType() {
        // Runs before setMapper, with the mapper cleared by resetMapper.
        assertThrows(IllegalArgumentException.class, () -> DomainEventMapper.toData(event("x")));

        DomainEventMapper.setMapper(TYPES);
        DomainEventData data = DomainEventMapper.toData(event("x"));
        // Copies everything but the type, so only the unknown name can cause the failure.
        DomainEventData unknown = new DomainEventData(data.id(), "Unknown", data.contentType(),
                data.eventBody(), data.userMetadata());
        RuntimeException e = assertThrows(RuntimeException.class, () -> DomainEventMapper.toDomain(unknown));
        assertTrue(e.getMessage().contains("Event type: Unknown"));
    }
}
