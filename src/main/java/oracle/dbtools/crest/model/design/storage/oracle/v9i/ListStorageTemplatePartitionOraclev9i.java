/*
 * A subpartition template in list partitioning: it holds the value list, the compression setting,
 * the LOB storages, the tablespace and the object it is a subpartition of.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;

/**
 * A subpartition template of a table's list partitioning (release 9i and later).
 */
public class ListStorageTemplatePartitionOraclev9i extends AbstractStorageObjectOracle {

	/**
	 * Both string fields start empty rather than null.
	 */
	private String dataSegmentCompression = "";
	/**
	 * Made per instance, so getLobs never returns null and gives the live collection.
	 */
	private StorageObjectCollection lobs = new StorageObjectCollection();
	/**
	 * Typed as any Oracle storage object, so the owner may be of any such kind; it starts null.
	 */
	private AbstractStorageObjectOracle subPartitionOf;
	private TableSpaceOracle tablespace;
	private String valueList = "";

	public ListStorageTemplatePartitionOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public String getDataSegmentCompression() {
		return dataSegmentCompression;
	}

	public StorageObjectCollection getLobs() {
		return lobs;
	}

	public AbstractStorageObjectOracle getSubPartitionOf() {
		return subPartitionOf;
	}

	public TableSpaceOracle getTablespace() {
		return tablespace;
	}

	public String getValueList() {
		return valueList;
	}
}
