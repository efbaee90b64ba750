/*
 * Exposes a zip archive rebuilt from an optional source archive, with chosen entries replaced and
 * new ones appended. mutate copies each source entry into a ZipBuilder, substituting the stream
 * mapped to that entry name when there is one. It then adds the mapped names never seen in the
 * source, in the map's iteration order. The built stream becomes this filter's underlying input.
 */
package oracle.dbtools.common.zip;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.common.util.Maps;

public class MutatedZip extends FilterInputStream {

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public MutatedZip(InputStream zip, String entry, InputStream content) throws IOException {
        // The raw cast lets the single-entry map built by Maps.builder serve as the map of entry
        // streams.
        super(mutate(zip, (Map) Maps.builder().add(entry, content).build()));
    }

    public MutatedZip(InputStream zip, Map<String, InputStream> modifiedEntries) throws IOException {
        super(mutate(zip, modifiedEntries));
    }

    private static InputStream mutate(InputStream zip, Map<String, InputStream> modifiedEntries) throws IOException {
        final ZipBuilder builder = ZipBuilder.builder();
        // This is a copy of the keys, from which names found in the source are removed, so that
        // only new names are appended; for example, source entries a and b with a map of b and c
        // yield a, then b with the mapped content, then c.
        final Set<String> newEntries = new LinkedHashSet<String>(modifiedEntries.keySet());
        // A null zip yields an archive of only the mapped entries; otherwise try-with-resources
        // closes the source stream once copying ends.
        if (zip != null) {
            ZipEntry zipEntry = null;
            try (final ZipInputStream compressed = new ZipInputStream(zip)) {
                for (zipEntry = compressed.getNextEntry(); zipEntry != null; zipEntry = compressed.getNextEntry()) {
                    final String name = zipEntry.getName();
                    final InputStream modified = modifiedEntries.get(name);
                    if (modified == null) {
                        // The ZipInputStream itself is passed, positioned at the data of the
                        // current entry.
                        builder.addEntry(name, compressed);
                    } else {
                        builder.addEntry(name, modified);
                        newEntries.remove(name);
                    }
                }
            }
        }
        for (String entry : newEntries) {
            final InputStream content = modifiedEntries.get(entry);
            builder.addEntry(entry, content);
        }
        return builder.build();
    }
}
