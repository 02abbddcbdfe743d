package tw.zalvalin.ezddd.usecase.port.inout.domainevent;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

/**
 * DomainEventData represent the message bus data. 
 * Different message bus will use the different format. For EventStoreDB, the format is byte[].
 */

public record DomainEventData(
        UUID id,
        String eventType,
        String contentType,
        byte[] eventBody,
        byte[] userMetadata) {

    /**
     * All five components must be non-null; a null for any of them throws NullPointerException
     * when the record is built.
     */
    public  DomainEventData {
        Objects.requireNonNull(id,  "id cannot be null");
        Objects.requireNonNull(eventType, "eventType cannot be null");
        Objects.requireNonNull(contentType, "contentType cannot be null");
        Objects.requireNonNull(eventBody, "eventBody cannot be null");
        Objects.requireNonNull(userMetadata, "userMetadata cannot be null");
    }

    /**
     * Overridden because record equality compares arrays by reference; here the body and metadata
     * are compared by content.
     */
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }

        if (that instanceof DomainEventData target) {
            if (Objects.equals(this.id, target.id) &&
                Objects.equals(this.eventType, target.eventType) &&
                Objects.equals(this.contentType, target.contentType)) {
                return compareByteArrays(this.eventBody, target.eventBody) &&
                       compareByteArrays(this.userMetadata, target.userMetadata);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean compareByteArrays(byte[] thisArray, byte[] targetArray) {
        if (thisArray == null && targetArray == null) {
            return true;
        }
        if (thisArray == null || targetArray == null) {
            return false;
        }

        // Try to compare as JSON first
        try {
            // Bytes are decoded with the platform default charset. JSON objects match regardless
            // of key order, e.g. {"a":1,"b":2} equals {"b":2,"a":1}.
            JSONObject thisJson = new JSONObject(new String(thisArray));
            JSONObject targetJson = new JSONObject(new String(targetArray));
            return thisJson.similar(targetJson);
        } catch (Exception e) {
            // If not JSON or error parsing, fall back to simple byte array comparison
            return Arrays.equals(thisArray, targetArray);
        }
    }

    /**
     * Must stay consistent with equals, so any change to how payloads are compared needs the same
     * change here.
     */
    @Override
    public int hashCode() {
        int result = Objects.hash(id, eventType, contentType);
        result = 31 * result + computeByteArrayHash(eventBody);
        result = 31 * result + computeByteArrayHash(userMetadata);
        return result;
    }

    private int computeByteArrayHash(byte[] array) {
        if (array == null) {
            return 0;
        }
        
        // Try to compute hash for JSON first
        try {
            JSONObject json = new JSONObject(new String(array));
            // Hashes the re-serialised JSON text rather than the raw bytes, so whitespace in the
            // original does not change the hash.
            return json.toString().hashCode();
        } catch (Exception e) {
            // If not JSON or error parsing, fall back to simple hash
            return Arrays.hashCode(array);
        }
    }
}
