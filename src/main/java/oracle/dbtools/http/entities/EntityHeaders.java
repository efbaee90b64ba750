package oracle.dbtools.http.entities;

import java.util.Map;

import oracle.dbtools.common.builder.CanBuild;
import oracle.dbtools.ords.embed.http.HeaderName;

/**
 * The headers of an HTTP entity, in order. Made by {@link Entities#headers()}.
 */
public interface EntityHeaders {

    /**
     * Edits a set of headers; see {@link EntityHeadersBuilder}.
     */
    interface Builder extends CanBuild<EntityHeaders> {
        /**
         * Appends a value to the header.
         */
        Builder add(CharSequence name, String value);

        /**
         * Appends every header of the set.
         */
        Builder add(EntityHeaders headers);

        /**
         * Replaces the headers with the values of the set.
         */
        Builder merge(EntityHeaders replacements);

        /**
         * Drops every value of the header, including those of the existing set.
         */
        Builder remove(CharSequence name);

        /**
         * Drops the header and then each additional header in turn. entries() lists a header with
         * several values once per value.
         */
        Builder remove(CharSequence name, CharSequence... additionalHeaders);

        /**
         * Replaces the values of the header with this one.
         */
        Builder set(CharSequence name, String value);
    }

    /**
     * @return each header name and value, in order
     */
    Iterable<Map.Entry<HeaderName, String>> entries();
}
