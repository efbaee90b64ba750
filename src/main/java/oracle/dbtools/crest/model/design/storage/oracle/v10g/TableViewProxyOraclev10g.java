/*
 * Proxy of a relational view for release 10g, adding nothing to the 9i proxy. The v10g design
 * builds one for each TableView through the first constructor; the other constructor starts from a
 * base design, id and long name.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableViewProxyOraclev9i;

/**
 * The v10g form of {@link TableViewProxyOraclev9i}.
 */
public class TableViewProxyOraclev10g extends TableViewProxyOraclev9i {

	public TableViewProxyOraclev10g(TableView object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public TableViewProxyOraclev10g(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
