package oracle.dbtools.raptor.utils.oerr;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * Looks up the text of a server error in the server's message files, as the maker's oerr tool
 * does: {@code $ORACLE_HOME/<component>/mesg/<facility>us.msg} (facility ora: component rdbms).
 * An entry is a line {@code 16596, 00000, "text"} and the comment lines ({@code // *Cause: ...})
 * after it.
 */
public class Oerr {

	/**
	 * @return the entry of the error: its line and comment lines
	 * @throws OerrException when there is no message file or no such error in it
	 */
	public String oerr(String facility, String code) throws OerrException {
		String home = System.getenv("ORACLE_HOME");
		if (home == null) {
			throw new OerrException("ORACLE_HOME is not set");
		}
		// Locale.ROOT keeps the lowercasing the same under every default locale. "ORA" reads
		// rdbms/mesg/oraus.msg, and any other facility uses its own name as the folder, e.g. "TNS"
		// reads tns/mesg/tnsus.msg.
		String fac = facility.toLowerCase(Locale.ROOT);
		String component = "ora".equals(fac) ? "rdbms" : fac;
		Path file = Paths.get(home, component, "mesg", fac + "us.msg");
		int wanted;
		try {
			// Leading zeros are dropped, so "00942" and "942" both become 942 and match a line
			// starting "00942," or "942,".
			wanted = Integer.parseInt(code.trim());
		} catch (NumberFormatException e) {
			throw new OerrException("Invalid error code: " + code);
		}
		StringBuilder entry = new StringBuilder();
		// ISO-8859-1 maps every byte to a character, so a single-byte message file of any encoding
		// reads without a decoding error.
		try (BufferedReader in = Files.newBufferedReader(file, StandardCharsets.ISO_8859_1)) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// After the matching line, only the "//" lines that follow it are kept, and the
				// first other line ends the entry.
				if (entry.length() > 0) {
					if (!line.startsWith("//")) {
						break;
					}
					entry.append(line).append('\n');
				} else if (number(line) == wanted) {
					entry.append(line).append('\n');
				}
			}
		} catch (IOException e) {
			throw new OerrException(file + ": " + e.getMessage());
		}
		if (entry.length() == 0) {
			throw new OerrException("No entry for " + facility + "-" + code);
		}
		return entry.toString();
	}

	/**
	 * The number before the first comma of the line, or -1 when there is no comma, the comma comes
	 * first, or the text is not a number.
	 */
	private static int number(String line) {
		int comma = line.indexOf(',');
		if (comma <= 0) {
			return -1;
		}
		try {
			return Integer.parseInt(line.substring(0, comma).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
