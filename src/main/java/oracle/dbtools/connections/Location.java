package oracle.dbtools.connections;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** Where a connection store is kept: a file (its folder is made when it is written). */
public class Location {
    private final Path file;

    public Location(Path file) {
        this.file = file;
    }

    public boolean exists() {
        return Files.isRegularFile(file);
    }

    public InputStream getInputStream() throws IOException {
        return Files.newInputStream(file);
    }

    public OutputStream getOutputStream() throws IOException {
        // A bare file name has no parent, so there is no folder to create.
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        // An existing file is truncated, so the store is rewritten whole.
        return Files.newOutputStream(file);
    }

    @Override
    public String toString() {
        return file.toString();
    }
}
