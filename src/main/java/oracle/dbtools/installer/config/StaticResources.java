/*
 * Builds a WAR archive that holds only the deployment descriptors named in RESOURCE_PATHS, each
 * filled in from a template with the command's location argument and context path. execute
 * normalizes the context path and loads and fills every template through parse. It then zips the
 * results with ZipBuilder and writes the archive to a file whose name warName derives from the
 * context path. The normalized path, not the raw option, is what both the templates and the file
 * name see.
 */
package oracle.dbtools.installer.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.common.zip.ZipBuilder;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * A Java Command to construct a Java EE WAR file with the static resources.
 *
 */
@Provides
@Command(
        name = "static",
        description = @TranslatableText(
                type = SetupMessages.class,
                id = "STATIC_DESCRIPTION"
        ),
        options = {
                @Option(
                        name = "context-path",
                        description = @TranslatableText(
                                type = SetupMessages.class,
                                id = "STATIC_CONTEXT_PATH"
                        )
                )
        },
        
        arguments = {
                @Argument(
                        name = "location",
                        description = @TranslatableText(
                                type = SetupMessages.class,
                                id = "STATIC_LOCATION"
                        )
                )
        }
)
public class StaticResources implements CommandProvider {

    @Override
    public void execute(Map<String, Object> values) throws Exception {
        // The option is optional; a missing or empty value falls back to "/i".
        String contextPath = (String) values.get("context-path");

        if (NullOrEmpty.nullOrEmpty(contextPath)) {
            contextPath = DEFAULT_CONTEXT_PATH;
        }
        
        // Normalizing after the default gives the templates and the file name one form: "ords/"
        // becomes "/ords", while "/" strips down to an empty string, which stays empty here but
        // still yields "i.war" through warName.
        contextPath = normalizeContextPath(contextPath);

        String location = (String) values.get("location");

        Map<String, String> params = new HashMap<>();
        params.put("location", location);
        params.put("context-path", contextPath);

        ZipBuilder zip = ZipBuilder.builder();

        for (String path : RESOURCE_PATHS) {
            // Each entry keeps its resource path as its name inside the archive, so the
            // descriptors land under WEB-INF/.
            String encoded = parse(path, params);
            zip.addEntry(path, StreamCopy.toInputStream(encoded));
        }

        try (
            InputStream zipped = zip.build();
        ) {
            // warName receives the normalized path, so for "/ords" the file is named "ords.war".
            File war = Files.file(warName(contextPath));

            try(OutputStream out = Files.outputStream(war);) {
                // Copy it to the destination file.
                StreamCopy.drain(zipped, out);
                // On the terminal, or on standard output when no console is attached.
                String complete = SetupMessages.format("STATIC_COMPLETE", war.getCanonicalPath(), contextPath, location);
                if (System.console() != null) {
                    System.console().printf("%s \n", complete);
                } else {
                    System.out.printf("%s \n", complete);
                }
                out.flush();
            }
        }
    }

    // Expects a normalized path, either empty or starting with "/". An empty path maps back to the
    // default, and substring(1) drops the leading slash, so "/i" gives "i.war". What remains,
    // including inner slashes of a path like "/a/b", goes through URLEncoding.encode before the
    // suffix is added.
    private String warName(String contextPath) {
        if (contextPath.isEmpty()) {
            contextPath = DEFAULT_CONTEXT_PATH;
        }
        
        contextPath = contextPath.substring(1);

        return URLEncoding.encode(contextPath) + ".war";
    }

    // Strips every trailing slash, then adds one leading slash unless the result is empty; for
    // example "a//" becomes "a" and then "/a", while "/" becomes "" and is returned unprefixed.
    private String normalizeContextPath(String contextPath) {
        while (contextPath.endsWith("/")) {
            contextPath = contextPath.substring(0, contextPath.length() - 1);
        }

        if (!contextPath.isEmpty() && !contextPath.startsWith("/")) {
            contextPath = "/" + contextPath;
        }
        
        return contextPath;
    }

    // The path has no leading slash, so Class.getResourceAsStream resolves it relative to this
    // class's package; the template text is read whole and filled from params, and
    // try-with-resources closes the stream.
    private String parse(String path, Map<String, String> params) throws IOException {
        try (
            InputStream in = StaticResources.class.getResourceAsStream(path);
        ) {
            String template = StreamCopy.string(in);
            Template t = new Template(template);
            return t.encode(params);
        }
    }

    /**
     * The location of the templates on the resource path.
     */
    private static final String[] RESOURCE_PATHS = new String[]{
            "WEB-INF/web.xml",
            "WEB-INF/weblogic.xml",
            "WEB-INF/sun-web.xml",
    };
    
    // Used both when the option is absent and, in warName, when the normalized path is empty.
    private static final String DEFAULT_CONTEXT_PATH = "/i";

}
