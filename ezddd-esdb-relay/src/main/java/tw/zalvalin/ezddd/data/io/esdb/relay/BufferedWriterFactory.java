/*
 * Opens a BufferedWriter for a path, so callers can substitute how writers are created.
 */
package tw.zalvalin.ezddd.data.io.esdb.relay;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Path;

public interface BufferedWriterFactory {
    BufferedWriter createWriter(Path path) throws IOException;
}
