/*
 * Proxies a relational column in a v9i storage design; both constructors pass their arguments
 * unchanged to the superclass.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;

/**
 * The v9i form of {@link ColumnProxyOracle}.
 */
public class ColumnProxyOraclev9i extends ColumnProxyOracle {

	/**
	 * Wraps an existing column; StorageDesignOraclev9i.createProxyFor uses this one for any Column
	 * object.
	 */
	public ColumnProxyOraclev9i(Column object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	/**
	 * Builds the proxy from a design, an ID and a long name when no Column object is passed.
	 */
	public ColumnProxyOraclev9i(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
