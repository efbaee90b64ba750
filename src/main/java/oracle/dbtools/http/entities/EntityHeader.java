package oracle.dbtools.http.entities;

import java.util.List;

/**
 * One header of an entity: its name and values. Made by {@link Entities#header(String, String)}.
 */
public interface EntityHeader {

	String name();

	/**
	 * The values in order. A header from Entities.header has exactly one.
	 */
	List<String> values();
}
