/*
 * Runs SHOW CONNECTION twice. At the default level it prints the connect string and the NOLOG and
 * PRELIMAUTH flags; at level R4 it is refused with SP2-0738 and prints none of them.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.newscriptrunner.restricted.RunnerRestrictedLevel;

/**
 * SHOW CONNECTION through the script engine; refused at level R4.
 */
class ShowConnectionTest {

	@Test
	void showsConnection(@TempDir Path folder) throws Exception {
		try (Scripts scripts = new Scripts(folder)) {
			String out = scripts.run("show connection\n");
			// String.matches must cover the whole output, so the CONNECTION block has to come
			// first.
			assertTrue(out.matches("(?s)CONNECTION:\n U@jdbc:oracle:thin:@localhost:1521/scripts \n.*NOLOG:\n false\nPRELIMAUTH:\n false\n.*"), out);
			String refused = scripts.run("show connection\n", RunnerRestrictedLevel.Level.R4);
			assertTrue(refused.contains("SP2-0738"), refused);
			assertFalse(refused.contains("CONNECTION:"), refused);
		}
	}
}
