/*
 * Proxy of a relational column for release 11g, adding nothing to the v10g proxy.
 * StorageDesignOraclev11g builds one for each Column through the first constructor; the other
 * starts from a base design, id and long name.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v11g;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ColumnProxyOraclev10g;

/**
 * The v11g form of {@link ColumnProxyOraclev10g}.
 */
public class ColumnProxyOraclev11g extends ColumnProxyOraclev10g {

	public ColumnProxyOraclev11g(Column object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public ColumnProxyOraclev11g(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
