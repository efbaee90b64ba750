package oracle.dbtools.crest.model.design.compare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;

/**
 * Compares two relational models: the source (left), whose state is wanted, and the target
 * (right), the existing one. Tables are paired by schema and name, their columns and indexes by
 * name (the primary keys with each other). The result is two trees of
 * {@link CompareObjectSelection} nodes, one for each side, with a node on both sides for every
 * object of either side. Below a table node the folders are: 0 columns, 1 indexes, 2 primary and
 * unique keys, 3 foreign keys, 4 table level constraints.
 */
public class CompareModelToModel {

	public static final String TABLES = "Tables"; //$NON-NLS-1$
	public static final String COLUMNS = "Columns"; //$NON-NLS-1$
	public static final String INDEXES = "Indexes"; //$NON-NLS-1$
	public static final String PK_UK_INDEXES = "PK_UK_Indexes"; //$NON-NLS-1$
	public static final String FOREIGN_KEYS = "Foreign Keys"; //$NON-NLS-1$
	public static final String TABLE_CONSTRAINTS = "Table Level Constraints"; //$NON-NLS-1$
	public static final String LIST_PARTITIONS = "List Partitions"; //$NON-NLS-1$

	private final RelationalDesign source;
	private final RelationalDesign target;
	/**
	 * Maps a source object to its paired target object. It is filled only for pairs present on
	 * both sides, and the index comparators read it to match columns across the models.
	 */
	private final Map<ModelIDObject, ModelIDObject> objectsMap = new HashMap<ModelIDObject, ModelIDObject>();
	private CompareObjectSelection leftRoot;
	private CompareObjectSelection rightRoot;

	public CompareModelToModel(RelationalDesign source, RelationalDesign target) {
		this.source = source;
		this.target = target;
	}

	/** Builds the two trees; returns the left (source) root, whose nodes hold the statuses. */
	public CompareObjectSelection compare() {
		leftRoot = new CompareObjectSelection(null, TABLES);
		rightRoot = new CompareObjectSelection(null, TABLES);
		// The roots stay unchanged and unselected, and they have no comparator.
		pair(leftRoot, rightRoot, CompareObjectSelection.UNCHANGED, null);
		List<Table> targetTables = tables(target);
		for (Table st : tables(source)) {
			Table tt = find(targetTables, st);
			// A matched target table leaves the list, so it pairs with one source table only. When
			// two source tables share schema and name, the later ones find no match and count as
			// new.
			targetTables.remove(tt);
			addTable(st, tt);
		}
		// What is left exists only in the target, so it is paired with a missing source and marked
		// deleted.
		for (Table tt : targetTables) {
			addTable(null, tt);
		}
		return leftRoot;
	}

	private static List<Table> tables(RelationalDesign design) {
		// This is a copy, so matched tables can be removed without touching the design's own set.
		List<Table> list = new ArrayList<Table>();
		for (Object table : design.getTableSet()) {
			list.add((Table) table);
		}
		return list;
	}

	private void addTable(Table st, Table tt) {
		StorageDesign ssd = source.getStorageDesign();
		StorageDesign tsd = target.getStorageDesign();
		TableProxy sp = st != null && ssd != null && ssd.getProxy(st) instanceof TableProxy ? (TableProxy) ssd.getProxy(st) : null;
		TableProxy tp = tt != null && tsd != null && tsd.getProxy(tt) instanceof TableProxy ? (TableProxy) tsd.getProxy(tt) : null;
		if (st != null && tt != null) {
			objectsMap.put(st, tt);
		}
		TableSelection left = new TableSelection(st);
		TableSelection right = new TableSelection(tt);
		// This must be set before folders() is called, because folders() copies the flag onto the
		// new folder nodes.
		right.setTargetNode(true);
		leftRoot.add(left);
		rightRoot.add(right);

		CompareObjectSelection[] lf = folders(left);
		CompareObjectSelection[] rf = folders(right);
		// the columns are paired first: the key comparators look their columns up in the map
		List<Column> targetColumns = new ArrayList<Column>();
		if (tt != null) {
			for (Column c : tt.getElements()) {
				targetColumns.add(c);
			}
		}
		if (st != null) {
			for (Column sc : st.getElements()) {
				Column tc = find(targetColumns, sc);
				targetColumns.remove(tc);
				addColumn(lf[0], rf[0], sc, tc, ssd, tsd);
			}
		}
		for (Column tc : targetColumns) {
			addColumn(lf[0], rf[0], null, tc, ssd, tsd);
		}
		List<KeyObject> targetKeys = new ArrayList<KeyObject>();
		if (tt != null) {
			for (KeyObject k : tt.getKeys()) {
				targetKeys.add(k);
			}
		}
		if (st != null) {
			for (KeyObject sk : st.getKeys()) {
				// a table has one primary key: the two are paired whatever their names
				KeyObject tk = sk.isPK() && tt != null && targetKeys.contains(tt.getPK()) ? tt.getPK() : find(targetKeys, sk);
				// Removing the pick keeps one target key from pairing twice. The contains check
				// above stops the target primary key from being reused after an earlier name match
				// took it.
				targetKeys.remove(tk);
				// Every key of a table is taken to be an Index; any other KeyObject would fail the
				// cast.
				addKey(lf, rf, (Index) sk, (Index) tk, ssd, tsd);
			}
		}
		for (KeyObject tk : targetKeys) {
			addKey(lf, rf, null, (Index) tk, ssd, tsd);
		}

		TableComparator comparator = new TableComparator(st, tt, sp, tp);
		comparator.setLeftSelectionObject(left);
		// The left selection must be set first. The status below is read after the preset, so it
		// reflects the preset values.
		comparator.presetColumnsOrder();
		pair(left, right, status(st, tt, comparator), comparator);
	}

