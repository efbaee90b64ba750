package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Vector;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A hierarchy of a dimension in a storage design of the maker's database.
 */
public class HierarchyOracle extends AbstractStorageObjectOracle {

	public HierarchyOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private DimensionOracle dimension;
	public DimensionOracle getDimension() {
		return dimension;
	}
	public void setDimension(DimensionOracle dimension) {
		this.dimension = dimension;
	}

	/** The joins of the hierarchy's levels, one text each. */
	private final Vector joinSet = new Vector();
	public Vector getJoinSet() {
		return joinSet;
	}

	/**
	 * Adds the join of the next level.
	 */
	public void setJoins(String join) {
		joinSet.add(join);
	}

	/** The hierarchy's levels from the lowest up: their IDs (or names). */
	private final Vector levelSet = new Vector();
	public Vector getLevelSet() {
		return levelSet;
	}

	/**
	 * Adds the next level (its ID, or its name when it has none yet) above the earlier ones.
	 */
	public void setLevels(String level) {
		levelSet.add(level);
	}
}
