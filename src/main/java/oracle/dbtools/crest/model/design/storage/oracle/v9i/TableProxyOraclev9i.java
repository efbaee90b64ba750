/*
 * Proxies a relational table in a v9i storage design; both constructors pass their arguments
 * unchanged to the superclass.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;

/**
 * The v9i form of {@link TableProxyOracle}.
 */
public class TableProxyOraclev9i extends TableProxyOracle {

	/**
	 * createProxyFor tests for Table first and uses this constructor for any Table.
	 */
	public TableProxyOraclev9i(Table object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	/**
	 * Builds the proxy from a design, an ID and a long name when no Table object is passed.
	 */
	public TableProxyOraclev9i(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
