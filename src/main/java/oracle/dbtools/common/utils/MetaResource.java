/*
 * Pairs a class loader with a resource path and resolves the path through that loader on each
 * call, so toURL gives null and openStream an IOException when the loader has no such resource.
 * Two resources are equal only with the same path and the very same loader instance; the hash uses
 * the path alone, which stays consistent with that.
 */
package oracle.dbtools.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** A resource named by its path, found through a class loader. */
public class MetaResource {
    private final ClassLoader loader;
    private final String path;

    public MetaResource(ClassLoader loader, String path) {
        this.loader = loader;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public URL toURL() {
        return loader.getResource(path);
    }

    /** @throws IOException when there is no such resource */
    public InputStream openStream() throws IOException {
        InputStream in = loader.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path + " not found");
        }
        return in;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetaResource && ((MetaResource) o).path.equals(path) && ((MetaResource) o).loader == loader;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
