package oracle.dbtools.crest.model.design.storage.oracle.v12cr2;

import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.RDBMSTypeSet;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;

/**
 * The storage design of release 12c release 2 of the maker's database.
 */
public class StorageDesignOraclev12cR2 extends StorageDesignOraclev12c {

	public static final RDBMSType RDBMS_TYPE = new RDBMSType("Oracle Database 12cR2", RDBMSTypeSet.TYPE_ORACLE_12R2);

	public StorageDesignOraclev12cR2() {
		super(RDBMS_TYPE);
	}

	/**
	 * Lets a later release reuse this design under its own RDBMS type, keeping the 128-character
	 * name limit.
	 */
	protected StorageDesignOraclev12cR2(RDBMSType rdbmsType) {
		super(rdbmsType);
	}

	/**
	 * @return 128: from release 12.2 names may be that long
	 */
	@Override
	public int getMaxNameLength() {
		return 128;
	}
}
