package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Vector;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * An attribute of a dimension in a storage design of the maker's database.
 */
public class DimensionAttributeOracle extends AbstractStorageObjectOracle {

	/** The columns: their IDs, or their (qualified) names when they are not in the design. */
	private final Vector columnSet = new Vector();
	private DimensionOracle dimension;
	private LevelOracle level;

	public DimensionAttributeOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * Returns the live vector, not a copy, so changes through it change this attribute.
	 */
	public Vector getColumnSet() {
		return columnSet;
	}

	/**
	 * Adds a column (its ID, or its name) after the earlier ones.
	 */
	public void setColumns(String column) {
		// Appends and never replaces. Duplicates are kept, and call order is the order kept.
		columnSet.add(column);
	}

	public DimensionOracle getDimension() {
		return dimension;
	}

	public void setDimension(DimensionOracle dimension) {
		this.dimension = dimension;
	}

	public LevelOracle getLevel() {
		return level;
	}

	public void setLevel(LevelOracle level) {
		this.level = level;
	}
}
