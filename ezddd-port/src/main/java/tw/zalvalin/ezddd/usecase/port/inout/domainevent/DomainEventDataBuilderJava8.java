/*
 * Works as a fluent builder: json serialises the event once, eventId and metadataAsJson set
 * optional parts, and build makes the DomainEventData with content type application/json.
 */
package tw.zalvalin.ezddd.usecase.port.inout.domainevent;

import java.util.UUID;

import tw.zalvalin.ezddd.common.Json;

/**
 * Builds a DomainEventData whose body is an event serialised to JSON.
 */
public class DomainEventDataBuilderJava8 {
    private final String eventType;
    private final byte[] eventBody;
    /**
     * Stays null unless eventId is called, and build passes it on as it is.
     */
    private UUID eventId;
    /**
     * Defaults to an empty byte array, which is not a JSON document.
     */
    private byte[] userMetadata = new byte[0];

    private DomainEventDataBuilderJava8(String eventType, byte[] eventBody) {
        this.eventType = eventType;
        this.eventBody = eventBody;
    }

    public static DomainEventDataBuilderJava8 json(String eventType, Object event) {
        return new DomainEventDataBuilderJava8(eventType, Json.writeAsBytes(event));
    }

    public DomainEventDataBuilderJava8 eventId(UUID eventId) {
        this.eventId = eventId;
        return this;
    }

    public DomainEventDataBuilderJava8 metadataAsJson(Object metadata) {
        // Replaces the empty default with the serialised metadata.
        this.userMetadata = Json.writeAsBytes(metadata);
        return this;
    }

    public DomainEventData build() {
        return new DomainEventData(eventId, eventType, "application/json", eventBody, userMetadata);
    }
}
