package oracle.dbtools.common;

import java.util.Locale;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * An unchecked error whose message is {@link Translatable}: it is rendered in the default locale,
 * or in the caller's through {@link #toString(Locale)}.
 */
public abstract class TranslatableExceptionBase extends RuntimeException implements Translatable {

	private static final long serialVersionUID = 1L;

	protected TranslatableExceptionBase(Translatable message) {
		this(message, null);
	}

	protected TranslatableExceptionBase(Translatable message, Throwable cause) {
		// getMessage() is rendered once, in the default locale; a null message gives a null
		// getMessage().
		super(message == null ? null : message.toString(null), cause);
		this.message = message;
	}

	@Override
	public String toString(Locale locale) {
		// Without a translatable message this falls back to getMessage(), which is then null.
		return message == null ? getMessage() : message.toString(locale);
	}

	private final Translatable message;
}
