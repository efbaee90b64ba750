/*
 * Proxies a relational view in a v9i storage design; both constructors pass their arguments
 * unchanged to the superclass.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.TableViewProxyOracle;

/**
 * The v9i form of {@link TableViewProxyOracle}.
 */
public class TableViewProxyOraclev9i extends TableViewProxyOracle {

	/**
	 * createProxyFor uses this constructor for any TableView that is not also a Table, since the
	 * Table test runs first.
	 */
	public TableViewProxyOraclev9i(TableView object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	/**
	 * Builds the proxy from a design, an ID and a long name when no TableView object is passed.
	 */
	public TableViewProxyOraclev9i(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
