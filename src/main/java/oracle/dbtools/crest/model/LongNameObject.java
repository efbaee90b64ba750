package oracle.dbtools.crest.model;

/**
 * An object whose long name is its name qualified by its container's name.
 */
public interface LongNameObject {

	String getName();

	/**
	 * The name qualified by the container's name, so equal names in different containers differ.
	 */
	String getLongName();
}
