/*
 * Holds a set of entity headers in an immutable multi-map and yields each name and value as one
 * entry, in the map's own order.
 */
package oracle.dbtools.http.entities;

import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.ords.embed.http.HeaderName;

/**
 * {@link EntityHeaders} over an immutable multi-map.
 */
class EntityHeadersImpl implements EntityHeaders {

    EntityHeadersImpl(ImmutableMultiMap<HeaderName, String> headers) {
        this.headers = headers;
    }

    @Override
    public Iterable<Map.Entry<HeaderName, String>> entries() {
        return headers.entries();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<HeaderName, String> entry : entries()) {
            // Each value gets its own line, so a header with two values prints twice, as Accept: a
            // and Accept: b, each ended by CRLF.
            b.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
        }
        return b.toString();
    }

    private final ImmutableMultiMap<HeaderName, String> headers;
}
