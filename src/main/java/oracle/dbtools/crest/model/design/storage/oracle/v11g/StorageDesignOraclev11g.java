/*
 * Storage design for release 11g. It keeps all the v10g sets and changes only which proxies tables
 * and columns get, so every other object, indexes and views included, still maps as in v10g.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v11g;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.RDBMSTypeSet;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;

/**
 * The storage design of release 11g of the maker's database.
 */
public class StorageDesignOraclev11g extends StorageDesignOraclev10g {

	/**
	 * Shadows the v10g constant; the public constructor passes this one, so the design carries the
	 * 11g type.
	 */
	public static final RDBMSType RDBMS_TYPE = new RDBMSType("Oracle Database 11g", RDBMSTypeSet.TYPE_ORACLE_11);

	public StorageDesignOraclev11g() {
		super(RDBMS_TYPE);
	}

	protected StorageDesignOraclev11g(RDBMSType rdbmsType) {
		super(rdbmsType);
	}

	@Override
	public RelationalObjectProxy createProxyFor(DesignObject object) {
		// Tables and columns are caught before super, so the v10g branches for them are never
		// reached from this class.
		if (object instanceof Table) {
			return new TableProxyOraclev11g((Table) object, this);
		}
		if (object instanceof Column) {
			return new ColumnProxyOraclev11g((Column) object, this);
		}
		return super.createProxyFor(object);
	}
}
