/*
 * Splits text at delimiter matches that lie outside double quotes. iterator() walks the matches
 * with a Matcher, uses insideQuotes to test whether each match starts inside an open
 * quoted-string, and cuts segments between the matches it keeps. The list is built again on each
 * call.
 */
package oracle.dbtools.common.headers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits header text at each match of a delimiter pattern that is not inside a quoted-string.
 * Blank segments are dropped.
 */
public class HeaderValueScanner implements Iterable<String> {

	public HeaderValueScanner(CharSequence text, Pattern delimiter) {
		this.text = text;
		this.delimiter = delimiter;
	}

	@Override
	public Iterator<String> iterator() {
		final List<String> segments = new ArrayList<String>();
		final Matcher m = delimiter.matcher(text);
		int start = 0;
		int searchFrom = 0;
		// The length check stops the loop once a zero-length match at the end has moved searchFrom
		// past the text, where find(int) would throw.
		while (searchFrom <= text.length() && m.find(searchFrom)) {
			if (m.end() == m.start()) {
				searchFrom = m.end() + 1;
				continue;
			}
			// For a,"b,c",d split at "," the comma inside the quotes is passed over, giving a,
			// "b,c" and d; kept segments are not trimmed.
			if (insideQuotes(m.start())) {
				searchFrom = m.start() + 1;
				continue;
			}
			add(segments, text.subSequence(start, m.start()));
			start = m.end();
			searchFrom = m.end();
		}
		add(segments, text.subSequence(start, text.length()));
		return segments.iterator();
	}

	private boolean insideQuotes(int position) {
		boolean quoted = false;
		for (int i = 0; i < position; i++) {
			char c = text.charAt(i);
			if (quoted && c == '\\') {
				i++;
			} else if (c == '"') {
				quoted = !quoted;
			}
		}
		return quoted;
	}

	private static void add(List<String> segments, CharSequence segment) {
		if (segment.toString().trim().length() > 0) {
			segments.add(segment.toString());
		}
	}

	private final CharSequence text;
	private final Pattern delimiter;
}
