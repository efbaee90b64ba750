/*
 * Finds the classes of the given packages in class folders and indexes them by their declared
 * annotations. The constructor asks the parent loader for each package's resources and keeps only
 * file URLs. It walks up to each class root and keeps the roots whose folder name is a valid root.
 * It then walks every package folder below those roots with a URLClassLoader over them, and scan
 * loads each class without initializing it. After construction, the roots set and the sites map
 * are only read.
 */
package oracle.dbtools.common.reflect;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Finds the classes of the given packages, in class folders named one of the valid roots (e.g.
 * "target/classes"), and groups them by the annotations they carry (runtime retention).
 */
public class AnnotatedElements {

	/** A class carrying an annotation. */
	public static final class AnnotationSite {
		AnnotationSite(Class<?> type) {
			this.type = type;
		}

		/**
		 * @return The class, loaded through the given loader when it can see it
		 */
		public AnnotatedElement asAnnotatedElement(ClassLoader loader) {
			try {
				// The given loader is tried first; when it cannot find or link the class, the
				// class loaded during the scan is returned.
				return Class.forName(type.getName(), false, loader);
			} catch (ClassNotFoundException | LinkageError e) {
				return type;
			}
		}

		@Override
		public String toString() {
			return type.getName();
		}

		private final Class<?> type;
	}

	public AnnotatedElements(Log log, FileSystem fs, ClassLoader parent, Iterable<String> packageNames,
			Iterable<String> validRoots) throws IOException {
		final Set<String> rootNames = new LinkedHashSet<String>();
		validRoots.forEach(rootNames::add);
		for (String packageName : packageNames) {
			final String packagePath = packageName.replace('.', '/');
			final Enumeration<URL> found = parent.getResources(packagePath);
			while (found.hasMoreElements()) {
				URL url = found.nextElement();
				if (!"file".equals(url.getProtocol())) {
					continue;
				}
				try {
					// A file-scheme file system takes the URL itself; any other file system is
					// given only the URL's path string.
					Path folder = fs.provider().getScheme().equals("file") ? fs.provider().getPath(url.toURI())
							: fs.getPath(url.toURI().getPath());
					Path root = folder;
					// One parent is taken per package name segment. For oracle.dbtools.common
					// found at /x/target/classes/oracle/dbtools/common, three steps reach
					// /x/target/classes, so its name classes must be among the valid roots.
					for (int i = packageName.split("\\.").length; i > 0 && root != null; i--) {
						root = root.getParent();
					}
					if (root != null && root.getFileName() != null && rootNames.contains(root.getFileName().toString())) {
						roots.add(root);
					}
				} catch (Exception e) {
					log.fine(e);
				}
			}
		}
		final List<URL> urls = new ArrayList<URL>();
		for (Path root : roots) {
			urls.add(root.toUri().toURL());
		}
		final ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), parent);
		for (Path root : roots) {
			for (String packageName : packageNames) {
				Path folder = root.resolve(packageName.replace('.', '/'));
				if (!Files.isDirectory(folder)) {
					continue;
				}
				try (Stream<Path> files = Files.walk(folder)) {
					// Files whose names contain -info, such as package-info.class and
					// module-info.class, are skipped.
					files.filter(f -> f.toString().endsWith(".class") && !f.getFileName().toString().contains("-info"))
							.forEach(f -> scan(log, loader, root.relativize(f).toString()));
				}
			}
		}
	}

	public Iterable<String> annotationTypes() {
		return sites.keySet();
	}

	public Iterable<AnnotationSite> annotatedElements(String annotationType) {
		List<AnnotationSite> found = sites.get(annotationType);
		return found == null ? new ArrayList<AnnotationSite>() : found;
	}

	/**
	 * @return The class folders searched
	 */
	public Iterable<Path> roots() {
		return roots;
	}

	private void scan(Log log, ClassLoader loader, String classFile) {
		// The path relative to the root becomes a class name, so oracle/dbtools/X.class becomes
		// oracle.dbtools.X. Backslashes are turned into slashes first so Windows paths convert the
		// same way.
		String name = classFile.substring(0, classFile.length() - ".class".length()).replace('\\', '/').replace('/', '.');
		try {
			Class<?> type = Class.forName(name, false, loader);
			// Only annotations declared on the class itself are indexed, not inherited ones.
			for (Annotation annotation : type.getDeclaredAnnotations()) {
				sites.computeIfAbsent(annotation.annotationType().getName(), k -> new ArrayList<AnnotationSite>())
						.add(new AnnotationSite(type));
			}
		} catch (ClassNotFoundException | LinkageError e) {
			log.fine(e);
		}
	}

	/**
	 * A LinkedHashSet keeps roots in the order found and holds a root reached through several
	 * packages once.
	 */
	private final Set<Path> roots = new LinkedHashSet<Path>();
	/**
	 * A TreeMap makes annotationTypes list the annotation names in sorted order.
	 */
	private final Map<String, List<AnnotationSite>> sites = new TreeMap<String, List<AnnotationSite>>();
}
