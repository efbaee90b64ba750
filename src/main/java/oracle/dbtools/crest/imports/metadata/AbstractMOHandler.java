package oracle.dbtools.crest.imports.metadata;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.util.logging.ImportLogger;

/**
 * Imports the database objects of one kind into a design: lists them (extract) and makes their
 * model objects from those selected (generate). The objects it made are its handled objects.
 */
public abstract class AbstractMOHandler {

	/** The property of an imported model object that holds its owner in the database. */
	public static final String SOURCE_OWNER = "source.owner";

	/** The property of an imported model object that holds its name in the database. */
	public static final String SOURCE_NAME = "source.name";

	/**
	 * The design getters all go through this handler, so it must be non-null before any of them is
	 * called.
	 */
	protected final AbstractDBMExtractionHandler dbmeHandler;

	/**
	 * Filled by addToHandledObjects during generate and emptied only by reset, so it holds the
	 * objects of one import run.
	 */
	protected final List<DBObject> handledObjects = new ArrayList<DBObject>();

	/**
	 * Starts true; a caller turns it off for a database that does not answer information_schema
	 * queries.
	 */
	private boolean supportInformation_Schema = true;

	public AbstractMOHandler(AbstractDBMExtractionHandler dbmeHandler) {
		this.dbmeHandler = dbmeHandler;
	}

	/**
	 * @return the kind of object handled, as {@link DBObject#getType()} names it
	 */
	public abstract String getType();

	/**
	 * Makes the model objects of the selected objects of this handler's kind.
	 */
	public abstract void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws Exception;

	/**
	 * @return the objects of this kind in the selected schemas ({@link DBObject}s); none for a kind
	 *         that is imported with others (foreign keys with their tables)
	 */
	public List extract(Connection sqlConnection, List schemas) throws Exception {
		// This default lists nothing, so a subclass that does not override it offers no objects of
		// its kind.
		return new ArrayList();
	}

	/**
	 * @return whether the objects of this kind are listed for selection
	 */
	public boolean showObjects() {
		return true;
	}

	/**
	 * Forgets the objects of an earlier run.
	 */
	public void reset() {
		handledObjects.clear();
	}

	public void preGenerateProcessing(Connection sqlConnection, List<DBObject> selectedObjects) {
	}

	public void postGenerateProcessing(Connection sqlConnection) {
	}

	public AbstractDBMExtractionHandler getDbmeHandler() {
		return dbmeHandler;
	}

	public Design getDesign() {
		return dbmeHandler.getDesign();
	}

	public RelationalDesign getRelationalDesign() {
		return getDesign().getRelationalDesign();
	}

	public StorageDesign getStorageDesign() {
		return getDesign().getRelationalDesign().getStorageDesign();
	}

	/**
	 * @return whether the database answers queries of {@code information_schema}
	 */
	public boolean isSupportInformation_Schema() {
		return supportInformation_Schema;
	}

	public void setSupportInformation_Schema(boolean support) {
		supportInformation_Schema = support;
	}

	/**
	 * @return the number of selected objects of this handler's kind
	 */
	public int getCountOfObjectsToProcess(List selectedObjects) {
		int count = 0;
		for (Object object : selectedObjects) {
			// Entries that are not DBObjects are skipped, and the type is compared ignoring case.
			// For example, objects typed "TABLE", "TABLE" and "table" count 3 for a handler whose
			// type is "Table". An object with a null type is never counted.
			if (object instanceof DBObject && getType().equalsIgnoreCase(((DBObject) object).getType())) {
				count++;
			}
		}
		return count;
	}

	public void addToHandledObjects(DBObject object) {
		handledObjects.add(object);
	}

	public List<DBObject> getHandledObjects() {
		return handledObjects;
	}

	/**
	 * Takes the handled objects out of the selected ones, so that no later handler makes them
	 * again; the handler keeps them for its post-processing (postGenerateProcessing).
	 */
	public void clearHandledObjects(List selectedObjects) {
		// DBObject keeps Object's equals, so only these very instances are removed, not other
		// objects with the same schema and name.
		selectedObjects.removeAll(handledObjects);
	}

	/**
	 * @return the number of objects made since the last reset
	 */
	public int getCountOfProcessedObjedcts() {
		return handledObjects.size();
	}

	/**
	 * Ties the model object to the database object it was made from: the database object keeps it
	 * as its table, the model object keeps the schema.
	 */
	protected void stampModelObject(ModelIDObject object, DBObject dbObject) {
		dbObject.setTable(object);
		// The schema is stored both as "schema" and, by the next call, as SOURCE_OWNER.
		object.setProperty("schema", dbObject.getSchema());
		stampModelObject(object, dbObject.getSchema(), dbObject.getName());
	}

	/**
	 * Records where in the database the model object came from: its owner (a schema or a table)
	 * and its name.
	 */
	protected void stampModelObject(ModelIDObject object, String owner, String name) {
		object.setProperty(SOURCE_OWNER, owner);
		object.setProperty(SOURCE_NAME, name);
	}

	/**
	 * @return the condition on the column of object names that the import's name filter makes for
	 *         the maker's database, or null to list every object: this program sets no name filter
	 */
	protected String getFilterConditionOracle(String column) {
		return null;
	}

	/**
	 * Records where in the database the model object came from: the object that owns it there (a
	 * table or view) and its name.
	 */
	protected void stampModelObject(ModelIDObject object, ModelIDObject owner, String name) {
		// A null owner is stored as a null owner property rather than failing.
		stampModelObject(object, owner == null ? null : owner.getName(), name);
	}

	/**
	 * @return the value of the result set's column of that name, null when the result set has no
	 *         such column
	 */
	protected String getColumn(ResultSet rs, String name) throws SQLException {
		try {
			// findColumn throws for an unknown label, which lets a missing column be told apart
			// without reading it. An error from getString itself still propagates.
			rs.findColumn(name);
		} catch (SQLException e) {
			return null;
		}
		return rs.getString(name);
	}

	/**
	 * @return the standard name of a JDBC type code ({@link Types}), null for a code without one
	 */
	protected String getSQLDataType(short type) {
		// The short code is widened for the switch. Codes outside these cases, such as
		// Types.OTHER, give null, and the caller has to handle that.
		switch (type) {
		case Types.CHAR: return "CHAR";
		case Types.VARCHAR: return "VARCHAR";
		case Types.LONGVARCHAR: return "LONGVARCHAR";
		case Types.NCHAR: return "NCHAR";
		case Types.NVARCHAR: return "NVARCHAR";
		case Types.NUMERIC: return "NUMERIC";
		case Types.DECIMAL: return "DECIMAL";
		case Types.INTEGER: return "INTEGER";
		case Types.SMALLINT: return "SMALLINT";
		case Types.TINYINT: return "TINYINT";
		case Types.BIGINT: return "BIGINT";
		case Types.REAL: return "REAL";
		case Types.FLOAT: return "FLOAT";
		case Types.DOUBLE: return "DOUBLE";
		case Types.DATE: return "DATE";
		case Types.TIME: return "TIME";
		case Types.TIMESTAMP: return "TIMESTAMP";
		case Types.TIMESTAMP_WITH_TIMEZONE: return "TIMESTAMP WITH TIME ZONE";
		case Types.CLOB: return "CLOB";
		case Types.NCLOB: return "NCLOB";
		case Types.BLOB: return "BLOB";
		case Types.BINARY: return "BINARY";
		case Types.VARBINARY: return "VARBINARY";
		case Types.BOOLEAN: return "BOOLEAN";
		default: return null;
		}
	}
}
