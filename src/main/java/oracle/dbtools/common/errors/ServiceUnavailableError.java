package oracle.dbtools.common.errors;

import java.util.Locale;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Why a database service (a pool, a container, a schema) cannot serve requests. The message of
 * each is the {@link DbCommonMessages} key of the same name.
 */
public enum ServiceUnavailableError implements Translatable {
	BAD_CONFIGURATION,
	CONFIGURATION_IS_TEMPLATE,
	CONTAINER_DOES_NOT_EXIST(true),
	DOES_NOT_EXIST(true),
	INVALID_CREDENTIALS,
	MISSING_PASSWORD,
	SERVICE_DOES_NOT_EXIST(true),
	UNEXPECTED_POOL_ERROR;

	/**
	 * Constants declared without an argument are never blamed on stale metadata.
	 */
	ServiceUnavailableError() {
		this(false);
	}

	ServiceUnavailableError(boolean mayHaveStaleMetadata) {
		this.mayHaveStaleMetadata = mayHaveStaleMetadata;
	}

	/**
	 * @return true when the error may come from mapping metadata that is out of date (the service
	 *         it names may have gone), so a refresh of that metadata may clear it
	 */
	public boolean mayHaveStaleMetadata() {
		return mayHaveStaleMetadata;
	}

	/**
	 * @param arguments the values of the message's placeholders
	 */
	public Translatable message(Object... arguments) {
		// The key is the constant's name, so renaming a constant changes which message is looked
		// up.
		return DbCommonMessages.from(name(), arguments);
	}

	@Override
	public String toString(Locale locale) {
		// Formats with no arguments; use message(...) when placeholders need values.
		return message().toString(locale);
	}

	private final boolean mayHaveStaleMetadata;
}
