/*
 * Checks that options written by Persist2XML.write come back equal from read. The values are
 * strings, an integer, a boolean, an enum and paths with either kind of slash, plus a long string
 * with accented letters. Equal maps mean each value returns with its type as well as its text.
 */
package oracle.dbtools.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Options written to an XML file and read back through the Arbori program over the XML's tree, as
 * Persist2XML's main does.
 */
class Persist2XMLTest {

    @Test
    void optionsRoundTrip(@TempDir Path dir) throws Exception {
        Map<String, Object> options = new HashMap<>();
        options.put("A", "a");
        options.put("B", 11);
        options.put("C", true);
        options.put("D", Format.Case.InitCap);
        // Backslashes and forward slashes must both survive the XML unchanged.
        options.put("E", "C:\\temp\\format.prg");
        options.put("F", "/temp/format.prg");
        URL file = dir.resolve("persist.xml").toUri().toURL();
        Persist2XML.write(file, options);
        assertEquals(options, Persist2XML.read(file));
    }

    @Test
    void optionsWithAccentsRoundTrip(@TempDir Path dir) throws Exception {
        Map<String, Object> options = new HashMap<>();
        // 300 copies, trimmed of the last space, make a long text of non-ASCII letters whose
        // encoding must survive the file.
        options.put("A", "caf\u00e9 cr\u00e8me ".repeat(300).trim());
        URL file = dir.resolve("persist.xml").toUri().toURL();
        Persist2XML.write(file, options);
        assertEquals(options, Persist2XML.read(file));
    }
}
