package oracle.dbtools.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads the lines of a text that holds comments: blank lines and lines whose first non-blank
 * character is {@code #} are skipped.
 */
public final class CommentedLineReader {

	public CommentedLineReader(Reader reader) {
		// Wrapped only when it is not already a BufferedReader, so buffers are not stacked.
		this.reader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
	}

	/**
	 * @return the next line that is not a comment or blank, null at the end
	 */
	public String readLine() throws IOException {
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			String text = line.trim();
			if (!text.isEmpty() && !text.startsWith("#")) {
				// The line is returned untrimmed. The trimmed text is used only for the test.
				return line;
			}
		}
		return null;
	}

	private final BufferedReader reader;
}
