package oracle.dbtools.http.cookies;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;

import oracle.dbtools.http.settings.HttpSettings;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Applies the setting {@value HttpSettings#COOKIE_NAME_FILTER_LIST}, a comma-separated list of
 * cookie name patterns (regular expressions), to cookie headers: only the cookies whose names
 * match one of them are passed on. Without the setting every cookie is passed on.
 */
@Provides
public class HttpCookieHeaders {

	@Inject
	public HttpCookieHeaders(Configuration conf) {
		String list = conf.get(HttpSettings.COOKIE_NAME_FILTER_LIST);
		if (list != null) {
			// Entries are trimmed and blank ones skipped, and a bad pattern throws
			// PatternSyntaxException here. Because the list is split on commas, no pattern can
			// contain a comma.
			for (String name : list.split(",")) {
				if (!name.trim().isEmpty()) {
					patterns.add(Pattern.compile(name.trim()));
				}
			}
		}
	}

	/**
	 * @param header a {@code Cookie} header's value: {@code name=value} pairs separated by
	 *               semicolons
	 * @return the pairs of the cookies passed on, null for null
	 */
	public String filter(String header) {
		if (header == null || patterns.isEmpty()) {
			return header;
		}
		StringBuilder kept = new StringBuilder();
		for (String cookie : header.split(";")) {
			String name = cookie.split("=", 2)[0].trim();
			// matches() requires the whole name to match, so pattern "a" keeps "a=1" but not
			// "ab=1".
			if (patterns.stream().anyMatch(p -> p.matcher(name).matches())) {
				kept.append(kept.length() == 0 ? "" : "; ").append(cookie.trim());
			}
		}
		// Kept pairs are trimmed and rejoined with "; ". If none is kept the result is an empty
		// string, not null.
		return kept.toString();
	}

	private final List<Pattern> patterns = new ArrayList<>();
}
