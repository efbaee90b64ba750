package oracle.dbtools.crest.model.design;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.MaskTemplateSet;
import oracle.dbtools.crest.model.SensitiveTypeSet;
import oracle.dbtools.crest.model.TSDPPolicySet;
import oracle.dbtools.crest.model.TSDPSubPolicySet;
import oracle.dbtools.crest.model.datatype.MDDataTypeFactory;
import oracle.dbtools.crest.model.design.datatypes.DataTypesDesign;
import oracle.dbtools.crest.model.design.logical.LogicalDesign;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.RDBMSSiteSet;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.RDBMSTypeSet;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.model.design.storage.oracle.v12cr2.StorageDesignOraclev12cR2;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.util.options.Settings;

/**
 * A design: its logical model, its relational model (with its storage design), its data types
 * model, its logical data types, domains and sensitive types, and its settings. Every object made
 * in it is known by its object ID.
 */
public class Design extends ModelIDObject {

	/**
	 * Built once on first use and shared by every design.
	 */
	private static RDBMSTypeSet defaultRDBMSTypeSet;

	private final Settings settings = new Settings();
	private final LogicalDatatypeSet logicalDatatypeSet = new LogicalDatatypeSet();
	private final DataTypesDesign dataTypesDesign;
	private final LogicalDesign logicalDesign;
	private final RelationalDesign relationalDesign;
	private final DomainSet domainSet;
	private final SensitiveTypeSet sensitiveTypeSet = new SensitiveTypeSet();
	private final TSDPPolicySet tsdpPolicySet = new TSDPPolicySet();
	private final TSDPSubPolicySet tsdpSubPolicySet = new TSDPSubPolicySet();
	private final MaskTemplateSet maskTemplateSet = new MaskTemplateSet();
	private final RDBMSSiteSet rdbmsSiteSet = new RDBMSSiteSet(this);
	private final Map<String, ModelIDObject> objects = new TreeMap<String, ModelIDObject>();
	private final Map<String, MDDataTypeFactory> factories = new TreeMap<String, MDDataTypeFactory>();
	private boolean loading;
	private boolean importing;
	private boolean dirty;
	private String storagePath = ""; //$NON-NLS-1$
	private boolean propagatePKChanges = true;
	private boolean newDesign = true;
	private String unloadDirectory = ""; //$NON-NLS-1$

	/**
	 * Order matters: the logical types need dataTypesDesign, and the domain set needs
	 * logicalDesign; both fields are final and are read while construction is still running.
	 */
	public Design(String name) {
		setName(name);
		sensitiveTypeSet.setDesign(this);
		tsdpPolicySet.setDesign(this);
		tsdpSubPolicySet.setDesign(this);
		maskTemplateSet.setDesign(this);
		dataTypesDesign = new DataTypesDesign(this);
		addStandardLogicalTypes();
		logicalDesign = new LogicalDesign(this);
		domainSet = new DomainSet(logicalDesign);
		relationalDesign = new RelationalDesign(this, "Relational_1");
	}

	/**
	 * The system's logical data types, each with its native type in the maker's database:
	 * the name, then its encoding (the native name and its parameters). Each has the ID LOGDT_
	 * followed by its name in upper case, which a design's files refer to.
	 */
	private static final String[][] STANDARD_LOGICAL_TYPES = {
		{ "VARCHAR", "VARCHAR2 (size)" },
		{ "CHAR", "CHAR (size)" },
		{ "NUMERIC", "NUMBER (precision, scale)" },
		{ "INTEGER", "INTEGER" },
		{ "DATE", "DATE" },
		{ "TIMESTAMP", "TIMESTAMP" },
		{ "CLOB", "CLOB" },
		{ "BLOB", "BLOB" },
		{ "unknown", "UNKNOWN" } };

	/**
	 * An ID is formed like "unknown" to "LOGDT_UNKNOWN". Locale.ROOT keeps the upper-casing the
	 * same under any default locale. Every default database type gets the same native encoding.
	 */
	private void addStandardLogicalTypes() {
		for (String[] standard : STANDARD_LOGICAL_TYPES) {
			LogicalDatatype type = new LogicalDatatype(dataTypesDesign);
			type.setName(standard[0]);
			type.setObjectID("LOGDT_" + standard[0].toUpperCase(Locale.ROOT)); //$NON-NLS-1$
			for (RDBMSType rdbmsType : getDefaultRDBMSTypeSet().toTypeArray()) {
				type.put(rdbmsType.getName(), standard[1]);
			}
			type.setOwnerDesignName(getSystemDesignName());
			logicalDatatypeSet.add(type);
		}
	}

	/**
	 * @return the database types that storage designs can be made for
	 */
	public static synchronized RDBMSTypeSet getDefaultRDBMSTypeSet() {
		// The method is synchronized, so only one set is ever built, even when the first callers
		// run at once.
		if (defaultRDBMSTypeSet == null) {
			defaultRDBMSTypeSet = new RDBMSTypeSet();
			defaultRDBMSTypeSet.add(StorageDesignOraclev9i.RDBMS_TYPE);
			defaultRDBMSTypeSet.add(StorageDesignOraclev10g.RDBMS_TYPE);
			defaultRDBMSTypeSet.add(StorageDesignOraclev11g.RDBMS_TYPE);
			defaultRDBMSTypeSet.add(StorageDesignOraclev12c.RDBMS_TYPE);
			defaultRDBMSTypeSet.add(StorageDesignOraclev12cR2.RDBMS_TYPE);
		}
		return defaultRDBMSTypeSet;
	}

