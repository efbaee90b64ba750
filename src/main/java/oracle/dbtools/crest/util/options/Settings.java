package oracle.dbtools.crest.util.options;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.crest.model.ClassificationType;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.util.options.format.DefaultFontAndColor;
import oracle.dbtools.crest.util.options.namingstandards.NamingStandardRule;

/**
 * The settings of a design: what an import from a database takes in, what the DDL holds, the
 * naming standard, the classification types, the diagrams' defaults, and named preferences.
 */
public class Settings {

	/**
	 * Import options: column details, partitions and triggers default on; secondary tables,
	 * spatial properties and the structured-type scan default off.
	 */
	private boolean importSecondaryTables;
	private boolean importSpatialProperties;
	private boolean importColumnDetails = true;
	private boolean importPartitions = true;
	private boolean importTriggers = true;
	private boolean scanForUsedStructuredTypes;
	private final Map<String, String> preferences = new HashMap<String, String>();

	/**
	 * DDL options: schema names and comments default on; default settings, storage, tablespace,
	 * logging, system names and inline column checks default off.
	 */
	private boolean includeSchemaInDDL = true;
	private boolean includeDefaultSettingsInDDL;
	private boolean includeStorageInDDL;
	private boolean includeTablespaceInDDL;
	private boolean includeLoggingInDDL;
	private boolean includeSystemNames;
	private boolean generateCommentsInRDBMS = true;
	private boolean generateInlineColumnCC;
	/**
	 * Every storage and block parameter flag from here through INITRANS defaults off.
	 */
	private boolean includeBufferPoolInDDL;
	private boolean includeFreeListsInDDL;
	private boolean includeFreeListGroupsInDDL;
	private boolean includeInitialExtentInDDL;
	private boolean includeNextExtentInDDL;
	private boolean includeMinExtentsInDDL;
	private boolean includeMaxExtentsInDDL;
	private boolean includePctIncreaseInDDL;
	private boolean includePctFreeInDDL;
	private boolean includePctUsedInDDL;
	private boolean includeInitransInDDL;
	/**
	 * Encryption, redaction and sensitive data protection default on.
	 */
	private boolean includeEncryptionInDDL = true;
	private boolean includeRedactionInDDL = true;
	private boolean includeTSDPInDDL = true;
	/**
	 * Triggers for arcs, non-transferable keys and type substitutions are generated by default.
	 */
	private boolean generateFKArcTriggers = true;
	private boolean generateFKNoneTransferableTriggers = true;
	private boolean generateTypeSubstTriggers = true;
	private boolean includePhysicalPropertiesInCompare;
	/**
	 * Import of comments, constraints, object types, tables and materialized views defaults on;
	 * renaming system names defaults off.
	 */
	private boolean importCommentsInRDBMS = true;
	private boolean importConstraints = true;
	private boolean importObjectTypes = true;
	private boolean importTables = true;
	private boolean importMViews = true;
	private boolean replaceSystemNamesDuringImport;
	/**
	 * On by default, so NOT NULL is written without a constraint name unless turned off.
	 */
	private boolean notNullShortForm = true;
	/**
	 * Table ORDERS and column ID would give ORDERS_ID_SEQ and ORDERS_ID_TRG.
	 */
	private String defaultOracleSequenceName = "{table}_{column}_SEQ"; //$NON-NLS-1$
	private String defaultOracleTriggerName = "{table}_{column}_TRG"; //$NON-NLS-1$

	/**
	 * Modeling defaults: no surrogate key, the first unique key not used, subtypes not drawn
	 * inside supertypes.
	 */
	private boolean defaultUseSurrogateKey;
	/**
	 * Kept as plain text; the setter takes any string, null included.
	 */
	private String defaultFKDeleteRule = "NO ACTION"; //$NON-NLS-1$
	private boolean useFirstUniqueForIdentifyingRelation;
	/**
	 * Zero by default; this class puts no bound on the value.
	 */
	private int notation;
	private boolean boxInBox;

	/**
	 * Final and owned by this object; the getters hand out the held objects themselves, so edits
	 * by callers change these settings.
	 */
	private final NamingStandardRule namingStandardRule = new NamingStandardRule();
	/**
	 * A LinkedHashMap, so the types keep the order they were put in, 1 to 6.
	 */
	private final Map<String, ClassificationType> classificationTypes = new LinkedHashMap<String, ClassificationType>();
	private final Map<String, DefaultFontAndColor> defaultFonts = new HashMap<String, DefaultFontAndColor>();

