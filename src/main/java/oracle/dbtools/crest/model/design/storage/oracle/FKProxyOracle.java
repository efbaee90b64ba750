package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The storage of a foreign key in the maker's database.
 */
public class FKProxyOracle extends IndexProxyOracle {

	/**
	 * Extends the index proxy, so every index property is also a foreign key property.
	 */
	private TableProxyOracle exceptionsTable;
	private String initially = "";
	private String rely = "";

	public FKProxyOracle(Index object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public FKProxyOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	/**
	 * Defaults: not deferrable, enabled and validated; initially and rely start as "".
	 */
	private String deferrable = "NO"; //$NON-NLS-1$
	public String getDeferrable() {
		return deferrable;
	}

	private String enableValue = "YES"; //$NON-NLS-1$
	public String getEnable() {
		return enableValue;
	}

	public TableProxyOracle getExceptionsTable() {
		return exceptionsTable;
	}

	public String getInitially() {
		return initially;
	}

	public String getRely() {
		return rely;
	}

	private String validate = "YES"; //$NON-NLS-1$
	public String getValidate() {
		return validate;
	}

	/**
	 * @return the table that the foreign key refers to
	 */
	public FKContainer getFKTable() {
		// Null when the proxy has no index or the index has no foreign key association.
		FKIndexAssociation fk = getIndex() == null ? null : getIndex().getFKAssociation();
		return fk == null ? null : fk.getRemoteTable();
	}

	/**
	 * @return the table of the foreign key's columns
	 */
	public FKContainer getTable() {
		// The cast requires the key's container to be an FKContainer; anything else throws
		// ClassCastException.
		return getIndex() == null ? null : (FKContainer) getIndex().getContainerWithKeyObject();
	}

	/**
	 * @return the columns of the key that the foreign key refers to, as DDL names them, separated
	 *         by commas; the names the foreign key keeps when it has no such key
	 */
	public String getReferenceColumns(StorageDesign storageDesign) {
		// Without a foreign key association the result is "", not null.
		FKIndexAssociation fk = getIndex() == null ? null : getIndex().getFKAssociation();
		if (fk == null) {
			return ""; //$NON-NLS-1$
		}
		KeyObject remote = fk.getRemoteIndex();
		// With no remote key, the referred column names kept on the association are formatted as a
		// list instead.
		if (remote == null) {
			return storageDesign.getFormattedNameList(fk.getReferredColumnNames());
		}
		List<String> names = new ArrayList<String>();
		// Order follows the remote key's elements, joined by ", ". For example, columns A and B
		// give "A, B".
		for (ContainedObject element : remote.getElements()) {
			names.add(storageDesign.getFormatedName(element));
		}
		return String.join(", ", names); //$NON-NLS-1$
	}
}
