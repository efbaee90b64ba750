/*
 * Captures a request's preferred locales in the order the servlet request reports them; from()
 * reads them once, and the constructor fixes them in an unmodifiable list.
 */
package oracle.dbtools.common.locale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletRequest;

/**
 * The locales a client prefers, most preferred first (from the Accept-Language header).
 */
public final class LocalePreference {

	public static LocalePreference from(ServletRequest request) {
		return new LocalePreference(Collections.list(request.getLocales()));
	}

	private LocalePreference(List<Locale> locales) {
		// Copying before wrapping keeps later changes to the given list out of this one.
		this.locales = Collections.unmodifiableList(new ArrayList<>(locales));
	}

	public List<Locale> locales() {
		return locales;
	}

	@Override
	public String toString() {
		return locales.toString();
	}

	private final List<Locale> locales;
}
