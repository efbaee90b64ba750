/*
 * Proxy of a relational column for release 10g storage, adding nothing to the 9i proxy. One
 * constructor wraps a Column and the other starts from a base design, id and long name; both pass
 * straight to the parent.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i;

/**
 * The v10g form of {@link ColumnProxyOraclev9i}.
 */
public class ColumnProxyOraclev10g extends ColumnProxyOraclev9i {

	public ColumnProxyOraclev10g(Column object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public ColumnProxyOraclev10g(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