	/**
	 * @return this design: a design is the design of itself
	 */
	@Override
	public Design getDesign() {
		return this;
	}

	public Settings getSettings() {
		return settings;
	}

	/**
	 * @return the settings kept with the design (naming standard, classification types, default
	 *         fonts); the design's settings
	 */
	public Settings getDesignLevelSettings() {
		return settings;
	}

	public LogicalDatatypeSet getLogicalDatatypeSet() {
		return logicalDatatypeSet;
	}

	public DataTypesDesign getDataTypesDesign() {
		return dataTypesDesign;
	}

	public LogicalDesign getLogicalDesign() {
		return logicalDesign;
	}

	public RelationalDesign getRelationalDesign() {
		return relationalDesign;
	}

	public DomainSet getDomainSet() {
		return domainSet;
	}

	public SensitiveTypeSet getSensitiveTypeSet() {
		return sensitiveTypeSet;
	}

	public TSDPPolicySet getTSDPPolicySet() {
		return tsdpPolicySet;
	}

	public TSDPSubPolicySet getTSDPSubPolicySet() {
		return tsdpSubPolicySet;
	}

	public MaskTemplateSet getMaskTemplateSet() {
		return maskTemplateSet;
	}

	/**
	 * @return the database sites that the design's storage designs are made for
	 */
	public RDBMSSiteSet getRDBMSSiteSet() {
		return rdbmsSiteSet;
	}

	/**
	 * @return the storage design of the relational model for the site
	 */
	public StorageDesign getStorageDesign(RDBMSSite site) {
		return relationalDesign.getStorageDesign();
	}

	/**
	 * @return the storage design for the site of the relational model that the object belongs to
	 *         (the design's relational model for other objects)
	 */
	public StorageDesign getStorageDesign(RDBMSSite site, DesignObject object) {
		// A null object, or one outside a relational model, falls back to the design's relational
		// model.
		if (object != null && object.getDesignPart() instanceof RelationalDesign) {
			return ((RelationalDesign) object.getDesignPart()).getStorageDesign();
		}
		return getStorageDesign(site);
	}

	/**
	 * Makes the object known by its ID, so that {@link #getDesignObject(String)} finds it.
	 */
	public void register(ModelIDObject object) {
		// The TreeMap rejects a null ID with a NullPointerException. A second object with the same
		// ID replaces the first.
		objects.put(object.getObjectID(), object);
	}

	public void addDesignObject(ModelIDObject object) {
		register(object);
	}

	public void removeDesignObject(ModelIDObject object) {
		// Removal is by the object's current ID, so the entry is dropped only while that ID is
		// unchanged.
		objects.remove(object.getObjectID());
	}

	/**
	 * @return the design object with that ID, null for none
	 */
	public DesignObject getDesignObject(String id) {
		// A null ID is answered here because the TreeMap would throw on it. ID objects that are
		// not design objects also give null.
		ModelIDObject object = id == null ? null : objects.get(id);
		return object instanceof DesignObject ? (DesignObject) object : null;
	}

	/**
	 * @return the name of the design that owns the system's own objects (the standard logical
	 *         data types)
	 */
	public static String getSystemDesignName() {
		return "system";
	}

	/**
	 * @return the factory of the native data types of the database type of that name
	 */
	public MDDataTypeFactory getDTFactoryInstance(String rdbmsName) {
		// One factory per database type name is made on first request and reused after that; a
		// null name throws.
		return factories.computeIfAbsent(rdbmsName, MDDataTypeFactory::new);
	}

	/**
	 * @return whether the design is being read from its files
	 */
	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * @return whether objects are being imported into the design from a database
	 */
	public boolean isImporting() {
		return importing;
	}

	public void setImporting(boolean importing) {
		this.importing = importing;
	}

	/**
	 * @return whether a change of a primary key reaches the foreign keys that refer to it
	 */
	public boolean isPropagatePKChahges() {
		return propagatePKChanges;
	}

	public void setPropagatePKChanges(boolean propagate) {
		propagatePKChanges = propagate;
	}

	/**
	 * @return whether the design was made here rather than read from files
	 */
	public boolean isNewDesign() {
		return newDesign;
	}

	public void setNewDesign(boolean newDesign) {
		this.newDesign = newDesign;
	}

	/**
	 * @return the folder that the data of tables is unloaded to when a changed table is made
	 *         anew, "" for none
	 */
	public String getUnloadDirectory() {
		return unloadDirectory;
	}

	public void setUnloadDirectory(String unloadDirectory) {
		// A null directory is stored as "", so this getter never returns null.
		this.unloadDirectory = unloadDirectory == null ? "" : unloadDirectory;
	}

	/** The mask of dates in unloaded data. */
	public String getEngDateFormat() {
		return "YYYY-MM-DD HH24:MI:SS"; //$NON-NLS-1$
	}

	/** The mask of timestamps in unloaded data. */
	public String getEngTimestampFormat() {
		return "YYYY-MM-DD HH24:MI:SS.FF"; //$NON-NLS-1$
	}

	/** The mask of timestamps with time zone in unloaded data. */
	public String getEngTimestampWTZFormat() {
		return "YYYY-MM-DD HH24:MI:SS.FF TZR"; //$NON-NLS-1$
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * @return the folder the design is saved in
	 */
	public String getStoragePath() {
		return storagePath;
	}

	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}

	/**
	 * @return the folder of the system's types (the default domains)
	 */
	public String getDefaultSystemTypesPath() {
		// For example, the path "/m" gives "/m/types", with the platform's separator.
		return new File(storagePath, "types").getPath(); //$NON-NLS-1$
	}
}
