package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;

/**
 * The v9i form of {@link AbstractStorageObjectOracle}.
 */
public class ListStorageTemplatePartitionOraclev9i extends AbstractStorageObjectOracle {

	public ListStorageTemplatePartitionOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private String dataSegmentCompression = "";
	public String getDataSegmentCompression() {
		return dataSegmentCompression;
	}

	private StorageObjectCollection lobs = new StorageObjectCollection();
	public StorageObjectCollection getLobs() {
		return lobs;
	}

	private AbstractStorageObjectOracle subPartitionOf;
	public AbstractStorageObjectOracle getSubPartitionOf() {
		return subPartitionOf;
	}

	private TableSpaceOracle tablespace;
	public TableSpaceOracle getTablespace() {
		return tablespace;
	}

	private String valueList = "";
	public String getValueList() {
		return valueList;
	}
}
