/*
 * Proxy of a relational table for release 11g, adding nothing to the v10g proxy.
 * StorageDesignOraclev11g builds one per Table through the first constructor; the second starts
 * from a base design, id and long name.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v11g;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;

/**
 * The v11g form of {@link TableProxyOraclev10g}.
 */
public class TableProxyOraclev11g extends TableProxyOraclev10g {

	public TableProxyOraclev11g(Table object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public TableProxyOraclev11g(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
