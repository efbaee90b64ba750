/*
 * Records one set of object privileges. It holds the user and role involved, the object the
 * privileges are on (a table, view, sequence, snapshot, directory, external table, function,
 * procedure, package or type proxy) and the privilege lists themselves. The privilege setters
 * append through addItem instead of replacing, so calling setPrivileges with "SELECT" and then
 * "INSERT" leaves "SELECT, INSERT". Column-level grants are kept both as lists of entries and as
 * strings. Each object reference starts null and is set by its own setter.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The object privileges granted on a table or view in a storage design of the maker's database.
 */
public class PermissionsOracle extends AbstractStorageObjectOracle {

	private CollectionTypeProxyOracle collectionTypeOracle;
	/**
	 * The entry lists start empty. Their getters hand them out live, so callers fill them in
	 * place. They are kept apart from the string column lists, and nothing here keeps the two
	 * forms in step.
	 */
	private List<String> columnEntries = new ArrayList<String>();
	private String columnList = "";
	private String columnListWithGrantOption = "";
	private List<String> columnWithGrantOptionEntries = new ArrayList<String>();
	private String columnWithGrantOptionList = "";
	private TableProxyOracle columnsTable;
	private DirectoryOracle directoryOracle;
	private ExternalTableOracle externalTableOracle;
	private FunctionOracle functionOracle;
	private String hierarchyOption = "";
	private PackageOracle packageValue;
	private String privileges = "";
	private String privilegesWithGrantOption = "";
	private String privilegesWithHierarchyOption = "";
	private StoredProcedureOracle proc;
	private String publicValue = "";
	private RoleOracle role;
	private SequenceOracle sequence;
	private SnapshotOracle snapshot;
	private StructuredTypeProxyOracle structuredTypeOracle;
	private TableProxyOracle table;
	private UserOracle user;
	private TableViewProxyOracle view;

	public PermissionsOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public CollectionTypeProxyOracle getCollectionTypeOracle() {
		return collectionTypeOracle;
	}

	public void setCollectionTypeOracle(CollectionTypeProxyOracle collectionTypeOracle) {
		this.collectionTypeOracle = collectionTypeOracle;
	}

	/**
	 * There is no setter for this list, so adding to the returned list is the only way to record
	 * column entries.
	 */
	public List<String> getColumnEntries() {
		return columnEntries;
	}

	public String getColumnList() {
		return columnList;
	}

	/**
	 * Replaces the whole column text, unlike the privilege setters, which append.
	 */
	public void setColumnList(String columnList) {
		this.columnList = columnList;
	}

	/**
	 * Also replaces the whole text; calling it twice keeps only the second value.
	 */
	public void setColumnListWithGrantOption(String columnListWithGrantOption) {
		this.columnListWithGrantOption = columnListWithGrantOption;
	}

	public List<String> getColumnWithGrantOptionEntries() {
		return columnWithGrantOptionEntries;
	}

	public String getColumnWithGrantOptionList() {
		return columnListWithGrantOption;
	}

	public TableProxyOracle getColumnsTable() {
		return columnsTable;
	}

	public void setColumnsTable(TableProxyOracle columnsTable) {
		this.columnsTable = columnsTable;
	}

	public DirectoryOracle getDirectoryOracle() {
		return directoryOracle;
	}

	public void setDirectoryOracle(DirectoryOracle directoryOracle) {
		this.directoryOracle = directoryOracle;
	}

	public ExternalTableOracle getExternalTableOracle() {
		return externalTableOracle;
	}

	public void setExternalTableOracle(ExternalTableOracle externalTableOracle) {
		this.externalTableOracle = externalTableOracle;
	}

	public FunctionOracle getFunctionOracle() {
		return functionOracle;
	}

	public void setFunctionOracle(FunctionOracle functionOracle) {
		this.functionOracle = functionOracle;
	}

	public String getHierarchyOption() {
		return hierarchyOption;
	}

	public PackageOracle getPackage() {
		return packageValue;
	}

	public void setPackage(PackageOracle packageValue) {
		this.packageValue = packageValue;
	}

	public String getPrivileges() {
		return privileges;
	}

	/**
	 * Adds an item (one dictionary row's) to the list, separated by ", ".
	 */
	public void setPrivileges(String item) {
		// The field is reassigned with the combined text, so earlier items stay and the new item
		// follows them; calling once per dictionary row keeps the rows in order.
		this.privileges = addItem(privileges, item);
	}

	public String getPrivilegesWithGrantOption() {
		return privilegesWithGrantOption;
	}

	/**
	 * Adds an item (one dictionary row's) to the list, separated by ", ".
	 */
	public void setPrivilegesWithGrantOption(String item) {
		// Same append rule as setPrivileges, kept in a separate list, so a privilege given with
		// and without grant option appears in both strings.
		this.privilegesWithGrantOption = addItem(privilegesWithGrantOption, item);
	}

	public String getPrivilegesWithHierarchyOption() {
		return privilegesWithHierarchyOption;
	}

	/**
	 * Adds an item (one dictionary row's) to the list, separated by ", ".
	 */
	public void setPrivilegesWithHierarchyOption(String item) {
		this.privilegesWithHierarchyOption = addItem(privilegesWithHierarchyOption, item);
	}

	public StoredProcedureOracle getProc() {
		return proc;
	}

	public void setProc(StoredProcedureOracle proc) {
		this.proc = proc;
	}

	public String getPublic() {
		return publicValue;
	}

	public RoleOracle getRole() {
		return role;
	}

	public void setRole(RoleOracle role) {
		this.role = role;
	}

	public SequenceOracle getSequence() {
		return sequence;
	}

	public void setSequence(SequenceOracle sequence) {
		this.sequence = sequence;
	}

	public SnapshotOracle getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(SnapshotOracle snapshot) {
		this.snapshot = snapshot;
	}

	public StructuredTypeProxyOracle getStructuredTypeOracle() {
		return structuredTypeOracle;
	}

	public void setStructuredTypeOracle(StructuredTypeProxyOracle structuredTypeOracle) {
		this.structuredTypeOracle = structuredTypeOracle;
	}

	public TableProxyOracle getTable() {
		return table;
	}

	public void setTable(TableProxyOracle table) {
		this.table = table;
	}

	public UserOracle getUser() {
		return user;
	}

	public void setUser(UserOracle user) {
		this.user = user;
	}

	public TableViewProxyOracle getView() {
		return view;
	}

	public void setView(TableViewProxyOracle view) {
		this.view = view;
	}
}
