package oracle.dbtools.common.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;

import oracle.dbtools.common.CommonMessages;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.UnrecoverableException;

/**
 * Helpers for Projects (predefined folder structure with a pom file, e.g. '$PROJECT/classes')
 * 
 */
public abstract class Projects {

    private Projects() { super(); }

    /**
     * Return a guess of the project containing the given type.  The algorithm will go up
     * this number of levels via parent files, starting under the classpath folder / jar file
     * for the project containing type.
     * 
     * e.g. '/Projects/myproject/classes/a/b/Type.class' returns '/Projects/myproject/'
     * e.g. '/Projects/xyzproject/classes.jar!/a/b/Type.class' returns '/Projects/xyzproject' 
     * @param type
     * @return the project location.
     */
    public static File project(Class<?> type) {
        CodeSource codeSource = type.getProtectionDomain().getCodeSource();
        if (codeSource == null) {
            // could be a java. class (currently running in standard jre), or some other condition where the related byte code is unavailable
            throw UnrecoverableException.unrecoverable(new TranslatableMessage(CommonMessages.class, "Projects.0", "Cannot determine code source for: ", type.getName()));
        }
        URL location = codeSource.getLocation();
        File classesFolder = file(location);
        File parent = classesFolder;
        // Climbs exactly CLASSES_FOLDER_DEPTH parents from the classes folder or jar. Running out
        // of parents first, e.g. near the file-system root, is unrecoverable.
        for (int i = 0; i < CLASSES_FOLDER_DEPTH; i++) {
            parent = parent.getParentFile();
            if (parent == null) {
                throw UnrecoverableException.unrecoverable(new TranslatableMessage(CommonMessages.class, "Projects.1", "Cannot locate project relative to: ", classesFolder.getAbsolutePath()));
            }
        }
        // no harm in checking this guess works while logging - if nothing else it will help
        // mis-config or bad guesses in the constant(s) sooner
        if (LOG.isLoggable(Log.WARNING)) {
            // This check only logs and runs only when warnings are loggable. A missing pom.xml
            // never changes the returned folder.
            File expected = Files.file(parent, EXPECTED_FILE);
            if (!expected.exists()) {
                LOG.warning("Could not verify code source URL: "+location.toExternalForm()+" for type: "+type);
                LOG.warning("Cannot verify : "+expected.getAbsolutePath()+" is a project root, file: "+EXPECTED_FILE+" was not found");
            }
        }
        return parent;
    }

    // may be a file, or a jar
    private static File file(URL url) {
        File f;
        try {
            f = Files.file(url.toURI());
        } catch (URISyntaxException e) {
            // URL.getPath does not decode escapes such as %20, so this fallback can give a
            // different path than the URI route.
            f = Files.file(url.getPath());
        }

        return f;
    }

    /**
     * Number of parent steps from the code source location up to the project root.
     */
    private static final int CLASSES_FOLDER_DEPTH = 2;

    private static final String EXPECTED_FILE = "pom.xml";

    private static final Log LOG = Log.get(Projects.class);
}
