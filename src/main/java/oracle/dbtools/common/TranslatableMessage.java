package oracle.dbtools.common;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * A message held in the resource bundle named after a class: {@code <type>.properties}, key
 * {@code id}, formatted with MessageFormat. Without the bundle or key, the default text is
 * followed by the arguments.
 */
public class TranslatableMessage implements Translatable {

	public TranslatableMessage(Class<?> type, String id, String defaultText, Object... arguments) {
		this.type = type;
		this.id = id;
		// Nulls become "" and no arguments, so toString needs no null checks.
		this.defaultText = defaultText == null ? "" : defaultText;
		this.arguments = arguments == null ? new Object[0] : arguments;
	}

	@Override
	public String toString(Locale locale) {
		try {
			// The bundle name is the class's full name, such as
			// oracle.dbtools.common.CommonMessages, loaded through that class's loader.
			ResourceBundle bundle = ResourceBundle.getBundle(type.getName(),
					locale == null ? Locale.getDefault() : locale, type.getClassLoader());
			// MessageFormat rules apply to the bundle text: a literal single quote must be
			// doubled.
			return new MessageFormat(bundle.getString(id), locale == null ? Locale.getDefault() : locale)
					.format(arguments);
		} catch (MissingResourceException e) {
			// The fallback uses the id when the default text is empty, and appends the arguments
			// without separators: "Count: " with 3 gives "Count: 3".
			StringBuilder text = new StringBuilder(defaultText.isEmpty() ? id : defaultText);
			for (Object argument : arguments) {
				text.append(argument);
			}
			return text.toString();
		}
	}

	@Override
	public String toString() {
		return toString(Locale.getDefault());
	}

	public String id() {
		return id;
	}

	public Object[] arguments() {
		// A copy, so callers cannot change the message's arguments.
		return Arrays.copyOf(arguments, arguments.length);
	}

	private final Class<?> type;
	private final String id;
	private final String defaultText;
	private final Object[] arguments;
}
