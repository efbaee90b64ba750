/*
 * Proxy of a relational column for release 12c, adding nothing to the 11g proxy.
 * StorageDesignOraclev12c builds one per Column through the first constructor; the second starts
 * from a base design, id and long name.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v12c;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.ColumnProxyOraclev11g;

/**
 * The v12c form of {@link ColumnProxyOraclev11g}.
 */
public class ColumnProxyOraclev12c extends ColumnProxyOraclev11g {

	public ColumnProxyOraclev12c(Column object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public ColumnProxyOraclev12c(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
