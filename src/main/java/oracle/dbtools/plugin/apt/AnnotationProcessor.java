package oracle.dbtools.plugin.apt;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

/**
 * Writes the index of the plugin providers, {@value #INDEX}: the binary name of each class that is
 * annotated with {@value #PROVIDES}, or that has a static field annotated with it, one a line.
 * It uses JDK types only, so it compiles before the classes it indexes.
 */
public class AnnotationProcessor extends AbstractProcessor {

	/**
	 * The class path resource holding the provider index.
	 */
	public static final String INDEX = "META-INF/oracle.dbtools.plugin.providers";

	/**
	 * The annotation marking providers.
	 */
	public static final String PROVIDES = "oracle.dbtools.plugin.api.di.annotations.Provides";

	@Override
	public Set<String> getSupportedAnnotationTypes() {
		return Collections.singleton(PROVIDES);
	}

	@Override
	public SourceVersion getSupportedSourceVersion() {
		return SourceVersion.latestSupported();
	}

	@Override
	public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
		for (TypeElement annotation : annotations) {
			for (Element element : round.getElementsAnnotatedWith(annotation)) {
				// A field or method annotated with the annotation indexes the type that declares
				// it. An element whose enclosing element is not a type, such as a parameter, is
				// skipped.
				Element type = element.getKind().isClass() || element.getKind().isInterface() ? element
						: element.getEnclosingElement();
				if (type instanceof TypeElement) {
					providers.add(processingEnv.getElementUtils().getBinaryName((TypeElement) type).toString());
				}
			}
		}
		// Written once, in the last round, after every round has added its names. Nothing is
		// written when no provider was found.
		if (round.processingOver() && !providers.isEmpty()) {
			write();
		}
		// Returning false leaves the annotation unclaimed, so other processors still see it.
		return false;
	}

	private void write() {
		try {
			// With an empty package, the index path is taken from the root of the class output.
			FileObject index = processingEnv.getFiler().createResource(StandardLocation.CLASS_OUTPUT, "", INDEX);
			try (Writer out = new java.io.OutputStreamWriter(index.openOutputStream(), StandardCharsets.UTF_8)) {
				for (String provider : providers) {
					out.write(provider);
					out.write('\n');
				}
			}
		} catch (IOException e) {
			// An error diagnostic fails the compilation, so a build cannot end without its index
			// unnoticed.
			processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Cannot write " + INDEX + ": " + e);
		}
	}

	/**
	 * Sorted and free of duplicates, so the index comes out the same whatever order the rounds
	 * report elements in.
	 */
	private final Set<String> providers = new TreeSet<>();
}
