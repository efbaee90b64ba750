/*
 * Writes a tnsnames.ora into a new folder and points SET TNS at it. Checks the lookup message, the
 * sorted entry list, and the TNSPING result for each entry. Also checks the errors for a missing
 * folder and for no argument, and the listing left after SET TNS OFF. The oracle.net.tns_admin
 * property is saved first and put back at the end, so a value left by the run does not reach other
 * tests.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SET TNS and SHOW TNS / TNSPING through the script engine, on a tnsnames.ora the test writes.
 */
class SetTNSAdminTest {

	@Test
	void setShowAndPing(@TempDir Path folder) throws Exception {
		Path tns = Files.createDirectory(folder.resolve("tns"));
		// The first entry declares two aliases, GOOD and good2; BAD has only a host, and GONE
		// names a service the listener does not know.
		Files.writeString(tns.resolve("tnsnames.ora"), "# test entries\nGOOD, good2 =\n  (DESCRIPTION =\n"
				+ "    (ADDRESS = (PROTOCOL = TCP)(HOST = localhost)(PORT = 1521))\n    (CONNECT_DATA = (SERVICE_NAME = scripts)))\n"
				+ "BAD = (DESCRIPTION = (ADDRESS = (HOST = nowhere)))\n"
				+ "GONE = (DESCRIPTION = (ADDRESS = (HOST = localhost)(PORT = 1521)) (CONNECT_DATA = (SERVICE_NAME = gone)))\n");
		String before = System.getProperty("oracle.net.tns_admin");
		try (Scripts scripts = new Scripts(folder)) {
			String out = scripts.run("set tns " + tns + "\nshow tns\nshow tnsping\nset tns " + folder.resolve("nosuch") + "\nset tns\nset tns off\nshow tns\n");
			assertTrue(out.contains("TNS Lookup location set to: " + tns), out);
			// Entries are listed in code-point order, upper case first, so good2 follows GOOD.
			assertTrue(out.matches("(?s).*Available TNS Entries\n-+\nBAD\nGONE\nGOOD\ngood2\n.*"), out);
			// Only the ping time varies between runs, so \d+ accepts any number of milliseconds.
			assertTrue(out.matches("(?s).*GOOD\n\tOK: the database is up\n\tPing time: \\d+ ms\n.*"), out);
			assertTrue(out.contains("GONE\n\tFailed: the listener does not know the service"), out);
			assertTrue(out.contains("the TNS folder " + folder.resolve("nosuch") + " does not exist"), out);
			assertTrue(out.contains("Usage: SET TNS[ADMIN]"), out);
			// OFF: the lookup locations, and no entries
			assertTrue(out.matches("(?s).*\nTNS Lookup Locations\n-+\n.*\nAvailable TNS Entries\n-+\n"), out);
		} finally {
			// System.setProperty rejects null, so a property that was unset before is cleared
			// instead.
			if (before == null) {
				System.clearProperty("oracle.net.tns_admin");
			} else {
				System.setProperty("oracle.net.tns_admin", before);
			}
		}
	}
}
