/*
 * A v9i list partition that carries its column text, its hash and list subpartitions, its LOB
 * storages and its tablespace on top of PartitionOraclev9i.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;

/**
 * A list partition of a table (release 9i and later).
 */
public class ListPartitionOraclev9i extends PartitionOraclev9i {

	/**
	 * Starts as the empty string, not null.
	 */
	private String columns = "";
	/**
	 * Each instance creates its own collections at construction, so the getters never return null
	 * and always hand back the live collection itself.
	 */
	private StorageObjectCollection hashSubpartitions = new StorageObjectCollection();
	private StorageObjectCollection listSubpartitions = new StorageObjectCollection();
	private StorageObjectCollection lobStorages = new StorageObjectCollection();
	/**
	 * The only reference field here that starts null.
	 */
	private TableSpaceOracle tablespace;

	public ListPartitionOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public String getColumns() {
		return columns;
	}

	public StorageObjectCollection getHashSubpartitions() {
		return hashSubpartitions;
	}

	public StorageObjectCollection getListSubpartitions() {
		return listSubpartitions;
	}

	public StorageObjectCollection getLobStorages() {
		return lobStorages;
	}

	public TableSpaceOracle getTablespace() {
		return tablespace;
	}
}
