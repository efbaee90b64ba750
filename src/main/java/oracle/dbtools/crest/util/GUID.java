package oracle.dbtools.crest.util;

import java.util.Locale;
import java.util.UUID;

/**
 * Makes unique object IDs: a random UUID in upper case, e.g. 0B6F...-...-...
 */
public class GUID {

	/**
	 * Made once per instance, so toString gives the same ID on every call.
	 */
	private final String id = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);

	@Override
	public String toString() {
		return id;
	}
}
