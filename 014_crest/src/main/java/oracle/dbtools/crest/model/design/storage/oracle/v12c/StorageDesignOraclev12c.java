package oracle.dbtools.crest.model.design.storage.oracle.v12c;

import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.RDBMSTypeSet;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserSetOracle;

/**
 * The storage design of release 12c of the maker's database, with its users.
 */
public class StorageDesignOraclev12c extends StorageDesignOracle {

	public static final RDBMSType RDBMS_TYPE = new RDBMSType("Oracle Database 12c", RDBMSTypeSet.TYPE_ORACLE_12);

	private final UserSetOracle userSet = new UserSetOracle();

	public StorageDesignOraclev12c() {
		super(RDBMS_TYPE);
	}

	public UserSetOracle getUserSet() {
		return userSet;
	}

	public UserOracle createUserOracle() {
		UserOracle user = new UserOracle();
		userSet.add(user);
		return user;
	}
}
