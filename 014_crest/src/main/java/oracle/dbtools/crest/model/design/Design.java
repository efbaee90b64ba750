package oracle.dbtools.crest.model.design;

import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.datatype.MDDataTypeFactory;
import oracle.dbtools.crest.model.design.datatypes.DataTypesDesign;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RDBMSTypeSet;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.util.options.Settings;

/**
 * A design: its relational model (with its storage design), its data types model, its logical
 * data types and its settings. Every object made in it is known by its object ID.
 */
public class Design extends ModelIDObject {

	private static RDBMSTypeSet defaultRDBMSTypeSet;

	private final Settings settings = new Settings();
	private final LogicalDatatypeSet logicalDatatypeSet = new LogicalDatatypeSet();
	private final DataTypesDesign dataTypesDesign;
	private final RelationalDesign relationalDesign;
	private final Map<String, ModelIDObject> objects = new TreeMap<String, ModelIDObject>();
	private final Map<String, MDDataTypeFactory> factories = new TreeMap<String, MDDataTypeFactory>();

	public Design(String name) {
		setName(name);
		dataTypesDesign = new DataTypesDesign(this);
		relationalDesign = new RelationalDesign(this, "Relational_1");
		addStandardLogicalTypes();
	}

	/**
	 * The system's logical data types, each with its native type in the maker's database:
	 * the name, then its encoding (the native name and its parameters).
	 */
	private static final String[][] STANDARD_LOGICAL_TYPES = {
		{ "VARCHAR", "VARCHAR2 (size)" },
		{ "CHAR", "CHAR (size)" },
		{ "NUMERIC", "NUMBER (precision, scale)" },
		{ "INTEGER", "INTEGER" },
		{ "DATE", "DATE" },
		{ "TIMESTAMP", "TIMESTAMP" },
		{ "CLOB", "CLOB" },
		{ "BLOB", "BLOB" } };

	private void addStandardLogicalTypes() {
		for (String[] standard : STANDARD_LOGICAL_TYPES) {
			LogicalDatatype type = new LogicalDatatype(dataTypesDesign);
			type.setName(standard[0]);
			type.put(StorageDesignOraclev12c.RDBMS_TYPE.getName(), standard[1]);
			type.setOwnerDesignName(getSystemDesignName());
			logicalDatatypeSet.add(type);
		}
	}

	/**
	 * @return the database types that storage designs can be made for
	 */
	public static synchronized RDBMSTypeSet getDefaultRDBMSTypeSet() {
		if (defaultRDBMSTypeSet == null) {
			defaultRDBMSTypeSet = new RDBMSTypeSet();
			defaultRDBMSTypeSet.add(StorageDesignOraclev12c.RDBMS_TYPE);
		}
		return defaultRDBMSTypeSet;
	}

	public Settings getSettings() {
		return settings;
	}

	public LogicalDatatypeSet getLogicalDatatypeSet() {
		return logicalDatatypeSet;
	}

	public DataTypesDesign getDataTypesDesign() {
		return dataTypesDesign;
	}

	public RelationalDesign getRelationalDesign() {
		return relationalDesign;
	}

	/**
	 * Makes the object known by its ID, so that {@link #getDesignObject(String)} finds it.
	 */
	public void register(ModelIDObject object) {
		objects.put(object.getObjectID(), object);
	}

	/**
	 * @return the object of the design with that ID, null for none
	 */
	public ModelIDObject getDesignObject(String id) {
		return id == null ? null : objects.get(id);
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
		return factories.computeIfAbsent(rdbmsName, MDDataTypeFactory::new);
	}
}