	private static CompareObjectSelection[] folders(CompareObjectSelection table) {
		// This order fixes the folder indexes used by addTable, addKey and
		// IndexComparator.getColumnNodes.
		String[] types = { COLUMNS, INDEXES, PK_UK_INDEXES, FOREIGN_KEYS, TABLE_CONSTRAINTS };
		CompareObjectSelection[] folders = new CompareObjectSelection[types.length];
		for (int i = 0; i < types.length; i++) {
			folders[i] = new CompareObjectSelection(null, types[i]);
			folders[i].setTargetNode(table.isTargetNode());
			table.add(folders[i]);
		}
		return folders;
	}

	private void addColumn(CompareObjectSelection lfolder, CompareObjectSelection rfolder, Column sc, Column tc,
			StorageDesign ssd, StorageDesign tsd) {
		if (sc != null && tc != null) {
			objectsMap.put(sc, tc);
		}
		ColumnProxy sp = sc != null && ssd != null && ssd.getProxy(sc) instanceof ColumnProxy ? (ColumnProxy) ssd.getProxy(sc) : null;
		ColumnProxy tp = tc != null && tsd != null && tsd.getProxy(tc) instanceof ColumnProxy ? (ColumnProxy) tsd.getProxy(tc) : null;
		ColumnComparator comparator = new ColumnComparator(sc, tc, sp, tp);
		add(lfolder, rfolder, sc, tc, comparator);
	}

	private void addKey(CompareObjectSelection[] lf, CompareObjectSelection[] rf, Index sk, Index tk, StorageDesign ssd,
			StorageDesign tsd) {
		// Callers always pass at least one non-null side.
		Index some = sk != null ? sk : tk;
		// Foreign keys get no node, so the foreign key folder stays empty here; they are still
		// taken out of the target key list.
		if (some.isFK()) {
			return;
		}
		// The kind follows the source key when there is one, so a source primary key paired with a
		// plain target index goes to the key folder.
		boolean pkOrUk = some.isPK() || some.isUnique();
		if (sk != null && tk != null) {
			objectsMap.put(sk, tk);
		}
		IndexComparator comparator = new IndexComparator(sk, tk, objectsMap, pkOrUk, ssd, tsd);
		add(lf[pkOrUk ? 2 : 1], rf[pkOrUk ? 2 : 1], sk, tk, comparator);
	}

	private static void add(CompareObjectSelection lfolder, CompareObjectSelection rfolder, ModelIDObject so, ModelIDObject to,
			PropertiesComparator comparator) {
		CompareObjectSelection left = new CompareObjectSelection(so, null);
		CompareObjectSelection right = new CompareObjectSelection(to, null);
		right.setTargetNode(true);
		lfolder.add(left);
		rfolder.add(right);
		comparator.setLeftSelectionObject(left);
		pair(left, right, status(so, to, comparator), comparator);
	}

	private static int status(ModelIDObject so, ModelIDObject to, PropertiesComparator comparator) {
		// A missing target wins, so with both objects missing the status would be new.
		if (to == null) {
			return CompareObjectSelection.NEW;
		} else if (so == null) {
			return CompareObjectSelection.DELETED;
		}
		return comparator.hasSelectedProperties() ? CompareObjectSelection.MODIFIED : CompareObjectSelection.UNCHANGED;
	}

	/** Pairs the nodes; a changed object is selected: its change is to be applied. */
	private static void pair(CompareObjectSelection left, CompareObjectSelection right, int status, PropertiesComparator comparator) {
		left.setCorrespondentObjectSelection(right);
		left.setStatus(status);
		right.setStatus(status);
		left.setPropertiesComparator(comparator);
		right.setPropertiesComparator(comparator);
		// Unchanged nodes start unselected. New, deleted and modified ones start selected, so
		// their change is applied by default.
		left.setSelected(status != CompareObjectSelection.UNCHANGED);
		right.setSelected(status != CompareObjectSelection.UNCHANGED);
	}

	/** The object of the list with the schema and name of the other one (names in any case). */
	private static <T extends ModelIDObject> T find(List<T> list, ModelIDObject other) {
		for (T candidate : list) {
			// The first case-insensitive name match wins.
			if (candidate.getName().equalsIgnoreCase(other.getName()) && sameSchema(candidate, other)) {
				return candidate;
			}
		}
		return null;
	}

	private static boolean sameSchema(ModelIDObject a, ModelIDObject b) {
		// Only tables compare schemas; columns and keys are looked up within one table, by name
		// alone.
		if (a instanceof Table && b instanceof Table) {
			return ((Table) a).getSchema().equalsIgnoreCase(((Table) b).getSchema());
		}
		return true;
	}
}
