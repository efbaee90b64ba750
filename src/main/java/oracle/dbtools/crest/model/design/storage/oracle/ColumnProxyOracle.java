/*
 * Holds one relational column's storage settings for the maker's database: constraint states,
 * encryption, LOB, nested-table and XML Schema options, and storage-clause values. Most members
 * are plain fields with getters or setters. A few members (expression, data type, default value,
 * virtual flag, table proxy) read through getColumn() and fall back when no column is wrapped.
 * Setters here assign the value directly and fire no data-field change, unlike Trigger's setters.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The storage of a column in the maker's database.
 */
public class ColumnProxyOracle extends ColumnProxy {

	/**
	 * String settings start as empty strings, not null, so getters return "" until a setter stores
	 * another value; setters store whatever they are given, null included.
	 */
	private String additionalNTS = "";
	private String allowAnySchema = "";
	private String allowNonSchema = "";
	private String autoIncrementDDL = "";
	/**
	 * References to other storage objects (auto-increment user, exceptions table, tablespace)
	 * start null; of these only autoIncrementUser has a setter in this class.
	 */
	private UserOracle autoIncrementUser;
	private String cache = "";
	private int chunk = 0;
	/**
	 * Both flags start false, and only getters for them are declared here.
	 */
	private boolean commentChanged = false;
	private boolean commentInRDBMSChanged = false;
	private String dDLTypeForAutoIncCol = "";
	private String defaultOnNull = "";
	private String defaultValue = "";
	private String elementType = "";
	private String encrypt = "";
	private String encryptionAlgorithm = "";
	private TableProxyOracle exceptionsTable;
	private int freepools = 0;
	private String initially = "";
	private String integrityAlgorithm = "";
	private String invisible = "";
	private String lobSegmentName = "";
	private String lobSegname = "";
	private String lobStorageType = "";
	private String logging = "";
	private String nncInitially = "";
	private String nncName = "";
	private boolean notNullConstraintNameChanged = false;
	private String ntReturn = "";
	private String ntStorageTable = "";
	private String oldVersions = "";
	private String pCTVersion = "";
	private String sCBufferPool = "";
	private String sCFreeLists = "";
	/**
	 * Has no initializer, so Java gives it 0, the same start as the explicitly zeroed ints chunk,
	 * freepools, sCInitialExtent and sCNextExtent.
	 */
	private int sCFreelistGroups;
	private int sCInitialExtent = 0;
	private String sCMaxExtents = "";
	private String sCMinExtents = "";
	private int sCNextExtent = 0;
	private String sCPctIncrease = "";
	private String storageInRow = "";
	private String storeAs = "";
	private String subtitutable = "";
	private TableSpaceOracle tablespace;
	private String useSalt = "";
	private String withRowId = "";
	private String xmlSchemaElement = "";
	private String xmlSchemaUrl = "";

