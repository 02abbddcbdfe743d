/*
 * Gives static JSON helpers that share one Jackson ObjectMapper, which may be used from many
 * threads once configured. Each call runs through unchecked, which rethrows Jackson's IOException
 * as UncheckedIOException so callers need no throws clause.
 */
package tw.zalvalin.ezddd.common;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON reading and writing on one shared Jackson mapper; I/O failures are rethrown unchecked.
 */
public final class Json {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Exists because Supplier cannot throw the checked IOException that Jackson declares.
     */
    private interface JsonCall<T> {
        T call() throws IOException;
    }

    private Json() {
    }

    private static <T> T unchecked(JsonCall<T> call) {
        try {
            return call.call();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static <T> T readValue(String json, Class<T> type) {
        return unchecked(() -> MAPPER.readValue(json, type));
    }

    /**
     * Reads raw bytes, leaving Jackson to detect the text encoding.
     */
    public static <T> T readAs(byte[] json, Class<T> type) {
        return unchecked(() -> MAPPER.readValue(json, type));
    }

    public static JsonNode readTree(String json) {
        return unchecked(() -> MAPPER.readTree(json));
    }

    public static byte[] writeAsBytes(Object value) {
        return unchecked(() -> MAPPER.writeValueAsBytes(value));
    }
}