	public Settings() {
		// Fixed names, not translated; IDs are one-based strings, so Dimension is "1" and External
		// is "6".
		String[] names = { "Dimension", "Fact", "Logging", "Summary", "Temporary", "External" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		for (int i = 0; i < names.length; i++) {
			String id = String.valueOf(i + 1);
			classificationTypes.put(id, new ClassificationType(id, names[i]));
		}
	}

	public boolean isImportSecondaryTables() { return importSecondaryTables; }
	/**
	 * Setters only store the value; nothing here notifies anyone or checks other flags.
	 */
	public void setImportSecondaryTables(boolean value) { importSecondaryTables = value; }
	public boolean isImportSpatialProperties() { return importSpatialProperties; }
	public void setImportSpatialProperties(boolean value) { importSpatialProperties = value; }
	public boolean isImportColumnDetails() { return importColumnDetails; }
	public void setImportColumnDetails(boolean value) { importColumnDetails = value; }
	public boolean isImportPartitions() { return importPartitions; }
	public void setImportPartitions(boolean value) { importPartitions = value; }
	public boolean isImportTriggers() { return importTriggers; }
	public void setImportTriggers(boolean value) { importTriggers = value; }
	public boolean isScanForUsedStructuredTypes() { return scanForUsedStructuredTypes; }
	public void setScanForUsedStructuredTypes(boolean value) { scanForUsedStructuredTypes = value; }

	/** Whether DDL names objects with their schema. */
	public boolean isIncludeSchemaInDDL() { return includeSchemaInDDL; }
	public void setIncludeSchemaInDDL(boolean value) { includeSchemaInDDL = value; }
	/** Whether DDL writes storage clauses that hold the database's default values. */
	public boolean isIncludeDefaultSettingsInDDL() { return includeDefaultSettingsInDDL; }
	public void setIncludeDefaultSettingsInDDL(boolean value) { includeDefaultSettingsInDDL = value; }
	/** Whether DDL writes STORAGE clauses. */
	public boolean isIncludeStorageInDDL() { return includeStorageInDDL; }
	public void setIncludeStorageInDDL(boolean value) { includeStorageInDDL = value; }
	/** Whether DDL names tablespaces. */
	public boolean isIncludeTablespaceInDDL() { return includeTablespaceInDDL; }
	public void setIncludeTablespaceInDDL(boolean value) { includeTablespaceInDDL = value; }
	/** Whether DDL writes LOGGING clauses. */
	public boolean isIncludeLoggingInDDL() { return includeLoggingInDDL; }
	public void setIncludeLoggingInDDL(boolean value) { includeLoggingInDDL = value; }
	/** Whether DDL keeps names that the database made (SYS_...). */
	public boolean isIncludeSystemNames() { return includeSystemNames; }
	public void setIncludeSystemNames(boolean value) { includeSystemNames = value; }
	/** Whether DDL writes COMMENT ON statements. */
	public boolean isGenerateCommentsInRDBMS() { return generateCommentsInRDBMS; }
	public void setGenerateCommentsInRDBMS(boolean value) { generateCommentsInRDBMS = value; }
	/** Whether column check constraints are written inline with their column. */
	public boolean isGenerateInlineColumnCC() { return generateInlineColumnCC; }
	public void setGenerateInlineColumnCC(boolean value) { generateInlineColumnCC = value; }

	/** Whether STORAGE clauses name the buffer pool. */
	public boolean isIncludeBufferPoolInDDL() { return includeBufferPoolInDDL; }
	public void setIncludeBufferPoolInDDL(boolean value) { includeBufferPoolInDDL = value; }
	/** Whether STORAGE clauses give FREELISTS. */
	public boolean isIncludeFreeListsInDDL() { return includeFreeListsInDDL; }
	public void setIncludeFreeListsInDDL(boolean value) { includeFreeListsInDDL = value; }
	/** Whether STORAGE clauses give FREELIST GROUPS. */
	public boolean isIncludeFreeListGroupsInDDL() { return includeFreeListGroupsInDDL; }
	public void setIncludeFreeListGroupsInDDL(boolean value) { includeFreeListGroupsInDDL = value; }
	/** Whether STORAGE clauses give INITIAL. */
	public boolean isIncludeInitialExtentInDDL() { return includeInitialExtentInDDL; }
	public void setIncludeInitialExtentInDDL(boolean value) { includeInitialExtentInDDL = value; }
	/** Whether STORAGE clauses give NEXT. */
	public boolean isIncludeNextExtentInDDL() { return includeNextExtentInDDL; }
	public void setIncludeNextExtentInDDL(boolean value) { includeNextExtentInDDL = value; }
	/** Whether STORAGE clauses give MINEXTENTS. */
	public boolean isIncludeMinExtentsInDDL() { return includeMinExtentsInDDL; }
	public void setIncludeMinExtentsInDDL(boolean value) { includeMinExtentsInDDL = value; }
	/** Whether STORAGE clauses give MAXEXTENTS. */
	public boolean isIncludeMaxExtentsInDDL() { return includeMaxExtentsInDDL; }
	public void setIncludeMaxExtentsInDDL(boolean value) { includeMaxExtentsInDDL = value; }
	/** Whether STORAGE clauses give PCTINCREASE. */
	public boolean isIncludePctIncreaseInDDL() { return includePctIncreaseInDDL; }
	public void setIncludePctIncreaseInDDL(boolean value) { includePctIncreaseInDDL = value; }
	/** Whether DDL gives PCTFREE. */
	public boolean isIncludePctFreeInDDL() { return includePctFreeInDDL; }
	public void setIncludePctFreeInDDL(boolean value) { includePctFreeInDDL = value; }
	/** Whether DDL gives PCTUSED. */
	public boolean isIncludePctUsedInDDL() { return includePctUsedInDDL; }
	public void setIncludePctUsedInDDL(boolean value) { includePctUsedInDDL = value; }
	/** Whether DDL gives INITRANS. */
	public boolean isIncludeInitransInDDL() { return includeInitransInDDL; }
	public void setIncludeInitransInDDL(boolean value) { includeInitransInDDL = value; }
	/** Whether DDL writes the encryption of columns. */
	public boolean isIncludeEncryptionInDDL() { return includeEncryptionInDDL; }
	public void setIncludeEncryptionInDDL(boolean value) { includeEncryptionInDDL = value; }
	/** Whether DDL writes the redaction policies. */
	public boolean isIncludeRedactionInDDL() { return includeRedactionInDDL; }
	public void setIncludeRedactionInDDL(boolean value) { includeRedactionInDDL = value; }
	/** Whether DDL writes the sensitive data protection policies. */
	public boolean isIncludeTSDPInDDL() { return includeTSDPInDDL; }
	public void setIncludeTSDPInDDL(boolean value) { includeTSDPInDDL = value; }
	/** Whether DDL writes the triggers that keep the foreign keys of an arc exclusive. */
	public boolean isGenerateFKArcTriggers() { return generateFKArcTriggers; }
	public void setGenerateFKArcTriggers(boolean value) { generateFKArcTriggers = value; }
	/** Whether DDL writes the triggers that keep non-transferable foreign keys fixed. */
	public boolean isGenerateFKNoneTransferableTriggers() { return generateFKNoneTransferableTriggers; }
	public void setGenerateFKNoneTransferableTriggers(boolean value) { generateFKNoneTransferableTriggers = value; }
	/** Whether DDL writes the triggers of type substitutions. */
	public boolean isGenerateTypeSubstTriggers() { return generateTypeSubstTriggers; }
	public void setGenerateTypeSubstTriggers(boolean value) { generateTypeSubstTriggers = value; }
	/** Whether a compare takes storage properties in. */
	public boolean isIncludePhysicalPropertiesInCompare() { return includePhysicalPropertiesInCompare; }
	public void setIncludePhysicalPropertiesInCompare(boolean value) { includePhysicalPropertiesInCompare = value; }
	/** Whether an import keeps the comments of the database objects apart. */
	public boolean isImportCommentsInRDBMS() { return importCommentsInRDBMS; }
	public void setImportCommentsInRDBMS(boolean value) { importCommentsInRDBMS = value; }
	/** Whether an import takes constraints in. */
	public boolean isImportConstraints() { return importConstraints; }
	public void setImportConstraints(boolean value) { importConstraints = value; }
	/** Whether an import takes object types in. */
	public boolean isImportObjectTypes() { return importObjectTypes; }
	public void setImportObjectTypes(boolean value) { importObjectTypes = value; }
	/** Whether an import takes tables in. */
	public boolean isImportTables() { return importTables; }
	public void setImportTables(boolean value) { importTables = value; }
	/** Whether an import takes materialized views in. */
	public boolean isImportMViews() { return importMViews; }
	public void setImportMViews(boolean value) { importMViews = value; }
	/** Whether an import renames the objects that the database named (SYS_...). */
	public boolean isReplaceSystemNamesDuringImport() { return replaceSystemNamesDuringImport; }
	public void setReplaceSystemNamesDuringImport(boolean value) { replaceSystemNamesDuringImport = value; }
	/** Whether NOT NULL is written without a constraint name. */
	public boolean notNullShortFormGeneration() { return notNullShortForm; }
	/**
	 * The one flag whose accessor does not follow the is/set naming; the field is
	 * notNullShortForm.
	 */
	public void setNotNullShortFormGeneration(boolean value) { notNullShortForm = value; }
	/** The template of the name of an identity column's sequence. */
	public String getDefaultOracleSequenceName() { return defaultOracleSequenceName; }
	/**
	 * Any text is stored; the placeholders are not checked here.
	 */
	public void setDefaultOracleSequenceName(String value) { defaultOracleSequenceName = value; }
	/** The template of the name of an identity column's trigger. */
	public String getDefaultOracleTriggerName() { return defaultOracleTriggerName; }
	public void setDefaultOracleTriggerName(String value) { defaultOracleTriggerName = value; }

	/** Whether new relations use a surrogate key. */
	public boolean isDefaultUseSurrogateKey() { return defaultUseSurrogateKey; }
	public void setDefaultUseSurrogateKey(boolean value) { defaultUseSurrogateKey = value; }
	/** The delete rule of new foreign keys. */
	public String getDefaultFKDeleteRule() { return defaultFKDeleteRule; }
	public void setDefaultFKDeleteRule(String value) { defaultFKDeleteRule = value; }
	/** Whether an identifying relation takes the first unique key when the entity has no primary key. */
	public boolean isUseFirstUniqueForIdentifyingRelation() { return useFirstUniqueForIdentifyingRelation; }
	public void setUseFirstUniqueForIdentifyingRelation(boolean value) { useFirstUniqueForIdentifyingRelation = value; }
	/** The notation of the diagrams (a number). */
	public int getNotation() { return notation; }
	public void setNotation(int value) { notation = value; }
	/** Whether diagrams draw subtypes inside their supertypes. */
	public boolean isBoxInBox() { return boxInBox; }
	public void setBoxInBox(boolean value) { boxInBox = value; }

	/**
	 * @return the preference of that name, null when it is not set
	 */
	public String getPreference(String name) {
		return preferences.get(name);
	}

	public NamingStandardRule getNamingStandardRule() {
		return namingStandardRule;
	}

	/**
	 * @return the classification type with that ID, null for none
	 */
	public ClassificationType getClassificationTypeByID(String id) {
		// A null ID gives null without touching the map; an unknown ID also gives null.
		return id == null ? null : classificationTypes.get(id);
	}

	/**
	 * @return the name of the classification type with that ID, "" for none
	 */
	public String getClassificationTypeNameByID(String id) {
		ClassificationType type = getClassificationTypeByID(id);
		// A null or unknown ID gives an empty string rather than null.
		return type == null ? "" : type.getTypeName();
	}

	/**
	 * @return the default fonts and colors of that kind of diagram object, made on first use
	 */
	public DefaultFontAndColor getDefaultFCObject(String objectType) {
		// The first call for a kind makes and stores a DefaultFontAndColor for it; later calls
		// return that same object, so edits to it stay. The HashMap is not synchronized.
		return defaultFonts.computeIfAbsent(objectType, DefaultFontAndColor::new);
	}

	/**
	 * @return the data type of objects that have none: that of the design's default domain
	 */
	public Datatype getDefaultType(Design design) {
		// Nothing is cached: each call asks the design again, so a changed default domain shows at
		// once. A null design throws.
		return design.getDomainSet().getDefaultDomain().getDataType();
	}
}
