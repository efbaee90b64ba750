/*
 * Converts between text and line readers: toString joins every line a reader yields, and
 * toBufferedReader wraps a string so it can be read back line by line.
 */
package oracle.dbtools.restsql.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class StringUtil {
	
	private static final String SEPARATOR = "\n";
	
	public static String toString(BufferedReader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		String currentLine = reader.readLine();
		if (currentLine != null) {
			sb.append(currentLine);
			currentLine = reader.readLine();
			// The separator goes only between lines, so "a\r\nb\n" becomes "a\nb" with no trailing
			// newline, and an empty reader yields "".
			while (currentLine != null) {
				sb.append(SEPARATOR);
				sb.append(currentLine);
				currentLine = reader.readLine();
			}
		}
		return sb.toString();
	}
	
	public static BufferedReader toBufferedReader(String string) {
		return  new BufferedReader(new StringReader(string));
	}
}
