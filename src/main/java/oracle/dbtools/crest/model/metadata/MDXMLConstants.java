package oracle.dbtools.crest.model.metadata;

/**
 * The names of the attributes that the design's XML files give every object.
 */
public interface MDXMLConstants {

	/**
	 * The SAX reader compares attribute names with the literals "class" and "itemClass", so a
	 * change here does not change what it reads.
	 */
	String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

	String ITEM_CLASS_ATTRIBUTE = "itemClass"; //$NON-NLS-1$

	String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
}
