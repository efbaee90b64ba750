package oracle.dbtools.crest.model.design.compare;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Index;

/**
 * Merges a compared design into another: the selected differences of each compared pair are
 * applied to the target object.
 */
public class MergingModels extends AbstractMerging {

	public MergingModels(Design design) {
		super(design);
	}

	/**
	 * Whether both indexes have the same columns in the same order (a source column matches the
	 * target column that the objects map pairs it with, else the one of the same name) and, unless
	 * they are indexes of views, the same sort order of each column.
	 */
	public static boolean haveIdenticalColumnsAndSortType(Index source, Index target, Map objectsMap, boolean view) {
		ContainedObject[] scols = source.getElements();
		ContainedObject[] tcols = target.getElements();
		if (scols.length != tcols.length) {
			return false;
		}
		for (int i = 0; i < scols.length; i++) {
			if (!isCorrespondent(scols[i], tcols[i], objectsMap)) {
				return false;
			}
			// Sort orders are trimmed and compared ignoring case, so " ASC" matches "asc".
			if (!view && !source.getColumnSortOrder(scols[i]).trim().equalsIgnoreCase(target.getColumnSortOrder(tcols[i]).trim())) {
				return false;
			}
		}
		return true;
	}

	private static boolean isCorrespondent(ContainedObject source, ContainedObject target, Map objectsMap) {
		Object mapped = objectsMap != null ? objectsMap.get(source) : null;
		// A map entry decides by identity alone, so a mapped source column never matches a
		// same-named target column other than the one it is mapped to. Names, compared ignoring
		// case, are used only when there is no map entry.
		return mapped != null ? mapped == target : source.getName().equalsIgnoreCase(target.getName());
	}

	/**
	 * Gives the target index the columns of the source index, in its order and with its sort
	 * orders: the target table's columns of the same names.
	 */
	public static void synchronizeColumnsFromIndexToKey(Index source, Index target) {
		// Removal walks a copy, so the collection being changed is not the one being iterated.
		for (ContainedObject co : new ArrayList<ContainedObject>(target.getElementsCollection())) {
			target.remove(co);
		}
		ContainerObject targetTable = target.getTable();
		List<ContainedObject> added = new ArrayList<ContainedObject>();
		for (ContainedObject co : source.getElements()) {
			ContainedObject tco = targetTable != null ? targetTable.getElementByName(co.getName()) : null;
			// Source columns with no same-named column in the target table are dropped, and a
			// repeated one is added only once. With no target table, the index is left empty.
			if (tco != null && !added.contains(tco)) {
				target.add(tco);
				target.setColumnSortOrder(tco, source.getColumnSortOrder(co));
				added.add(tco);
			}
		}
	}
}
