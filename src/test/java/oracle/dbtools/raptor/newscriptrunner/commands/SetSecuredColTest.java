/*
 * Runs one script that turns SECUREDCOL on with both texts, tries an unknown option, then turns it
 * off, and checks the SHOW SECUREDCOL lines and the usage message in the single captured output.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SET SECUREDCOL and SHOW SECUREDCOL through the script engine.
 */
class SetSecuredColTest {

	@Test
	void setAndShow(@TempDir Path folder) throws Exception {
		try (Scripts scripts = new Scripts(folder)) {
			String out = scripts.run("set securedcol on unauth \"no access\" unk ??\nshow securedcol\n"
					+ "set securedcol on bogus x\nshow securedcol\nset securedcol off\nshow securedcol\n");
			// The short keywords unauth and unk come back spelled out, and the quoted text keeps
			// its space but loses its quotes.
			assertTrue(out.contains("securedcol ON unauthorized no access unknown ??\n"), out);
			assertTrue(out.contains("unknown SET SECUREDCOL ON option\nUsage: SET SECUREDCOL {OFF | ON}"), out);
			assertTrue(out.contains("securedcol OFF\n"), out);
		}
	}
}
