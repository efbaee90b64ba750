package oracle.dbtools.raptor.format;

import java.util.Locale;

/**
 * The result formatters by name (SET SQLFORMAT name): csv and delimited, fixed, html,
 * json-formatted, text (delimited text), ansiconsole; and the line terminator they write.
 */
public final class FormatRegistry {
	/**
	 * Each formatter copies this on its first getLineTerminator call, so a later change reaches
	 * only formatters that have not read it yet.
	 */
	private static volatile String lineTerminator = "\n"; //$NON-NLS-1$

	private FormatRegistry() {
	}

	public static String getLineTerminator() {
		return lineTerminator;
	}

	public static void setLineTerminator(String terminator) {
		lineTerminator = terminator;
	}

	/** @return a new formatter of that name (letter case aside), or null when there is none */
	public static ResultsFormatter getFormatter(String name) {
		// name must not be null. Locale.ROOT keeps the match independent of the default locale.
		switch (name.toLowerCase(Locale.ROOT)) {
		case "csv": //$NON-NLS-1$
		case "delimited": //$NON-NLS-1$
			return new DelimitedFormatter();
		case "fixed": //$NON-NLS-1$
			return new FixedFormatter();
		case "html": //$NON-NLS-1$
			return new HTMLFormatter();
		case "json-formatted": //$NON-NLS-1$
			return new JSONPrettyFormatter();
		case "text": //$NON-NLS-1$
			return new TxtFormatter();
		case "ansiconsole": //$NON-NLS-1$
			return new ANSIConsoleFormatter();
		default:
			return null;
		}
	}
}
