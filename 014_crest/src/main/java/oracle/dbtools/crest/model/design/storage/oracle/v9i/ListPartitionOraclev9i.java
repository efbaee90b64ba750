package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The v9i form of {@link PartitionOraclev9i}.
 */
public class ListPartitionOraclev9i extends PartitionOraclev9i {

	public ListPartitionOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private String columns = "";
	public String getColumns() {
		return columns;
	}

	private String dataSegmentCompression = "";
	public String getDataSegmentCompression() {
		return dataSegmentCompression;
	}

	private StorageObjectCollection hashSubpartitions = new StorageObjectCollection();
	public StorageObjectCollection getHashSubpartitions() {
		return hashSubpartitions;
	}

	private StorageObjectCollection listSubpartitions = new StorageObjectCollection();
	public StorageObjectCollection getListSubpartitions() {
		return listSubpartitions;
	}

	private StorageObjectCollection lobStorages = new StorageObjectCollection();
	public StorageObjectCollection getLobStorages() {
		return lobStorages;
	}

	private String logging = "";
	public String getLogging() {
		return logging;
	}

	private StorageObjectCollection rangeSubpartitions = new StorageObjectCollection();
	public StorageObjectCollection getRangeSubpartitions() {
		return rangeSubpartitions;
	}

	private SegmentOracle segment;
	public SegmentOracle getSegment() {
		return segment;
	}

	private int subPartitionsQuantity = 0;
	public int getSubPartitionsQuantity() {
		return subPartitionsQuantity;
	}

	private String subPartitionsTableSpaces = "";
	public String getSubPartitionsTableSpaces() {
		return subPartitionsTableSpaces;
	}

	private TableSpaceOracle tablespace;
	public TableSpaceOracle getTablespace() {
		return tablespace;
	}
}
