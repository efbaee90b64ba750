/*
 * Serves custom error pages from an optional folder on disk, one HTML template per HTTP status
 * code. The constructor checks the folder once: any failed check is logged at severe level and
 * disables the feature by keeping a null folder. template then looks for a file named after the
 * status, reads it whole into a Template, and returns null when the feature is disabled, the file
 * is absent or reading fails.
 */
package oracle.dbtools.http.errors;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import oracle.dbtools.common.locale.LocalePreference;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.plugin.api.logging.Log;

class ExternalErrorPages {
    ExternalErrorPages(
            Log log,
            Path errorFolder) {

        this.log = log;
        // No folder configured means external pages are off, and nothing is logged.
        if (errorFolder == null) {
            this.errorFolder = null;
        } else {
            // The checks do not stop at the first failure, so every problem found is logged before
            // the folder is rejected.
            boolean valid = true;
            try {
                // an explicit folder must be valid at startup:
                if (!Files.exists(errorFolder)) {
                    log.severe("The external error folder does not exist: " + errorFolder.toAbsolutePath());
                    valid = false;
                }

                if (!Files.isDirectory(errorFolder)) {
                    log.severe("The external error folder is not actually a folder: " + errorFolder.toRealPath());
                    valid = false;
                }

                if (!Files.isReadable(errorFolder)) {
                    log.severe("The external error folder is not accessible: " + errorFolder.toRealPath());
                    valid = false;
                }
            } catch (Throwable t) {
                log.severe("Could not configure external path: " + errorFolder.toAbsolutePath());
                log.severe(t);
                valid = false;
            }

            if (valid) {
                this.errorFolder = errorFolder;
            } else {
                this.errorFolder = null;
            }
        }
    }

    Template template(
            int status,
            LocalePreference preference) {

        Template template = null;

        if (this.errorFolder != null) {
            // For example, status 404 resolves to 404.html inside the folder.
            String name = ERROR_TEMPLATE.encode(
                    "status",
                    Integer.toString(status));

            Path file = errorFolder.resolve(
                    name);

            if (Files.exists(file)) {
                try (InputStream in = Files.inputStream(file)) {
                    String text = StreamCopy.string(
                            in);

                    return new Template(
                            text);
                } catch (IOException e) {
                    // A read failure is logged and falls through to return null, the same as a
                    // missing file.
                    log.severe(e);
                }
            }
        }

        return template;
    }

    private final Path errorFolder;

    private final Log log;

    private final static Template ERROR_TEMPLATE = new Template("{status}.html");
}
