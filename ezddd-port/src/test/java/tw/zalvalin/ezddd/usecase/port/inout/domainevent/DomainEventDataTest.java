/*
 * Builds DomainEventData that differ only in body and checks equals and hashCode. JSON bodies with
 * reordered keys and different spacing count as equal, while a changed value differs, and non-JSON
 * text must match byte for byte.
 */
package tw.zalvalin.ezddd.usecase.port.inout.domainevent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Job: DomainEventData compares JSON bodies by content and other bodies by bytes. */
class DomainEventDataTest {
    private final UUID id = UUID.randomUUID();

    private DomainEventData data(String body) {
        return new DomainEventData(id, "T", "application/json",
                body.getBytes(StandardCharsets.UTF_8), "{}".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void jsonBodiesInAnotherKeyOrderAreEqual() {
        DomainEventData a = data("{\"a\":1,\"b\":2}");
        // Same keys and values in another order, with a space added, still equal, and hash codes
        // agree.
        DomainEventData b = data("{\"b\":2, \"a\":1}");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, data("{\"a\":1,\"b\":3}"));
    }

    @Test
    void otherBodiesCompareByBytes() {
        assertEquals(data("plain"), data("plain"));
        // A trailing space makes plain text unequal.
        assertNotEquals(data("plain"), data("plain "));
    }
}
