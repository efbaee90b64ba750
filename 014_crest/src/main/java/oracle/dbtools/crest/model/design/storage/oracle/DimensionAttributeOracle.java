package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Vector;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * An attribute of a dimension in a storage design of the maker's database.
 */
public class DimensionAttributeOracle extends AbstractStorageObjectOracle {

	public DimensionAttributeOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/** The columns: their IDs, or their (qualified) names when they are not in the design. */
	private final Vector columnSet = new Vector();
	public Vector getColumnSet() {
		return columnSet;
	}

	/**
	 * Adds a column (its ID, or its name) after the earlier ones.
	 */
	public void setColumns(String column) {
		columnSet.add(column);
	}

	private DimensionOracle dimension;
	public DimensionOracle getDimension() {
		return dimension;
	}
	public void setDimension(DimensionOracle dimension) {
		this.dimension = dimension;
	}

	private LevelOracle level;
	public LevelOracle getLevel() {
		return level;
	}
	public void setLevel(LevelOracle level) {
		this.level = level;
	}
}
