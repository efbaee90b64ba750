package oracle.dbtools.crest.model.design.relational;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;

/**
 * An index or key of a table: its columns in order, each ascending unless set otherwise, or an
 * expression, and its state (primary, unique or foreign key constraint, or a plain or unique
 * index).
 */
public class Index extends KeyObject {

	public static final String PRIMARY_CONSTRAINT = "Primary Constraint";
	public static final String UNIQUE_CONSTRAINT = "Unique Constraint";
	public static final String UNIQUE_PLAIN_INDEX = "Unique Plain Index";
	public static final String FOREIGN_KEY = "Foreign Key";

	private static final String DESC = "DESC";

	/**
	 * Keyed by the column object itself. A column with no entry reads as ASC, so only DESC needs
	 * storing.
	 */
	private final Map<Object, String> sortOrders = new HashMap<Object, String>();

	private String indexState = "";

	private String indexExpression = "";

	private boolean bitmapIndex;

	private boolean spatialIndex;

	public Index(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * @return the elements in an array of the type of the container's elements (columns)
	 */
	@Override
	public ContainedObject[] getElements() {
		// toArray with a prototype returns an array of the prototype's runtime type, so callers
		// may cast the result. Subclasses change that type through getElementArrayPrototype.
		return (ContainedObject[]) getElementsCollection().toArray(getElementArrayPrototype());
	}

	protected ContainedObject[] getElementArrayPrototype() {
		return new Column[0];
	}

	/**
	 * @return the table of the index, null for an index of a view
	 */
	public Table getTable() {
		return getContainerWithKeyObject() instanceof Table ? (Table) getContainerWithKeyObject() : null;
	}

	public String getIndexState() {
		return indexState;
	}

	/**
	 * Sets the state: a primary constraint is its table's primary key, a unique constraint one of
	 * its unique keys.
	 */
	public void setIndexState(String state) {
		// Null is kept as "" so the equals tests here and in callers never meet null. Both flags
		// are reset on every call, so any other state clears unique and PK.
		indexState = state == null ? "" : state;
		setUnique(UNIQUE_CONSTRAINT.equals(indexState));
		setPK(PRIMARY_CONSTRAINT.equals(indexState));
	}

	public boolean isUniquePlainIndex() {
		return UNIQUE_PLAIN_INDEX.equals(indexState);
	}

	/**
	 * @return the expression of a function based index, "" for an index on columns
	 */
	public String getIndexExpression() {
		return indexExpression;
	}

	public void setIndexExpression(String expression) {
		indexExpression = expression == null ? "" : expression;
	}

	public boolean isBitmapIndex() {
		return bitmapIndex;
	}

	public void setBitmapIndex(boolean value) {
		bitmapIndex = value;
	}

	public boolean isSpatialIndex() {
		return spatialIndex;
	}

	public void setSpatialIndex(boolean value) {
		spatialIndex = value;
	}

	/**
	 * @param order ASC or DESC
	 */
	public void setColumnSortOrder(Object column, String order) {
		sortOrders.put(column, order);
	}

	/**
	 * @return ASC or DESC
	 */
	public String getColumnSortOrder(Object column) {
		String order = sortOrders.get(column);
		return order == null ? "ASC" : order;
	}

	public boolean hasDescSortOrder() {
		// Only the exact value DESC counts. The setter takes any string, and a lower-case "desc"
		// would not match.
		return sortOrders.containsValue(DESC);
	}

	/**
	 * @return whether the database can use the index for a primary or unique key: a plain b-tree
	 *         index on ascending columns
	 */
	public boolean canSupportOraclePK_UK() {
		// Any non-empty expression rules the index out, even one of blanks only.
		return !bitmapIndex && !hasDescSortOrder() && indexExpression.isEmpty();
	}

	/**
	 * @param sameColumns whether the index must have the key's columns only
	 * @return whether the index can enforce the key: the key's columns lead the index, in any
	 *         order
	 */
	public boolean canSupportConstraint(Index constraint, boolean sameColumns) {
		List columns = getElementsCollection();
		List keyColumns = constraint.getElementsCollection();
		// An empty key is never supported. An index shorter than the key cannot lead with all of
		// its columns.
		if (!canSupportOraclePK_UK() || keyColumns.isEmpty() || columns.size() < keyColumns.size()
				|| (sameColumns && columns.size() != keyColumns.size())) {
			return false;
		}
		// Example: index (B, A, C) with key (A, B) takes the sublist (B, A), which the key
		// contains. It can therefore enforce the key when sameColumns is false, but not when it is
		// true, since the sizes differ (3 against 2).
		return keyColumns.containsAll(columns.subList(0, keyColumns.size()));
	}

	/**
	 * @return for a primary or unique key, the plain index of its table that enforces it, null
	 *         for none
	 */
	public Index getSupportingIndexForConstraint() {
		if (getContainerWithKeyObject() == null) {
			return null;
		}
		for (KeyObject key : getContainerWithKeyObject().getKeys()) {
			Index index = (Index) key;
			// Only plain indexes qualify: other keys and FK indexes are skipped. The index must
			// have exactly the key's columns.
			if (index != this && !index.isPK() && !index.isUnique() && !index.isFK() && index.canSupportConstraint(this, true)) {
				return index;
			}
		}
		return null;
	}

	/**
	 * @param constraints the keys this index can enforce
	 * @return the one of the same name as the index, else the first; null for none
	 */
	public Index getsupportedConstraint(List constraints) {
		for (Object constraint : constraints) {
			if (((Index) constraint).getName().equals(getName())) {
				return (Index) constraint;
			}
		}
		return constraints.isEmpty() ? null : (Index) constraints.get(0);
	}
}