	public ColumnProxyOracle(Column object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	/**
	 * Builds the proxy from a design, an ID and a long name rather than a Column; the read-through
	 * getters below return their fallbacks whenever getColumn() gives null.
	 */
	public ColumnProxyOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	public String getAdditionalNTS() {
		return additionalNTS;
	}

	public String getAllowAnySchema() {
		return allowAnySchema;
	}

	public void setAllowAnySchema(String allowAnySchema) {
		this.allowAnySchema = allowAnySchema;
	}

	public String getAllowNonSchema() {
		return allowNonSchema;
	}

	public void setAllowNonSchema(String allowNonSchema) {
		this.allowNonSchema = allowNonSchema;
	}

	public void setAutoIncrementDDL(String autoIncrementDDL) {
		this.autoIncrementDDL = autoIncrementDDL;
	}

	public UserOracle getAutoIncrementUser() {
		return autoIncrementUser;
	}

	public void setAutoIncrementUser(UserOracle autoIncrementUser) {
		this.autoIncrementUser = autoIncrementUser;
	}

	public String getCache() {
		return cache;
	}

	public int getChunk() {
		return chunk;
	}

	/**
	 * @return the expression of a virtual column: the column's formula
	 */
	public String getColumnExpression() {
		// Never returns null: it gives "" when there is no column or the column has no formula, so
		// callers can use the result as text without a null check.
		return getColumn() == null || getColumn().getFormulaDesc() == null ? "" : getColumn().getFormulaDesc(); //$NON-NLS-1$
	}

	public boolean isCommentChanged() {
		return commentChanged;
	}

	public boolean isCommentInRDBMSChanged() {
		return commentInRDBMSChanged;
	}

	public String getDDLTypeForAutoIncCol() {
		return dDLTypeForAutoIncCol;
	}

	/**
	 * @return the data type of the column
	 */
	public Datatype getDataType() {
		// Returns null when no column is wrapped; this class keeps no storage-level override of
		// the data type.
		return getColumn() == null ? null : getColumn().getDataType();
	}

	public String getDefaultOnNull() {
		return defaultOnNull;
	}

	public void setDefaultOnNull(String defaultOnNull) {
		this.defaultOnNull = defaultOnNull;
	}

	/**
	 * @return the column's default in this storage design, else the column's own
	 */
	public String getDefaultValue() {
		// The storage-level value wins unless it is empty. For example, field "" with column
		// default "0" gives "0"; field "1" gives "1" whatever the column says; field "" with a
		// null column default gives "". An empty field therefore cannot override a column default.
		if (defaultValue.isEmpty() && getColumn() != null && getColumn().getDefaultValue() != null) {
			return getColumn().getDefaultValue();
		}
		return defaultValue;
	}

	/**
	 * Deferrable starts as "NO" and enable and validate as "YES", matching ConstantsOracle.NO and
	 * YES; these fields sit beside their accessors but still initialize before the constructor
	 * body runs.
	 */
	private String deferrable = "NO"; //$NON-NLS-1$
	public String getDeferrable() {
		return deferrable;
	}

	public void setDeferrable(String deferrable) {
		this.deferrable = deferrable;
	}

	public String getElementType() {
		return elementType;
	}

	private String enableValue = "YES"; //$NON-NLS-1$
	public String getEnable() {
		return enableValue;
	}

	public void setEnable(String enableValue) {
		this.enableValue = enableValue;
	}

	public String getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(String encrypt) {
		this.encrypt = encrypt;
	}

	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(String encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public TableProxyOracle getExceptionsTable() {
		return exceptionsTable;
	}

	public int getFreepools() {
		return freepools;
	}

	public String getInitially() {
		return initially;
	}

	public void setInitially(String initially) {
		this.initially = initially;
	}

	public String getIntegrityAlgorithm() {
		return integrityAlgorithm;
	}

	public void setIntegrityAlgorithm(String integrityAlgorithm) {
		this.integrityAlgorithm = integrityAlgorithm;
	}

	public String getInvisible() {
		return invisible;
	}

	public void setInvisible(String invisible) {
		this.invisible = invisible;
	}

	public String getLobSegmentName() {
		return lobSegmentName;
	}

	public String getLobSegname() {
		return lobSegname;
	}

	public String getLobStorageType() {
		return lobStorageType;
	}

	public String getLogging() {
		return logging;
	}

	/**
	 * A second, separate set of deferrable/enable/validate/initially values under the nnc prefix,
	 * with the same "NO"/"YES" defaults as the unprefixed set; changing one set leaves the other
	 * unchanged.
	 */
	private String nncDeferrable = "NO"; //$NON-NLS-1$
	public String getNncDeferrable() {
		return nncDeferrable;
	}

	public void setNncDeferrable(String nncDeferrable) {
		this.nncDeferrable = nncDeferrable;
	}

	private String nncEnable = "YES"; //$NON-NLS-1$
	public String getNncEnable() {
		return nncEnable;
	}

	public void setNncEnable(String nncEnable) {
		this.nncEnable = nncEnable;
	}

	public String getNncInitially() {
		return nncInitially;
	}

	public void setNncInitially(String nncInitially) {
		this.nncInitially = nncInitially;
	}

	public String getNncName() {
		return nncName;
	}

	private String nncValidate = "YES"; //$NON-NLS-1$
	public String getNncValidate() {
		return nncValidate;
	}

	public void setNncValidate(String nncValidate) {
		this.nncValidate = nncValidate;
	}

	public boolean isNotNullConstraintNameChanged() {
		return notNullConstraintNameChanged;
	}

	public String getNtReturn() {
		return ntReturn;
	}

	public String getNtStorageTable() {
		return ntStorageTable;
	}

	public String getOldVersions() {
		return oldVersions;
	}

	public String getPCTVersion() {
		return pCTVersion;
	}

	public String getSCBufferPool() {
		return sCBufferPool;
	}

	public String getSCFreeLists() {
		return sCFreeLists;
	}

	public int getSCFreelistGroups() {
		return sCFreelistGroups;
	}

	public int getSCInitialExtent() {
		return sCInitialExtent;
	}

	public String getSCMaxExtents() {
		return sCMaxExtents;
	}

	public String getSCMinExtents() {
		return sCMinExtents;
	}

	public int getSCNextExtent() {
		return sCNextExtent;
	}

	public String getSCPctIncrease() {
		return sCPctIncrease;
	}

	public String getStorageInRow() {
		return storageInRow;
	}

	public String getStoreAs() {
		return storeAs;
	}

	public void setStoreAs(String storeAs) {
		this.storeAs = storeAs;
	}

	public String getSubtitutable() {
		return subtitutable;
	}

	public TableSpaceOracle getTablespace() {
		return tablespace;
	}

	public String getUseSalt() {
		return useSalt;
	}

	public void setUseSalt(String useSalt) {
		this.useSalt = useSalt;
	}

	private String validate = "YES"; //$NON-NLS-1$
	public String getValidate() {
		return validate;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}

	/**
	 * @return whether the column is virtual: computed from its formula
	 */
	public boolean isVirtual() {
		// Returns false when no column is wrapped; otherwise a column counts as virtual exactly
		// when it is computed.
		return getColumn() != null && getColumn().isComputed();
	}

	public String getWithRowId() {
		return withRowId;
	}

	public String getXmlSchemaElement() {
		return xmlSchemaElement;
	}

	public void setXmlSchemaElement(String xmlSchemaElement) {
		this.xmlSchemaElement = xmlSchemaElement;
	}

	public String getXmlSchemaUrl() {
		return xmlSchemaUrl;
	}

	public void setXmlSchemaUrl(String xmlSchemaUrl) {
		this.xmlSchemaUrl = xmlSchemaUrl;
	}

	/**
	 * @return the proxy of the column's table: the one that took the column, else the design's
	 *         proxy of the table
	 */
	public TableProxyOracle getTableProxy() {
		// The first choice is the proxy from getTableProxyR(), used only when it is a
		// TableProxyOracle; any other kind falls through to the lookup below instead of being
		// returned.
		if (getTableProxyR() instanceof TableProxyOracle) {
			return (TableProxyOracle) getTableProxyR();
		}
		// The fallback looks up the storage object registered under the column's table object ID;
		// with no column or no table the lookup is skipped and proxy stays null.
		Object proxy = getColumn() == null || getColumn().getTable() == null ? null
				: getStorageDesign().getStorageObject(getColumn().getTable().getObjectID());
		// The lookup result is returned only when it is a TableProxyOracle, so a missing entry or
		// another storage type also yields null.
		return proxy instanceof TableProxyOracle ? (TableProxyOracle) proxy : null;
	}
}
