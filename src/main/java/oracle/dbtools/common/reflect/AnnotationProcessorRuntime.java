/*
 * Runs annotation processors over classes that are already compiled, with javac in processing-only
 * mode, and sends whatever they generate to the file resource factories. call() keeps only the
 * elements that are classes, taking their names as the classes to process and adding each class's
 * code source location to the class path. It instantiates the processors and runs one compilation
 * task. The inner Outputs file manager turns each output file javac asks for into a relative path,
 * then into a FileResource from the factory for that location, so processors write through the
 * factories rather than to disk.
 */
package oracle.dbtools.common.reflect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.AnnotatedElement;
import java.net.URI;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.annotation.processing.Processor;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

/**
 * Runs annotation processors over compiled classes: javac with {@code -proc:only} over the class
 * names of the annotated elements, writing generated files through a
 * {@link FileResourceFactoryFactory}.
 */
public class AnnotationProcessorRuntime implements Callable<Boolean> {

	/**
	 * The processors are given as classes and only instantiated in call(), so each run gets fresh
	 * processor instances.
	 */
	@SafeVarargs
	public AnnotationProcessorRuntime(FileResourceFactoryFactory factories, List<AnnotatedElement> elements,
			Class<? extends Processor>... processors) {
		this.factories = factories;
		this.elements = elements;
		this.processors = processors;
	}

	/**
	 * @return true when javac reported no error
	 * @throws IllegalStateException when no compiler is available, or with javac's errors
	 */
	@Override
	public Boolean call() throws Exception {
		final Set<String> classNames = new LinkedHashSet<String>();
		// Starts from the running program's class path; the linked set drops duplicate entries and
		// keeps their order, and the code source folders or jars of the classes are added after
		// it.
		final Set<String> classPath = new LinkedHashSet<String>(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
		for (AnnotatedElement element : elements) {
			// Elements that are not classes, such as methods or fields, are skipped, so they add
			// neither a name nor a class path entry.
			if (element instanceof Class) {
				Class<?> type = (Class<?>) element;
				classNames.add(type.getName());
				// The code source is where the class was loaded from; it can be null, for example
				// for JDK classes, and then nothing is added.
				CodeSource source = type.getProtectionDomain().getCodeSource();
				if (source != null && source.getLocation() != null) {
					classPath.add(Paths.get(source.getLocation().toURI()).toString());
				}
			}
		}
		// With no classes to process javac is never started and the run counts as a success.
		if (classNames.isEmpty()) {
			return Boolean.TRUE;
		}
		// getSystemJavaCompiler gives null when the runtime has no compiler, as on a JRE without
		// the compiler module.
		final JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		if (compiler == null) {
			throw new IllegalStateException("No Java compiler available");
		}
		final List<Processor> instances = new ArrayList<Processor>();
		for (Class<? extends Processor> type : processors) {
			// Each processor class needs a public no-argument constructor; any reflection failure
			// propagates out of call().
			instances.add(type.getDeclaredConstructor().newInstance());
		}
		final DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
		// Closing the standard file manager when the task ends is left to try-with-resources.
		try (StandardJavaFileManager standard = compiler.getStandardFileManager(diagnostics, null, null)) {
			final List<String> options = Arrays.asList("-proc:only", "-classpath", String.join(File.pathSeparator, classPath));
			final JavaCompiler.CompilationTask task = compiler.getTask(null, new Outputs(standard), diagnostics, options,
					classNames, null);
			task.setProcessors(instances);
			if (!task.call()) {
				throw new IllegalStateException("Annotation processing failed: " + diagnostics.getDiagnostics());
			}
		}
		return Boolean.TRUE;
	}

	/** Sends the generated files to the resource factories. */
	private final class Outputs extends ForwardingJavaFileManager<JavaFileManager> {
		Outputs(JavaFileManager target) {
			super(target);
		}

		@Override
		public FileObject getFileForOutput(Location location, String packageName, String relativeName, FileObject sibling)
				throws IOException {
			// Joins the package as folders with the name, for example package "a.b" and name
			// "x.txt" give "a/b/x.txt"; the default package gives the name alone.
			String path = packageName.isEmpty() ? relativeName : packageName.replace('.', '/') + "/" + relativeName;
			return resource(location, path, JavaFileObject.Kind.OTHER);
		}

		@Override
		public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind,
				FileObject sibling) throws IOException {
			// The class name becomes folders plus the kind's extension, for example "a.b.C" of
			// kind SOURCE gives "a/b/C.java".
			return resource(location, className.replace('.', '/') + kind.extension, kind);
		}

		private JavaFileObject resource(Location location, String path, JavaFileObject.Kind kind) throws IOException {
			// A location that is not a standard one is treated as class output.
			StandardLocation standard = location instanceof StandardLocation ? (StandardLocation) location
					: StandardLocation.CLASS_OUTPUT;
			final FileResource resource = factories.factoryFor(standard).get(path);
			// The URI only names the file for javac's messages; the content goes through the
			// resource's streams.
			return new SimpleJavaFileObject(URI.create("resource:///" + path), kind) {
				@Override
				public OutputStream openOutputStream() throws IOException {
					return resource.outputStream();
				}

				@Override
				public InputStream openInputStream() throws IOException {
					return resource.inputStream();
				}

				@Override
				public CharSequence getCharContent(boolean ignoreEncodingErrors) throws IOException {
					// Reads the whole content and decodes it as UTF-8, the same encoding
					// openWriter writes.
					try (InputStream in = resource.inputStream()) {
						return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
					}
				}

				@Override
				public java.io.Writer openWriter() throws IOException {
					return new java.io.OutputStreamWriter(openOutputStream(), java.nio.charset.StandardCharsets.UTF_8);
				}
			};
		}
	}

	private final FileResourceFactoryFactory factories;
	private final List<AnnotatedElement> elements;
	private final Class<? extends Processor>[] processors;
}
