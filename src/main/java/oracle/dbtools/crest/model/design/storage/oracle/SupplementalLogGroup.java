package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.List;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A supplemental log group of a table in a storage design of the maker's database: its name,
 * its columns (as DDL writes them) and its condition.
 */
public class SupplementalLogGroup extends AbstractStorageObjectOracle {

	private String columnsDDLPresentation = ""; //$NON-NLS-1$

	/**
	 * Both texts start as "", so comparing a new group with another needs no null check.
	 */
	private String condition = ""; //$NON-NLS-1$

	public SupplementalLogGroup(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * @return the group of that name (ignoring case) in the list, null for none
	 */
	public static SupplementalLogGroup getByName(List<SupplementalLogGroup> groups, String name) {
		for (SupplementalLogGroup group : groups) {
			// The first match in list order wins; a null name matches nothing.
			if (group.getName().equalsIgnoreCase(name)) {
				return group;
			}
		}
		return null;
	}

	/**
	 * @return whether the other group logs the same columns on the same condition
	 */
	public boolean equivelentTo(SupplementalLogGroup other) {
		// Names are not compared, and case is ignored: "A, B" matches "a, b" but not "B, A".
		return columnsDDLPresentation.equalsIgnoreCase(other.columnsDDLPresentation) && condition.equalsIgnoreCase(other.condition);
	}

	public String getColumnsDDLPresentation() {
		return columnsDDLPresentation;
	}

	public void setColumnsDDLPresentation(String columns) {
		this.columnsDDLPresentation = columns;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
