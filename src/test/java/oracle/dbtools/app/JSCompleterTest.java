/*
 * Checks JSCompleter on script text in which a | marks the cursor. complete removes the marker,
 * completes at its index and returns the items' text for contains checks. The cases cover the
 * methods of a variable made with new or from Java.type, class names in a package from the class
 * path or a jar, and package names.
 */
package oracle.dbtools.app;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.dbtools.parser.js.JavaScript;

/** Completion of a script's Java objects: a variable's methods and the classes of a package. */
class JSCompleterTest {

	/**
	 * The index is taken before the marker is removed, so it points where the marker stood; in
	 * list.ad| the cursor falls just after ad.
	 */
	private static String complete(String text) {
		int pos = text.indexOf('|');
		List<CompletionItem> items = new JSCompleter(JavaScript.getInstance()).complete(text.replace("|", ""), pos);
		return items.toString();
	}

	@Test
	void completesMethodsAndClasses() {
		String methods = complete("var list = new java.util.ArrayList();\nlist.ad|");
		// Only methods starting with ad are listed, so size must be absent.
		assertTrue(methods.contains("add JAVA_METHOD") && methods.contains("addAll JAVA_METHOD") && !methods.contains("size"), methods);

		String typed = complete("var Files = Java.type('java.nio.file.Files');\nvar f = new Files();\nf.exi|");
		assertTrue(typed.contains("exists JAVA_METHOD"), typed);

		String classes = complete("var t = Java.type('oracle.dbtools.app.SqlComp|");
		assertTrue(classes.contains("SqlCompleter JAVA_CLASS"), classes);

		String fromJar = complete("var s = Java.type('javax.servlet.GenericServ|");
		assertTrue(fromJar.contains("GenericServlet JAVA_CLASS"), fromJar);
	}

	@Test
	void completesPackagesOfANameWithoutDot() {
		String packages = complete("var t = Java.type('jav|");
		assertTrue(packages.contains("a.util. JAVA_PACKAGE"), packages);
	}
}
