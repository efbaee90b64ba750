package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.List;
import java.util.Vector;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A level of a dimension in a storage design of the maker's database.
 */
public class LevelOracle extends AbstractStorageObjectOracle {

	/** The columns: their IDs, or their (qualified) names when they are not in the design. */
	private final InlineList columnSet = new InlineList();
	/**
	 * levelTable starts null; tableName and tableOwner start as "".
	 */
	private DimensionOracle dimension;
	private TableProxyOracle levelTable;
	private String tableName = "";
	private String tableOwner = "";

	public LevelOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * A list of texts printed separated by commas.
	 */
	public class InlineList extends Vector {
		@Override
		public synchronized String toString() {
			return String.join(", ", (List<String>) this); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public InlineList getColumnSet() {
		return columnSet;
	}

	/**
	 * Adds a column (its ID, or its name) after the earlier ones.
	 */
	public void setColumns(String column) {
		// Appends and never replaces; duplicates are kept.
		columnSet.add(column);
	}

	public DimensionOracle getDimension() {
		return dimension;
	}

	public void setDimension(DimensionOracle dimension) {
		this.dimension = dimension;
	}

	public TableProxyOracle getLevelTable() {
		return levelTable;
	}

	public void setLevelTable(TableProxyOracle levelTable) {
		this.levelTable = levelTable;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableOwner() {
		return tableOwner;
	}

	public void setTableOwner(String tableOwner) {
		this.tableOwner = tableOwner;
	}
}
