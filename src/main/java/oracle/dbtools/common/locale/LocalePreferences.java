package oracle.dbtools.common.locale;

import javax.servlet.ServletRequest;

/**
 * Tells the locales a request's client prefers.
 */
public enum LocalePreferences {
	INSTANCE;

	/**
	 * @return the locales of the request's Accept-Language header, most preferred first
	 */
	public LocalePreference preference(ServletRequest request) {
		// A new preference is built on every call; nothing is cached.
		return LocalePreference.from(request);
	}
}
