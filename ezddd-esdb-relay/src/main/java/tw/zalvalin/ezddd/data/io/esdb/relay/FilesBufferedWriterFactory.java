/*
 * Creates writers with Files.newBufferedWriter, which by default writes UTF-8 and creates or
 * truncates the target file.
 */
package tw.zalvalin.ezddd.data.io.esdb.relay;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

class FilesBufferedWriterFactory implements BufferedWriterFactory {
    @Override
    public BufferedWriter createWriter(Path path) throws IOException {
        return Files.newBufferedWriter(path);
    }
}
