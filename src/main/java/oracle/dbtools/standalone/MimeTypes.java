package oracle.dbtools.standalone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import oracle.dbtools.common.credentials.SSHA;

/**
 * MIME type handling
 * 
 * Loads additional mappings from the mime.types resource.
 *
 */
class MimeTypes {

    /**
     * Regular expression matching a comment line
     */
    private static final String COMMENT = "^#.*$";

    /**
     * Returns MIME type for a given file name
     * 
     * @param file file name
     * @return String for the mime type for a given file name
     */
    static String get(String file) {
        // Null for a null file name. Otherwise the result comes from Jetty's lookup, including the
        // entries added below.
        String type = null;
        if (file != null) {
            type = MIME_TYPES.getMimeByExtension(file);
        }
        return type;
    }

    /**
     * Get the internal MimeTypes instance
     * @return the Jetty MimeTypes instance
     */
    static org.eclipse.jetty.http.MimeTypes jettyMimeTypes() {
        return MIME_TYPES;
    }


    private static final org.eclipse.jetty.http.MimeTypes MIME_TYPES;

    static {
        MIME_TYPES = new org.eclipse.jetty.http.MimeTypes();
        // Each line holds the mime type first, followed by its extensions
        try (InputStream in = MimeTypes.class.getResourceAsStream("mime.types")) {
            // Without the resource only Jetty's built-in mappings are available.
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, SSHA.UTF8))) {
                    for (String line = reader.readLine(); null != line; line = reader.readLine()) {
                        // Only lines beginning with # are comments, so an indented # line is
                        // parsed as data.
                        if (!line.matches(COMMENT)) {
                            String[] segments = line.split("\\s+");
                            // A line with a type but no extensions adds nothing.
                            if (segments.length > 1) {
                                String type = segments[0];
                                for (int i = 1; i < segments.length; ++i) {
                                    // Extensions are lowercased, so "text/html HTML htm" maps both
                                    // "html" and "htm" to text/html.
                                    String extension = segments[i].trim().toLowerCase();
                                    if (!extension.isEmpty()) {
                                        MIME_TYPES.addMimeMapping(extension, type);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            // Continue without the additional mappings
        }
    }
}
