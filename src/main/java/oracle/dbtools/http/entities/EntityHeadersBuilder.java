/*
 * Collects header changes on top of an optional existing EntityHeaders and turns them into a new
 * immutable header set. Plain additions for names with nothing pending go into extraHeaders. Sets,
 * merges, removals and additions after them go into replacementHeaders, where a shared identity
 * marker stands for a removal. build() replays the existing entries first, then the extras, then
 * the replacements. Replacements run last, so a set or remove always wins over earlier values of
 * that name, whatever order the calls came in.
 */
package oracle.dbtools.http.entities;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.ords.embed.http.HeaderName;

class EntityHeadersBuilder
        implements
        EntityHeaders.Builder {
    /**
     * May be null, in which case build starts from an empty header set.
     */
    private final EntityHeaders existing;

    /**
     * Values added for names with no pending replacement; build appends them after any existing
     * values of the same name.
     */
    private final ImmutableMultiMap.Builder<HeaderName, String> extraHeaders;

    /**
     * Names set, merged or removed; at build the first value per name replaces all earlier values,
     * later ones are appended, and REMOVE_MARKER drops the name.
     */
    private final ImmutableMultiMap.Builder<HeaderName, String> replacementHeaders;

    EntityHeadersBuilder(
            EntityHeaders
                    existing) {

        this.existing = existing;
        this.extraHeaders = Immutables.multiMaps().builder();
        this.replacementHeaders = Immutables.multiMaps().builder();
    }

    public EntityHeadersBuilder add(
            CharSequence name,
            CharSequence... values) {

        HeaderName normalized = HeaderName.from(
                name);

        // Null values are skipped; each other value goes through add(name, text), so it joins a
        // pending set of the same name instead of the extras.
        for (CharSequence value : values) {
            if (value == null) {
                // have some much gentler handling of this?
                continue;
            }

            String text = value.toString();
            add(
                    normalized,
                    text);
        }

        return this;
    }

    public EntityHeadersBuilder add(
            CharSequence name,
            Iterable<? extends CharSequence> values) {

        HeaderName normalized = HeaderName.from(
                name);

        for (CharSequence value : values) {
            if (value == null) {
                // have some much gentler handling of this?
                continue;
            }

            String text = value.toString();

            add(
                    normalized,
                    text);
        }

        return this;
    }

    public EntityHeaders.Builder add(
            CharSequence name,
            String text) {

        // A null value leaves the builder unchanged, even when the name has a pending set or
        // removal.
        if (text == null) {
            // have some much gentler handling of this?
            return this;
        }

        HeaderName normalized = HeaderName.from(name);

        // A set followed by an add of the same name keeps both values in order. Example:
        // set("Vary","a") then add("Vary","b") leaves a pending replacement holding a then b.
        String existingUpdate = replacementHeaders.get(normalized);
        if (REMOVE_MARKER == existingUpdate) {
            // a pending remove followed by an add is a set, not a literal marker value
            return set(normalized, text);
        }
        if (existingUpdate != null) {
            // when adding a header backed by an update, it is appended to the update itself
            // so that it appears after the update and still replaces the existing values:
            replacementHeaders.add(
                    normalized,
                    text);
            return this;
        }

        extraHeaders.add(
                normalized,
                text);

        return this;
    }

    @Override
    public EntityHeaders.Builder add(
            EntityHeaders
                    existing) {

        // Each entry goes through add(name, text), so entries whose name already has a pending set
        // are appended to that set rather than to the existing values.
        for (Map.Entry<? extends CharSequence, ? extends String> header : existing.entries()) {
            add(
                    header.getKey(),
                    header.getValue());
        }

        return this;
    }

    public EntityHeadersBuilder addHeaders(
            CharSequence... headerPairs) {

        // The index advances twice per pass, so the arguments must alternate name and value; an
        // odd count throws ArrayIndexOutOfBoundsException on the last ++i, and a null value skips
        // its pair.
        for (int i = 0; i < headerPairs.length; i++) {
            CharSequence name = headerPairs[i];
            CharSequence value = headerPairs[++i];
            if (value == null) {
                // have some much gentler handling of this?
                continue;
            }

            add(
                    name,
                    value);
        }

        return this;
    }

    public EntityHeaders build() {
        // With nothing pending the same instance is returned, so no copy is made.
        if (existing != null && extraHeaders.isEmpty() && replacementHeaders.isEmpty()) {
            return existing;
        }

        ImmutableMultiMap.Builder<HeaderName, String> modified = Immutables.multiMaps().builder();

        if (existing != null) {
            for (Map.Entry<HeaderName, String> entry : existing.entries()) {
                modified.add(
                        entry.getKey(),
                        entry.getValue());
            }
        }

        for (Map.Entry<HeaderName, String> entry : extraHeaders.build().entries()) {
            HeaderName name = entry.getKey();
            String value = entry.getValue();
            modified.add(
                    name,
                    value);
        }

        // Holds names whose first replacement value has already been applied. Example: existing
        // Vary x, then set Vary a and add Vary b; modified starts with x, set gives a, and the
        // second entry is appended, giving a, b.
        Set<HeaderName> replaced = new HashSet<>();
        for (Map.Entry<HeaderName, String> entry : replacementHeaders.build().entries()) {
            HeaderName name = entry.getKey();
            String value = entry.getValue();
            // Identity comparison, so a real header value spelled the same as the marker is kept
            // as text.
            if (REMOVE_MARKER == value) {
                modified.remove(
                        name);
            } else if (replaced.add(name)) {
                modified.set(
                        name,
                        value);
            } else {
                modified.add(
                        name,
                        value);
            }
        }

        return new EntityHeadersImpl(
                modified.build());
    }

    @Override
    public EntityHeadersBuilder merge(
            EntityHeaders
                    replacements) {

        // For each name the first incoming value overwrites any pending set or removal, and
        // further values of that name are appended after it.
        Set<HeaderName> merged = new HashSet<>();
        for (Map.Entry<HeaderName, String> entry : replacements.entries()) {
            HeaderName name = entry.getKey();
            String value = entry.getValue();
            if (merged.add(name)) {
                replacementHeaders.set(
                        name,
                        value);
            } else {
                replacementHeaders.add(
                        name,
                        value);
            }
        }

        return this;
    }

    @Override
    public EntityHeadersBuilder remove(
            CharSequence name) {

        HeaderName normalized = HeaderName.from(
                name.toString());
        // Replaces any pending values for the name; queued extras stay but are dropped at build,
        // because removals run after extras.
        replacementHeaders.set(
                normalized,
                (String) REMOVE_MARKER);

        return this;
    }

    @Override
    public EntityHeadersBuilder remove(
            CharSequence name,
            CharSequence... additionalHeaders) {

        this.remove(name);

        for (CharSequence also : additionalHeaders) {
            this.remove(also);
        }

        return this;
    }

    @Override
    public EntityHeaders.Builder set(
            CharSequence name,
            String text) {

        HeaderName normalized = HeaderName.from(
                name);
        replacementHeaders.set(
                normalized,
                text);
        // Earlier add calls for this name are discarded so that only the set value survives.
        extraHeaders.remove(
                normalized);

        return this;
    }

    /**
     * Counts pending additions only; sets, merges and removals are not included.
     */
    public int size() {
        return extraHeaders.size();
    }

    @Override
    public String toString() {
        // Builds a fresh header set on every call.
        return build().toString();
    }

    /**
     * A new String instance, so that == can tell the marker apart from any equal value passed in
     * by callers.
     */
    private static final Object REMOVE_MARKER = new String("!");
}
