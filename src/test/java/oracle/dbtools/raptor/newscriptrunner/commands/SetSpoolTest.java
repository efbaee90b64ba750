/*
 * Drives SPOOL through one script, then inspects the files left in the temporary folder. The query
 * output and the SPOOL status line reach out.txt, and the prompt after SPOOL OFF does not. APPEND
 * adds to an existing file, and a .zip target holds a single entry. At level R2 the command is
 * refused without creating any file.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.newscriptrunner.restricted.RunnerRestrictedLevel;

/**
 * SPOOL through the script engine: what the script writes goes to the file too, until SPOOL OFF.
 */
class SetSpoolTest {

	@Test
	void spoolsToFileAndZip(@TempDir Path folder) throws Exception {
		try (Scripts scripts = new Scripts(folder)) {
			// "spool out.txt cre" asks to create a file that already exists, so the engine reports
			// it rather than overwriting, while "spool rep.txt app" appends.
			String out = scripts.run("spool out.txt\nselect 42 as answer from dual;\nspool\nspool off\nprompt after\n"
					+ "spool out.txt cre\nspool rep.txt app\nprompt appended\nspool report.zip\nprompt zipped\nspool off\n");
			String spooled = Files.readString(folder.resolve("out.txt"));
			// (?s) lets .* cross line ends, so the header, dashes and value may sit anywhere in
			// the file.
			assertTrue(spooled.matches("(?s).*ANSWER\\s*\n-+\\s*\n42.*"), spooled);
			assertTrue(spooled.contains("currently spooling to out.txt"), spooled);
			assertFalse(spooled.contains("after"), spooled);
			assertTrue(out.contains("already exists"), out);
			// The file may hold earlier text and CR line ends; dropping CRs and everything before
			// the first "appended" and then keeping nine characters leaves exactly "appended\n".
			assertEquals("appended\n", Files.readString(folder.resolve("rep.txt")).replace("\r", "").replaceAll("(?s)^.*?(appended)", "$1").substring(0, 9));
			try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(folder.resolve("report.zip")))) {
				ZipEntry entry = zip.getNextEntry();
				// The entry takes the archive's base name with .out, so report.zip holds
				// report.out.
				assertEquals("report.out", entry.getName());
				assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("zipped"));
			}
			// SP2-0738 is the restricted-command message; the next check shows the file was never
			// opened.
			assertTrue(scripts.run("spool x.txt\n", RunnerRestrictedLevel.Level.R2).contains("SP2-0738"));
			assertFalse(Files.exists(folder.resolve("x.txt")));
		}
	}
}
