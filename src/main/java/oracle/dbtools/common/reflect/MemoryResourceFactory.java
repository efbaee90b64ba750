/*
 * Keeps generated resources in memory rather than on disk. Every StandardLocation maps to one
 * shared Factory, which hands out MemoryResource entries kept in a single TreeMap keyed by path. A
 * resource is created and registered on its first lookup, but it reports that it does not exist
 * until bytes have been written and its output stream closed. Deleting a resource drops its map
 * entry, so the next lookup for that path yields a fresh, empty resource.
 */
package oracle.dbtools.common.reflect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.tools.StandardLocation;

public class MemoryResourceFactory implements FileResourceFactoryFactory
{
    public MemoryResourceFactory()
    {}

    /**
     * The location is ignored, so every location shares one namespace and the same path under two
     * locations names the same resource.
     */
    public FileResourceFactory factoryFor(StandardLocation location)
    {
        return factory;
    }

    private final Factory factory = new Factory();

    private final class Factory implements FileResourceFactory
    {

        /**
         * A miss registers a new empty resource, so repeated gets for one path return the same
         * object; a null path makes the TreeMap throw NullPointerException.
         */
        public FileResource get(String path) throws IOException
        {
            MemoryResource resource = resources.get(path);
            if (resource == null) {
                resource = new MemoryResource(path);
                resources.put(path, resource);
            }
            return resource;
        }
    }

    /**
     * Reports success even when no entry existed for the path.
     */
    private boolean delete(String path)
    {
        resources.remove(path);
        return true;
    }

    private final Map<String, MemoryResource> resources = new TreeMap<>();

    private final class MemoryResource implements FileResource
    {

        private byte[] content;
        private long lastModified;
        private final String path;

        public MemoryResource(String path)
        {
            this.path = path;
        }

        public boolean delete()
        {
            return MemoryResourceFactory.this.delete(path);
        }

        /**
         * A zero-byte write still counts as existing, because closing the stream sets content to
         * an empty array rather than null.
         */
        public boolean exists()
        {
            return content != null;
        }

        public InputStream inputStream() throws IOException
        {
            if (!exists()) {
                throw new FileNotFoundException(path);
            }
            return new ByteArrayInputStream(content);
        }

        public long lastModified()
        {
            return lastModified;
        }

        public OutputStream outputStream() throws IOException
        {
            // Bytes become visible only at close, which replaces the whole content and stamps
            // lastModified; until then readers see the old content or a FileNotFoundException.
            return new ByteArrayOutputStream()
                   {
                       public void close() throws IOException
                       {
                           lastModified = System.currentTimeMillis();
                           content = toByteArray();
                       }
                   };
        }

        public String path()
        {
            return path;
        }
    }
}
