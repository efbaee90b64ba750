package oracle.dbtools.standalone;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.util.Properties;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.SortedProperties;

/**
 * Moves legacy standalone settings from apex.properties into current setting names, deleting the
 * legacy file once it has been read.
 */
public class ApexProperties {

    private final Path conf;

    /**
     * Do not prompt to apex static content
     */
    private static final String APEX_IMAGES_DONT_PROMPT_PROP = "apex.images.do.not.prompt";
    /**
     * Apex static content location (path on local file system)
     */
    private static final String APEX_IMAGES_PROP = "apex.images";
    /**
     * Name of the file that persists values under the configuration directory.
     */
    private static final String APEX_PROPERTIES = "apex.properties";
    /**
     * Context path for served REST requests
     */
    private static final String CONTEXT_PATH = "context.path";
    /**
     * Default HTTP port
     */
    private static final String HTTP_PORT_PROP = "http.port";
    /**
     * Static context path
     */
    private static final String STATIC_CONTEXT_PATH = "static.context.path";

    public ApexProperties(Path conf) {
        // This holds the path of apex.properties itself, not the configuration directory passed
        // in.
        this.conf = conf.resolve(APEX_PROPERTIES);
    }

    /**
     * Migrates the APEX properties.
     *
     * @return a Properties instance with migrated properties
     * @throws IOException in case of failures migrating the properties
     */
    Properties migrate() throws IOException {
        Properties props = new SortedProperties();
        Properties old = new Properties();
        if (Files.exists(conf)) {
            try (final Reader reader = Files.reader(conf)) {
                old.load(reader);
            }
            migrate(props, old, APEX_IMAGES_DONT_PROMPT_PROP, "standalone.static.do.not.prompt");
            migrate(props, old, APEX_IMAGES_PROP, "standalone.static.path");
            migrate(props, old, CONTEXT_PATH, "standalone.context.path");
            migrate(props, old, STATIC_CONTEXT_PATH, "standalone.static.context.path");
            migrate(props, old, HTTP_PORT_PROP, "jetty.port");
            // Deleting the file makes the migration run only once. If loading fails, the
            // exception skips the delete and the file stays for a later attempt.
            Files.delete(conf);
        }
        // Empty when apex.properties does not exist.
        return props;
    }

    /**
     * A key missing from the old file is skipped, so the result only holds keys that were present.
     * An empty value is still copied.
     */
    private void migrate(Properties props, Properties old, String oldName, String name) {
        final String value = old.getProperty(oldName);
        if (value != null) {
            props.put(name, value);
        }
    }
}
