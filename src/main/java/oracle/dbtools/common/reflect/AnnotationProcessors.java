package oracle.dbtools.common.reflect;

import java.lang.reflect.AnnotatedElement;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.processing.Processor;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.apt.AnnotationProcessor;

/**
 * Runs a fixed set of annotation processors over the annotated elements found in a filesystem,
 * with their log output sent to the given log.
 */
public class AnnotationProcessors
{
    /**
     * A filesystem in which the annotation processors (and related resources) can be found.
     * The passed log object will collect all log messages from executing the annotation processors
     * @param log
     * @param fs
     * @param processors
     */
    public AnnotationProcessors(Log log, FileSystem fs, Class<? extends Processor>... processors)
    {
        this.log = log;
        this.fs = fs;
        this.processors = processors;
    }
    /**
     * Invoke the annotation processors, looking for annotated elements in the set of named packages
     * and using the passed {@link FileResourceFactoryFactory} to create resources
     * @param factoryFactory   The factory factory from which resources are created
     * @param packageNames     The packages to search for annotations
     * @param validRoots       The valid roots within the target directory (only search for classes in these sub-directories)
     *
     */
    public void invoke(FileResourceFactoryFactory factoryFactory, Iterable<String> packageNames, Iterable<String> validRoots)
    {
        try {
            // The thread's context class loader is the parent used both to scan for and to load
            // the annotated elements.
            ClassLoader parent = Thread.currentThread().getContextClassLoader();
            AnnotatedElements annotatedElements = new AnnotatedElements(log, fs, parent, packageNames, validRoots);
            invoke(factoryFactory, parent, annotatedElements);
        }
        catch (Exception e) {
            // Checked exceptions are wrapped so callers need not declare them.
            throw new RuntimeException(e);
        }
    }

    public void invoke(Iterable<String> packageNames, Iterable<String> validRoots)
    {
        try {
            ClassLoader parent = Thread.currentThread().getContextClassLoader();
            AnnotatedElements annotatedElements = new AnnotatedElements(log, fs, parent, packageNames, validRoots);
            // Only the first root found is used for generated resources. If no root is found, no
            // processor runs and nothing is reported.
            Path root = Iterables.first(annotatedElements.roots());
            if (root != null) {
                invoke(FileResourceFactoryFactory.using(root), parent, annotatedElements);
            }
        }
        catch (Throwable t) {
            // Throwable is caught, so errors are wrapped too. The message lists the requested
            // roots to show where the scan looked.
            throw new RuntimeException("Error invoking annotation processors, roots: " + Iterables.join(validRoots, ", "), t);
        }
    }

    private void invoke(FileResourceFactoryFactory factoryFactory, ClassLoader parent, AnnotatedElements annotatedElements) throws Exception
    {
        // Elements of every annotation type go into one list, so the processors run once over all
        // of them rather than once per type.
        List<AnnotatedElement> elements = new ArrayList<>();
        for (String annotationType : annotatedElements.annotationTypes()) {
            for (AnnotatedElements.AnnotationSite annotatedElement : annotatedElements.annotatedElements(annotationType)) {
                elements.add(annotatedElement.asAnnotatedElement(parent));
            }
        }

        AnnotationProcessorRuntime runtime = new AnnotationProcessorRuntime(factoryFactory, elements, processors);
        runtime.call();
    }
    /**
     * The filesystem to search for annotated elements
     */
    private final FileSystem fs;
    /**
     * The log to collect error information in
     */
    private final Log log;
    /**
     * The processors to find annotations for
     */
    private final Class<? extends Processor>[] processors;

    public static void invokeAnnotationProcessors(Log log, FileSystem fs)
    {
        // Scans the oracle.dbtools and oracle.json.ords packages, but only under "classes" roots.
        AnnotationProcessors aps = new AnnotationProcessors(log, fs, AnnotationProcessor.class);
        aps.invoke(
                        Iterables.iterable(new String[]{"oracle.dbtools","oracle.json.ords"}),
                        Iterables.iterable(new String[]{"classes"})
                   );
    }
}
