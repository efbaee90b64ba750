package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The storage of a foreign key in the maker's database.
 */
public class FKProxyOracle extends IndexProxyOracle {

	public FKProxyOracle(Index object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public FKProxyOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	private String deferrable = "";
	public String getDeferrable() {
		return deferrable;
	}

	private String enableValue = "";
	public String getEnable() {
		return enableValue;
	}

	private String exceptionsTable = "";
	public String getExceptionsTable() {
		return exceptionsTable;
	}

	private String initially = "";
	public String getInitially() {
		return initially;
	}

	private String rely = "";
	public String getRely() {
		return rely;
	}

	private String validate = "";
	public String getValidate() {
		return validate;
	}

	/**
	 * @return the table that the foreign key refers to
	 */
	public FKContainer getFKTable() {
		FKIndexAssociation fk = getIndex() == null ? null : getIndex().getFKAssociation();
		return fk == null ? null : fk.getRemoteTable();
	}

	/**
	 * @return the table of the foreign key's columns
	 */
	public FKContainer getTable() {
		return getIndex() == null ? null : (FKContainer) getIndex().getContainerWithKeyObject();
	}
}
