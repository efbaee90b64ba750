package oracle.jdbc.driver;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the database maker's server: APEX_STRING.SPLIT of its application
 * platform, in queries.
 */
public final class ApexString {

	private ApexString() {
	}

	/** The text's parts between separators, empty ones left out. */
	public static String[] split(String text, String separator) {
		final List<String> parts = new ArrayList<>();
		if (text != null) {
			for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
				if (!part.isEmpty()) {
					parts.add(part);
				}
			}
		}
		return parts.toArray(new String[0]);
	}
}
