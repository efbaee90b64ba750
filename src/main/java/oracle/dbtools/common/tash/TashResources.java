/*
 * Loads text templates by name from a Resources collection and compiles them with a TashTemplates
 * engine. Each template gets a Lookup for partials, which by default reads from the "_partials"
 * sub-folder of the same resources. A missing template or partial is logged as a warning and
 * returned as null, not thrown. Every call reads and compiles afresh: nothing is cached.
 */
package oracle.dbtools.common.tash;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.Lookup;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;

public class TashResources {
    private final Log log;
    private final Lookup<TashTemplate> partials;
    private final IOStreams streams;
    private final Resources templateResources;
    private final TashTemplates templates;

    /**
     * The partials lookup is built from the same resources, so a partial key such as "header" is
     * looked up under "_partials".
     */
    public TashResources(Log log, IOStreams streams, TashTemplates templates,
            Resources resources) {
        this(log, streams, templates, resources, partials(log, streams,
                templates, resources, "_partials"));
    }

    public TashResources(Log log, IOStreams streams, TashTemplates templates,
            Resources resources, Lookup<TashTemplate> partials) {
        this.log = log;
        this.streams = streams;
        this.templates = templates;
        this.templateResources = resources;
        this.partials = partials;
    }

    /**
     * Uses the shared static streams and template engine, so instances made this way share them.
     */
    public TashResources(Log log, Resources resources) {
        this(log, STREAMS, TEMPLATES, resources);
    }

    /**
     * A missing template returns null after a warning, while read failures propagate as
     * IOException.
     */
    public TashTemplate template(String name) throws IOException {
        Resource resource = templateResources.get(name);

        if (resource == null) {
            log.warning("Could not find template named: " + name);
            return null;
        }

        TashTemplate template = TashResources.tashTemplate(streams, templates,
                partials, resource);

        return template;
    }

    private static Lookup<TashTemplate> partials(Log log, IOStreams streams,
            TashTemplates templates, Resources resources, String subFolder) {
        Resources partials = ResourcesContainer.builder(resources)
                .base(subFolder).build();

        return new PartialResources(streams, partials, log, templates);
    }

    /**
     * try-with-resources closes the stream whether compilation succeeds or throws, and the whole
     * content is read as a string before compiling.
     */
    private static TashTemplate tashTemplate(IOStreams streams,
            TashTemplates templates, Lookup<TashTemplate> partials,
            Resource resource) throws IOException {
        try (InputStream content = resource.inputStream()) {
            String text = streams.asString(content);
            TashTemplate tashTemplate = templates.template(text, partials);
            return tashTemplate;
        }
    }

    private static final IOStreams STREAMS = IOStreamsProvider.getInstance();
    private static final TashTemplates TEMPLATES = new TashTemplatesProvider();

    private static final class PartialResources implements
            Lookup<TashTemplate> {
        private final Log log;
        private final Resources partials;
        private final IOStreams streams;
        private final TashTemplates templates;

        private PartialResources(IOStreams streams, Resources partials,
                Log log, TashTemplates templates) {
            this.streams = streams;
            this.partials = partials;
            this.log = log;
            this.templates = templates;
        }

        /**
         * Partials are compiled with a null partial lookup, so a partial gets no lookup of its
         * own. A read failure is logged as severe and yields null instead of an exception.
         */
        @Override
        public TashTemplate get(Object key) {
            Resource resource = partials.get(key);

            if (resource == null) {
                log.warning("Could not find a partial named: " + key);
                return null;
            }

            try {
                return tashTemplate(streams, templates, null, resource);
            } catch (IOException e) {
                log.severe(e);
            }
            return null;
        }
    }
}
