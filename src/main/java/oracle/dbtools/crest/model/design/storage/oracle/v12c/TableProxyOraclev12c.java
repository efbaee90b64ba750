/*
 * Proxy of a relational table for release 12c, adding nothing to the 11g proxy.
 * StorageDesignOraclev12c builds one per Table through the first constructor; the second starts
 * from a base design, id and long name.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v12c;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.TableProxyOraclev11g;

/**
 * The v12c form of {@link TableProxyOraclev11g}.
 */
public class TableProxyOraclev12c extends TableProxyOraclev11g {

	public TableProxyOraclev12c(Table object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public TableProxyOraclev12c(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
