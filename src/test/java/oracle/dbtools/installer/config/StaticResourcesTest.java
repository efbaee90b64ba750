/*
 * Runs the static command in a child JVM whose working folder is a temporary folder, then opens
 * the war file it writes there and checks the deployment descriptors inside. A separate process
 * gives the command that working folder and leaves it with no terminal.
 */
package oracle.dbtools.installer.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.entrypoint.Main;

/**
 * The static command, run as a user runs it, in its own working folder and without a terminal.
 */
class StaticResourcesTest {

	@Test
	void writesWarOfRenderedDescriptors(@TempDir Path work) throws Exception {
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		// The context path images/ gives the war its name, images.war, in the working folder, and
		// becomes the context root /images without the trailing slash; /srv/images is the location
		// the descriptors point at.
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Main.class.getName(),
				"--config", work.resolve("conf").toString(), "static", "--context-path", "images/", "/srv/images")
				.directory(work.toFile()).redirectErrorStream(true).start();
		// Output is read to its end before waitFor, so the child cannot stall on a full pipe;
		// stderr is merged into the same stream.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue(), output);

		// A TreeMap sorts the entry names, so the key list compares in a fixed order: exactly
		// three descriptors under WEB-INF.
		Map<String, String> entries = new TreeMap<>();
		try (ZipFile war = new ZipFile(work.resolve("images.war").toFile())) {
			for (ZipEntry entry : Collections.list(war.entries())) {
				entries.put(entry.getName(), new String(war.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		assertEquals("[WEB-INF/sun-web.xml, WEB-INF/web.xml, WEB-INF/weblogic.xml]", entries.keySet().toString());
		assertTrue(entries.get("WEB-INF/weblogic.xml").contains("<context-root>/images</context-root>"));
		assertTrue(entries.get("WEB-INF/sun-web.xml").contains("dir=/srv/images"));
		assertTrue(output.contains("images.war"), output);
	}
}
