package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The storage of a column in the maker's database.
 */
public class ColumnProxyOracle extends ColumnProxy {

	public ColumnProxyOracle(Column object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public ColumnProxyOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	private String additionalNTS = "";
	public String getAdditionalNTS() {
		return additionalNTS;
	}

	private String allowAnySchema = "";
	public String getAllowAnySchema() {
		return allowAnySchema;
	}
	public void setAllowAnySchema(String allowAnySchema) {
		this.allowAnySchema = allowAnySchema;
	}

	private String allowNonSchema = "";
	public String getAllowNonSchema() {
		return allowNonSchema;
	}
	public void setAllowNonSchema(String allowNonSchema) {
		this.allowNonSchema = allowNonSchema;
	}

	private String autoIncrementDDL = "";
	public void setAutoIncrementDDL(String autoIncrementDDL) {
		this.autoIncrementDDL = autoIncrementDDL;
	}

	private UserOracle autoIncrementUser;
	public UserOracle getAutoIncrementUser() {
		return autoIncrementUser;
	}
	public void setAutoIncrementUser(UserOracle autoIncrementUser) {
		this.autoIncrementUser = autoIncrementUser;
	}

	private String cache = "";
	public String getCache() {
		return cache;
	}

	private int chunk = 0;
	public int getChunk() {
		return chunk;
	}

	private String columnExpression = "";
	public String getColumnExpression() {
		return columnExpression;
	}

	private boolean commentChanged = false;
	public boolean isCommentChanged() {
		return commentChanged;
	}

	private boolean commentInRDBMSChanged = false;
	public boolean isCommentInRDBMSChanged() {
		return commentInRDBMSChanged;
	}

	private String dDLTypeForAutoIncCol = "";
	public String getDDLTypeForAutoIncCol() {
		return dDLTypeForAutoIncCol;
	}

	private String dataType = "";
	public String getDataType() {
		return dataType;
	}

	private String defaultOnNull = "";
	public String getDefaultOnNull() {
		return defaultOnNull;
	}
	public void setDefaultOnNull(String defaultOnNull) {
		this.defaultOnNull = defaultOnNull;
	}

	private String defaultValue = "";
	public String getDefaultValue() {
		return defaultValue;
	}

	private String deferrable = "";
	public String getDeferrable() {
		return deferrable;
	}
	public void setDeferrable(String deferrable) {
		this.deferrable = deferrable;
	}

	private String elementType = "";
	public String getElementType() {
		return elementType;
	}

	private String enableValue = "";
	public String getEnable() {
		return enableValue;
	}
	public void setEnable(String enableValue) {
		this.enableValue = enableValue;
	}

	private String encrypt = "";
	public String getEncrypt() {
		return encrypt;
	}
	public void setEncrypt(String encrypt) {
		this.encrypt = encrypt;
	}

	private String encryptionAlgorithm = "";
	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}
	public void setEncryptionAlgorithm(String encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	private String exceptionsTable = "";
	public String getExceptionsTable() {
		return exceptionsTable;
	}

	private int freepools = 0;
	public int getFreepools() {
		return freepools;
	}

	private String initially = "";
	public String getInitially() {
		return initially;
	}
	public void setInitially(String initially) {
		this.initially = initially;
	}

	private String integrityAlgorithm = "";
	public String getIntegrityAlgorithm() {
		return integrityAlgorithm;
	}
	public void setIntegrityAlgorithm(String integrityAlgorithm) {
		this.integrityAlgorithm = integrityAlgorithm;
	}

	private String invisible = "";
	public String getInvisible() {
		return invisible;
	}
	public void setInvisible(String invisible) {
		this.invisible = invisible;
	}

	private String lobSegmentName = "";
	public String getLobSegmentName() {
		return lobSegmentName;
	}

	private String lobSegname = "";
	public String getLobSegname() {
		return lobSegname;
	}

	private String lobStorageType = "";
	public String getLobStorageType() {
		return lobStorageType;
	}

	private String logging = "";
	public String getLogging() {
		return logging;
	}

	private String nncDeferrable = "";
	public String getNncDeferrable() {
		return nncDeferrable;
	}
	public void setNncDeferrable(String nncDeferrable) {
		this.nncDeferrable = nncDeferrable;
	}

	private String nncEnable = "";
	public String getNncEnable() {
		return nncEnable;
	}
	public void setNncEnable(String nncEnable) {
		this.nncEnable = nncEnable;
	}

	private String nncInitially = "";
	public String getNncInitially() {
		return nncInitially;
	}
	public void setNncInitially(String nncInitially) {
		this.nncInitially = nncInitially;
	}

	private String nncName = "";
	public String getNncName() {
		return nncName;
	}

	private String nncValidate = "";
	public String getNncValidate() {
		return nncValidate;
	}
	public void setNncValidate(String nncValidate) {
		this.nncValidate = nncValidate;
	}

	private boolean notNullConstraintNameChanged = false;
	public boolean isNotNullConstraintNameChanged() {
		return notNullConstraintNameChanged;
	}

	private String ntReturn = "";
	public String getNtReturn() {
		return ntReturn;
	}

	private String ntStorageTable = "";
	public String getNtStorageTable() {
		return ntStorageTable;
	}

	private String oldVersions = "";
	public String getOldVersions() {
		return oldVersions;
	}

	private String pCTVersion = "";
	public String getPCTVersion() {
		return pCTVersion;
	}

	private String sCBufferPool = "";
	public String getSCBufferPool() {
		return sCBufferPool;
	}

	private String sCFreeLists = "";
	public String getSCFreeLists() {
		return sCFreeLists;
	}

	private String sCFreelistGroups = "";
	public String getSCFreelistGroups() {
		return sCFreelistGroups;
	}

	private int sCInitialExtent = 0;
	public int getSCInitialExtent() {
		return sCInitialExtent;
	}

	private String sCMaxExtents = "";
	public String getSCMaxExtents() {
		return sCMaxExtents;
	}

	private String sCMinExtents = "";
	public String getSCMinExtents() {
		return sCMinExtents;
	}

	private int sCNextExtent = 0;
	public int getSCNextExtent() {
		return sCNextExtent;
	}

	private String sCPctIncrease = "";
	public String getSCPctIncrease() {
		return sCPctIncrease;
	}

	private String storageInRow = "";
	public String getStorageInRow() {
		return storageInRow;
	}

	private String storeAs = "";
	public String getStoreAs() {
		return storeAs;
	}
	public void setStoreAs(String storeAs) {
		this.storeAs = storeAs;
	}

	private String subtitutable = "";
	public String getSubtitutable() {
		return subtitutable;
	}

	private TableProxyOracle tableProxy;
	public TableProxyOracle getTableProxy() {
		return tableProxy;
	}

	private TableSpaceOracle tablespace;
	public TableSpaceOracle getTablespace() {
		return tablespace;
	}

	private String useSalt = "";
	public String getUseSalt() {
		return useSalt;
	}
	public void setUseSalt(String useSalt) {
		this.useSalt = useSalt;
	}

	private String validate = "";
	public String getValidate() {
		return validate;
	}
	public void setValidate(String validate) {
		this.validate = validate;
	}

	private boolean virtual = false;
	public boolean isVirtual() {
		return virtual;
	}

	private String withRowId = "";
	public String getWithRowId() {
		return withRowId;
	}

	private String xmlSchemaElement = "";
	public String getXmlSchemaElement() {
		return xmlSchemaElement;
	}
	public void setXmlSchemaElement(String xmlSchemaElement) {
		this.xmlSchemaElement = xmlSchemaElement;
	}

	private String xmlSchemaUrl = "";
	public String getXmlSchemaUrl() {
		return xmlSchemaUrl;
	}
	public void setXmlSchemaUrl(String xmlSchemaUrl) {
		this.xmlSchemaUrl = xmlSchemaUrl;
	}
}
