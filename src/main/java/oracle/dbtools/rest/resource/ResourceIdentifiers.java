package oracle.dbtools.rest.resource;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The path segment that identifies an item by its key values: each value URL-encoded, joined by
 * commas.
 */
@Provides
public class ResourceIdentifiers {

	public String encode(Iterable<?> keyValues) {
		final StringBuilder id = new StringBuilder();
		for (Object value : keyValues) {
			// URLEncoder turns a space into '+', so that is replaced by %20 to suit a path. A
			// comma inside a value is encoded as %2C, so the joining commas stay unambiguous: "a
			// b" and "c,d" give "a%20b,c%2Cd". A null value gives "null", and no values give "".
			id.append(id.length() == 0 ? "" : ",")
					.append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return id.toString();
	}
}
