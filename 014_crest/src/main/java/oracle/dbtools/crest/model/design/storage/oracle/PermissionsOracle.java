package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The object privileges granted on a table or view in a storage design of the maker's database.
 */
public class PermissionsOracle extends AbstractStorageObjectOracle {

	public PermissionsOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private CollectionTypeProxyOracle collectionTypeOracle;
	public CollectionTypeProxyOracle getCollectionTypeOracle() {
		return collectionTypeOracle;
	}
	public void setCollectionTypeOracle(CollectionTypeProxyOracle collectionTypeOracle) {
		this.collectionTypeOracle = collectionTypeOracle;
	}

	private String columnEntries = "";
	public String getColumnEntries() {
		return columnEntries;
	}

	private String columnList = "";
	public String getColumnList() {
		return columnList;
	}
	public void setColumnList(String columnList) {
		this.columnList = columnList;
	}

	private String columnListWithGrantOption = "";
	public void setColumnListWithGrantOption(String columnListWithGrantOption) {
		this.columnListWithGrantOption = columnListWithGrantOption;
	}

	private String columnWithGrantOptionEntries = "";
	public String getColumnWithGrantOptionEntries() {
		return columnWithGrantOptionEntries;
	}

	private String columnWithGrantOptionList = "";
	public String getColumnWithGrantOptionList() {
		return columnWithGrantOptionList;
	}

	private TableProxyOracle columnsTable;
	public TableProxyOracle getColumnsTable() {
		return columnsTable;
	}
	public void setColumnsTable(TableProxyOracle columnsTable) {
		this.columnsTable = columnsTable;
	}

	private DirectoryOracle directoryOracle;
	public DirectoryOracle getDirectoryOracle() {
		return directoryOracle;
	}
	public void setDirectoryOracle(DirectoryOracle directoryOracle) {
		this.directoryOracle = directoryOracle;
	}

	private ExternalTableOracle externalTableOracle;
	public ExternalTableOracle getExternalTableOracle() {
		return externalTableOracle;
	}
	public void setExternalTableOracle(ExternalTableOracle externalTableOracle) {
		this.externalTableOracle = externalTableOracle;
	}

	private FunctionOracle functionOracle;
	public FunctionOracle getFunctionOracle() {
		return functionOracle;
	}
	public void setFunctionOracle(FunctionOracle functionOracle) {
		this.functionOracle = functionOracle;
	}

	private String hierarchyOption = "";
	public String getHierarchyOption() {
		return hierarchyOption;
	}

	private PackageOracle packageValue;
	public PackageOracle getPackage() {
		return packageValue;
	}
	public void setPackage(PackageOracle packageValue) {
		this.packageValue = packageValue;
	}

	private String privileges = "";
	public String getPrivileges() {
		return privileges;
	}
	public void setPrivileges(String privileges) {
		this.privileges = privileges;
	}

	private String privilegesWithGrantOption = "";
	public String getPrivilegesWithGrantOption() {
		return privilegesWithGrantOption;
	}
	public void setPrivilegesWithGrantOption(String privilegesWithGrantOption) {
		this.privilegesWithGrantOption = privilegesWithGrantOption;
	}

	private String privilegesWithHierarchyOption = "";
	public String getPrivilegesWithHierarchyOption() {
		return privilegesWithHierarchyOption;
	}
	public void setPrivilegesWithHierarchyOption(String privilegesWithHierarchyOption) {
		this.privilegesWithHierarchyOption = privilegesWithHierarchyOption;
	}

	private StoredProcedureOracle proc;
	public StoredProcedureOracle getProc() {
		return proc;
	}
	public void setProc(StoredProcedureOracle proc) {
		this.proc = proc;
	}

	private String publicValue = "";
	public String getPublic() {
		return publicValue;
	}

	private RoleOracle role;
	public RoleOracle getRole() {
		return role;
	}
	public void setRole(RoleOracle role) {
		this.role = role;
	}

	private SequenceOracle sequence;
	public SequenceOracle getSequence() {
		return sequence;
	}
	public void setSequence(SequenceOracle sequence) {
		this.sequence = sequence;
	}

	private SnapshotOracle snapshot;
	public SnapshotOracle getSnapshot() {
		return snapshot;
	}
	public void setSnapshot(SnapshotOracle snapshot) {
		this.snapshot = snapshot;
	}

	private StructuredTypeProxyOracle structuredTypeOracle;
	public StructuredTypeProxyOracle getStructuredTypeOracle() {
		return structuredTypeOracle;
	}
	public void setStructuredTypeOracle(StructuredTypeProxyOracle structuredTypeOracle) {
		this.structuredTypeOracle = structuredTypeOracle;
	}

	private TableProxyOracle table;
	public TableProxyOracle getTable() {
		return table;
	}
	public void setTable(TableProxyOracle table) {
		this.table = table;
	}

	private UserOracle user;
	public UserOracle getUser() {
		return user;
	}
	public void setUser(UserOracle user) {
		this.user = user;
	}

	private TableViewProxyOracle view;
	public TableViewProxyOracle getView() {
		return view;
	}
	public void setView(TableViewProxyOracle view) {
		this.view = view;
	}
}
