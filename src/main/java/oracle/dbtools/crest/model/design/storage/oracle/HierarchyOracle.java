package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Vector;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A hierarchy of a dimension in a storage design of the maker's database.
 */
public class HierarchyOracle extends AbstractStorageObjectOracle {

	private DimensionOracle dimension;
	/** The joins of the hierarchy's levels, one text each. */
	private final Vector joinSet = new Vector();
	/** The hierarchy's levels from the lowest up: their IDs (or names). */
	private final Vector levelSet = new Vector();

	public HierarchyOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public DimensionOracle getDimension() {
		return dimension;
	}

	public void setDimension(DimensionOracle dimension) {
		this.dimension = dimension;
	}

	/**
	 * Both vectors are returned live. Nothing here keeps joinSet and levelSet the same length.
	 */
	public Vector getJoinSet() {
		return joinSet;
	}

	/**
	 * Adds the join of the next level.
	 */
	public void setJoins(String join) {
		// Appends; the order of calls is the order of the joins.
		joinSet.add(join);
	}

	public Vector getLevelSet() {
		return levelSet;
	}

	/**
	 * Adds the next level (its ID, or its name when it has none yet) above the earlier ones.
	 */
	public void setLevels(String level) {
		// Appends, so the first call gives the lowest level.
		levelSet.add(level);
	}
}
