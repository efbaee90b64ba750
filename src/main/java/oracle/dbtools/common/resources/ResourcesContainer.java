/*
 * Presents a view of another Resources collection rooted at a sub-path. A lookup has one leading
 * slash removed, is resolved through a URISandbox built for the base, and the resulting URI path
 * is then fetched from the wrapped collection. The Builder takes the wrapped collection, base(...)
 * normalizes and sandboxes the base under the root "/", and build() pairs the two. modify() starts
 * a builder around this container itself, so a further base nests inside the current one.
 */
package oracle.dbtools.common.resources;

import java.net.URI;

import oracle.dbtools.common.builder.CanBuild;
import oracle.dbtools.common.uri.URISandbox;
import oracle.dbtools.common.util.URIs;

public class ResourcesContainer implements Resources
{

    private final URISandbox base;
    private final Resources  resources;

    private ResourcesContainer(URISandbox base, Resources resources)
    {
        this.base = base;
        this.resources = resources;
    }

    @Override
    public Resource get(Object key) {

        // A null key is rejected here instead of being turned into the string "null".
        if (key == null) {
            throw new NullPointerException();
        }
        return get(key.toString());
    }

    public Resource get(String path)
    {
        // Only one leading slash is removed, so "/a" and "a" resolve alike but "//a" keeps a
        // slash.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        Resource resource = null;
        URI uri = base.uri(path);
        // When the sandbox yields no URI for the path, the wrapped resources are never consulted
        // and null is returned.
        if (uri != null) {
            resource = resources.get(uri.getPath());
        }
        return resource;
    }

    public Builder modify()
    {
        return new Builder(this);
    }

    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("ResourcesContainer [base=");
        builder.append(base);
        builder.append(", resources=");
        builder.append(resources);
        builder.append("]");
        return builder.toString();
    }

    public static Builder builder(Resources resources)
    {
        return new Builder(resources);
    }

    public static class Builder implements CanBuild<ResourcesContainer>
    {

        protected Builder(Resources resources)
        {
            this.resources = resources;
        }

        public Builder base(String base)
        {
            this.base = normalize(base);
            return this;
        }

        public ResourcesContainer build()
        {
            return new ResourcesContainer(base, resources);
        }

        private URISandbox           base;
        private final Resources resources;
    }

    private final static URISandbox ROOT   = URISandbox.sandbox(URIs.create("/"));

    /**
     * An empty string fails at charAt with StringIndexOutOfBoundsException; a path the root
     * sandbox rejects gives IllegalArgumentException.
     */
    private final static URISandbox normalize(String path)
    {

        // Appending the slash makes "_partials" and "_partials/" produce the same base.
        if (path.charAt(path.length() - 1) != '/') {
            path += "/";
        }

        URI uri = ROOT.uri(path);
        if (uri == null) {
            throw new IllegalArgumentException(path);
        }
        return URISandbox.sandbox(uri);
    }
}
