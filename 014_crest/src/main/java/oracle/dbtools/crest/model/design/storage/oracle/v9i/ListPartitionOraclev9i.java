package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;

/**
 * A list partition of a table (release 9i and later).
 */
public class ListPartitionOraclev9i extends PartitionOraclev9i {

	private String columns = "";
	private String dataSegmentCompression = "";
	private StorageObjectCollection hashSubpartitions = new StorageObjectCollection();
	private StorageObjectCollection listSubpartitions = new StorageObjectCollection();
	private StorageObjectCollection lobStorages = new StorageObjectCollection();
	private String logging = "";
	private StorageObjectCollection rangeSubpartitions = new StorageObjectCollection();
	private SegmentOracle segment;
	private int subPartitionsQuantity = 0;
	private String subPartitionsTableSpaces = "";
	private TableSpaceOracle tablespace;

	public ListPartitionOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public String getColumns() {
		return columns;
	}

	public String getDataSegmentCompression() {
		return dataSegmentCompression;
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

	public String getLogging() {
		return logging;
	}

	public StorageObjectCollection getRangeSubpartitions() {
		return rangeSubpartitions;
	}

	public SegmentOracle getSegment() {
		return segment;
	}

	public int getSubPartitionsQuantity() {
		return subPartitionsQuantity;
	}

	public String getSubPartitionsTableSpaces() {
		return subPartitionsTableSpaces;
	}

	public TableSpaceOracle getTablespace() {
		return tablespace;
	}
}
