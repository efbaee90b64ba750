package oracle.dbtools.jdbc.pools;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Messages of the pools and of the {@code config} commands, held in the bundle
 * {@code oracle/dbtools/jdbc/pools/JDBCPoolMessages.properties}.
 */
public final class JDBCPoolMessages {

	private JDBCPoolMessages() {
	}

	/**
	 * @return the text of the key, {@code !key!} when the bundle lacks it
	 */
	public static String getString(String key) {
		try {
			// The bundle is looked up on every call with the current default locale, so a locale
			// change applies to later messages.
			return ResourceBundle.getBundle(JDBCPoolMessages.class.getName(), Locale.getDefault(),
					JDBCPoolMessages.class.getClassLoader()).getString(key);
		} catch (MissingResourceException e) {
			// A missing key gives e.g. !pool.x! instead of an exception, so the gap shows in
			// output.
			return '!' + key + '!';
		}
	}

	public static String get(String key) {
		return getString(key);
	}

	public static String format(String key, Object... arguments) {
		// MessageFormat treats single quotes as quoting, so a literal apostrophe in the bundle
		// text must be doubled.
		return MessageFormat.format(getString(key), arguments);
	}

	/**
	 * @return the message, translated when rendered
	 */
	public static TranslatableMessage from(String key, Object... arguments) {
		return new TranslatableMessage(JDBCPoolMessages.class, key, "", arguments);
	}
}
