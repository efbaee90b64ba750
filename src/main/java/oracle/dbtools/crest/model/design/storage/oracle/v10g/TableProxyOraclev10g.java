package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;

/**
 * The v10g form of {@link TableProxyOraclev9i}.
 */
public class TableProxyOraclev10g extends TableProxyOraclev9i {

	/** The condition of a supplemental log group logged whether its columns changed or not. */
	public static final String ALWAYS = "ALWAYS"; //$NON-NLS-1$

	/**
	 * Made by StorageDesignOraclev10g for every Table; a StorageDesignOraclev11g makes
	 * TableProxyOraclev11g instead.
	 */
	public TableProxyOraclev10g(Table object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	/**
	 * Builds the proxy from a base design, id and long name.
	 */
	public TableProxyOraclev10g(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
