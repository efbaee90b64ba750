/*
 * Storage design for release 12c. It keeps all inherited sets and changes only which proxies
 * tables and columns get, so indexes, views and every other object map as in the earlier releases.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v12c;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.RDBMSTypeSet;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;

/**
 * The storage design of release 12c of the maker's database.
 */
public class StorageDesignOraclev12c extends StorageDesignOraclev11g {

	/**
	 * Shadows the 11g constant; the public constructor passes this one, so the design carries the
	 * 12c type.
	 */
	public static final RDBMSType RDBMS_TYPE = new RDBMSType("Oracle Database 12c", RDBMSTypeSet.TYPE_ORACLE_12);

	public StorageDesignOraclev12c() {
		super(RDBMS_TYPE);
	}

	protected StorageDesignOraclev12c(RDBMSType rdbmsType) {
		super(rdbmsType);
	}

	@Override
	public RelationalObjectProxy createProxyFor(DesignObject object) {
		// Tables and columns are caught before super, so the 11g branches for them are never
		// reached from this class.
		if (object instanceof Table) {
			return new TableProxyOraclev12c((Table) object, this);
		}
		if (object instanceof Column) {
			return new ColumnProxyOraclev12c((Column) object, this);
		}
		return super.createProxyFor(object);
	}
}
