/*
 * Imports table definitions from a JDBC source into the relational design model. extract lists the
 * tables of each selected schema through DatabaseMetaData as DBObject entries carrying schema,
 * name and remarks, and generate turns each entry of type TABLE into a model Table. For Hive or
 * Impala sources, generate runs "describe formatted" and parses its rows into columns, partition
 * columns, complex data types and table properties; with a 12c storage design it also fills
 * external-table storage details. For other sources, columns, primary keys, indexes and check
 * constraints come from the metadata calls and information_schema. Prepared check-constraint
 * statements are cached in fields across tables and closed when generate ends, and relDT holds the
 * synced model's data types so rebuilt complex types keep their names there.
 */
package oracle.dbtools.crest.imports.metadata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import oracle.dbtools.crest.imports.MappingDatatypeNameLogicalDataType;
import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.datatype.MDDataType;
import oracle.dbtools.crest.model.datatype.MDImplicitSized;
import oracle.dbtools.crest.model.datatype.MDPackedSized;
import oracle.dbtools.crest.model.datatype.NativeDBType;
import oracle.dbtools.crest.model.datatype.StandardDatatypeNames;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.DTReference;
import oracle.dbtools.crest.model.design.datatypes.DataTypesDesign;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.DirectoryOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.common.util.Closeables;

/**
 * Handler for objects of type TABLE; extract must run first, since generate only consumes the
 * DBObjects it produced or ones shaped the same way.
 */
public class MOHTable extends AbstractMOHandler
{
    /**
     * generate handles only DBObjects whose type equals this value, ignoring case; extract stamps
     * it on every table it lists.
     */
    public static final String OBJECT_TYPE = "TABLE";

    /**
     * A column of a table.
     */
    protected static final String COL_OBJECT_TYPE = "COLUMN";
    protected static final String SYSTEM_TABLE = "SYSTEM TABLE";
    /**
     * Appended to a mandatory column's name so that a check clause that only restates nullability,
     * such as "ID IS NOT NULL", is recognised and not imported as a check constraint.
     */
    private final String NOT_NULL_PATTERN = " IS NOT NULL";
    
    /**
     * Parameter keys passed to Column.setDataTypeParameter by setLogicalTypeParams.
     */
    protected static final String SIZE = "size";
    protected static final String SCALE = "scale";
    protected static final String PRECISION = "precision";
    
    /* Hive properties **/
    public static String HIVE_NAME = "hiveName";
    /**
     * Property keys set on tables and columns imported from Hive, read back later by the model
     * through getProperty.
     */
    public static String HIVE_SCHEMA = "hiveSchema";
    public static String HIVE_DATA_TYPE = "hiveDataType";
    public static String HIVE_PART_COLS = "hivePartCols";
    public static String HIVE_PART_COLS_ID = "hivePartColsID";
    public static String HIVE_TABLE_TYPE = "hiveTableType";
    
    /**
     * Keys under which delimiter and serialization values from the describe output are stored on
     * the table; isDelimitedFile reads the four delimiter keys.
     */
    public static String HIVE_COLLECTIN_DELIM = "hive_collection.delim";
    public static String HIVE_FIELD_DELIM = "hive_field.delim";
    public static String HIVE_LINE_DELIM = "hive_line.delim";
    public static String HIVE_MAPKEY_DELIM = "hive_mapkey.delim";
    public static String HIVE_SERIALIZATION_FORMAT = "hive_serialization.format";
    public static String HIVE_SERIALIZATION_NULL_FORMAT = "hive_serialization.null.format";

    public static String HIVE_BUCKED_COLS = "hiveBucketCols";
    public static String HIVE_SORT_COLS = "hiveSortCols";
    public static String HIVE_SKEWED_COLS = "hiveSkewedCols";
    public static String HIVE_SKEWED_VALUES = "hiveSkewedValues";
    public static String HIVE_NUMBUCKET = "hiveNumBuckets";
    public static String HIVE_COMPRESSED = "hiveCompressed";
    public static String HIVE_INPUT_FORMAT = "hiveInputFormat";
    public static String HIVE_OUTPUT_FORMAT = "hiveOutputFormat";
    public static String HIVE_SERDE_LIBRARY = "hiveSerDeLibrary";
    public static String HIVE_LOCATION = "hiveLocation";
    public static String HIVE_DDL = "hiveDDL";
    
    /**
     * Raw property names as they appear in the second column of a "describe formatted" row; the
     * value is then in the third column.
     */
    public static String COLLECTION_DELIM = "collection.delim";
    public static String FIELD_DELIM = "field.delim";
    public static String LINE_DELIM = "line.delim";
    public static String MAPKEY_DELIM = "mapkey.delim";
    public static String SERIALIZATION_FORMAT = "serialization.format";
    public static String SERIALIZATION_NULL_FORMAT = "serialization.null.format";
    
    /**
     * Data types design of the related sync model, assigned in generate when such a model exists;
     * the Hive complex-type builders look up existing names there, and skip that lookup while it
     * is null.
     */
    private DataTypesDesign relDT;
    
    /**
     * Static and mutable, so it affects every instance: when true, a delimited Hive table's
     * external storage proxy gets big data row processing "c".
     */
    public static boolean CHECK_BDA_ROW_PROCESSING = false;
    public MOHTable(AbstractDBMExtractionHandler dbmeHandler)
    {
        super(dbmeHandler);
    }
    
    @Override
    public String getType()
    {
        return OBJECT_TYPE;
    }
    /**
     * With all set, the DBObject's name is used as the schema pattern and "%" as the table
     * pattern, so every table of that schema is listed; otherwise schema and name select a single
     * table. The catalog is always passed as null.
     */
    protected ResultSet getTables(DatabaseMetaData dbmd, DBObject dbo, boolean all, String [] table_types)throws Exception
    {
        if (all) {
              return dbmd.getTables(null, dbo.getName() , "%", table_types); //Try all, incl. system DB 
        } else {
        	return dbmd.getTables(null, dbo.getSchema(), dbo.getName(), table_types);
        }
    }
    protected ResultSet getColumns(DatabaseMetaData dbmd, DBObject dboTable)throws Exception
    {
        // Column pattern "%" returns every column of the one table.
        return dbmd.getColumns(null, dboTable.getSchema(), dboTable.getName() , "%");
    }
    protected ResultSet getPrimaryKeys(DatabaseMetaData dbmd, DBObject dboTable)throws Exception
    {
    	return dbmd.getPrimaryKeys(null, dboTable.getSchema(), dboTable.getName());
    }
    protected ResultSet getIndexInfo(DatabaseMetaData dbmd, DBObject dboTable)throws Exception
    {
    	// unique=false includes non-unique indexes and approximate=false asks for exact
    	// statistics.
    	return dbmd.getIndexInfo(null, dboTable.getSchema(), dboTable.getName(), false, false);
    }
    
/*----------------------------------------------------------------*/
/* Extracts table objects of all the selected schemas.
 * @param schemas list with schema objects
 */
@Override
public List extract(Connection sqlConnection, List schemas) throws Exception
{
	List list = new ArrayList();
	DatabaseMetaData dbmd = sqlConnection.getMetaData();
	// Computed once per call and reused for every schema.
	String[] table_types = getTableTypes(dbmd);

	for(Iterator it = schemas.iterator(); it.hasNext();)
	{
		DBObject dboNext = (DBObject) it.next();
		
		// Schemas not selected produce no entries.
		if (dboNext.isSelected()) {
			try (ResultSet rs = getTables(dbmd, dboNext, true, table_types)) {
				while (rs.next())
				{
					// Catalog and table type are read but not used.
					rs.getString(1); //table catalog
					
					String schema = rs.getString(2); //table schema
					// A driver may report no schema; the schema object's own name is used then, so
					// every table entry carries a schema.
					if (schema == null) {
						schema = dboNext.getName();
					}
					
					String objName=rs.getString(3); //table name
					rs.getString(4); //table type
					if (null != objName)
					{
						// Each new entry's selected state follows the handler-wide all-selected
						// flag, not the schema's.
						DBObject dboTable = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), objName, OBJECT_TYPE, schema);
						list.add(dboTable);
						
						String remarks = rs.getString(5);
						if (null != remarks)
							dboTable.setComments(remarks);
					}
				}
				rs.close();
			}
		}
	}
	return list;
}

	/**
	 * Get table types from the database meta data that contain "TABLE",
	 * without "VIRTUAL_VIEW", "INDEX_TABLE" and "VIEW" types.
	 * 
	 * @param dbmd meta data of the source database
	 * @return array of table types
	 */
	String[] getTableTypes(DatabaseMetaData dbmd) {
		// Keeps types containing "TABLE" (case-sensitive), dropping VIRTUAL_VIEW, INDEX_TABLE,
		// VIEW and duplicates. Example: TABLE, VIEW, SYSTEM TABLE, GLOBAL TEMPORARY gives TABLE
		// and SYSTEM TABLE.
		List list = new ArrayList();
		try (ResultSet trs = dbmd.getTableTypes();) {
			while (trs.next()) {
				String type = trs.getString(1);
				if (!"VIRTUAL_VIEW".equalsIgnoreCase(type) && !"INDEX_TABLE".equalsIgnoreCase(type)
						&& !"VIEW".equalsIgnoreCase(type) && !list.contains(type)) {
					if (type.indexOf("TABLE") > -1) {
						list.add(type);
					}
				}
			}
			trs.close();
		} catch (Exception e) {
			// A failing metadata call is only logged; the types gathered so far, or the fallback
			// below, are returned.
			Logger.error(e);
		}
		if (list.size() == 0) {
			// Fallback when nothing matched, so getTables still filters to plain and system
			// tables.
			return new String[] { "TABLE", "SYSTEM TABLE" };
		}
		return (String[]) list.toArray(new String[0]);
	}
/*----------------------------------------------------------------*/
/* Creates model tables for all the selected table objects.
 * @param selectedObjects objects selected for import
 */
    
@Override
public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws Exception
{
	try {
		// The check-constraint query is always tried for the first non-Hive table; later tables
		// try it only if information_schema was found to work, a flag set by
		// handleCheckConstraint.
		boolean first = true;
		RelationalDesign reld = getDesign().getRelationalDesign().getRelatedSyncModel();
		if (reld != null) {
			// Sets relDT for the complex-type builders called below; when there is no sync model
			// it is not assigned here.
			relDT = reld.getDesign().getDataTypesDesign();
		}
		// Makes createHiveUDPLibrary run at most once per generate call.
		boolean hiveUDPCreated = false;
		// Structured type count before import, compared after the loop to see whether Hive parsing
		// created new ones.
		int st_size = getDesign().getDataTypesDesign().getStructuredTypeSet().size();
		DatabaseMetaData dbmd = sqlConnection.getMetaData();
		// Upper-cased once so the HIVE and IMPALA substring checks below ignore case.
		String dbProductName = dbmd.getDatabaseProductName().toUpperCase();
		StorageDesign stDes = getDesign().getRelationalDesign().getStorageDesign();
		RDBMSType dbtype = getStorageDesign().getRDBMSType();

		for (int i = 0; i < selectedObjects.size(); i++) {
			DBObject dboTable = (DBObject) selectedObjects.get(i);

			if (OBJECT_TYPE.equalsIgnoreCase(dboTable.getType())) {
				try {
					Table table = getDesign().getRelationalDesign().createTable();
					table.setSchema(dboTable.getSchema());
					table.setName(dboTable.getName());
					String remarks = dboTable.getComments();
					if (null != remarks)
						table.setCommentInRDBMS(remarks);
					stampModelObject(table, dboTable);
					// Hive and Impala tables are read through "describe formatted" instead of the
					// JDBC column, key and index metadata.
					if (dbProductName.indexOf("HIVE") > -1 || dbProductName.indexOf("IMPALA") > -1) {
						if (!hiveUDPCreated) {
							createHiveUDPLibrary(getDesign());
							hiveUDPCreated = true;
						}
						// Caches directory objects by path; it is created anew for each table.
						Map map = new HashMap();
						table.setProperty(HIVE_NAME, dboTable.getName());
						table.setProperty(HIVE_SCHEMA, dboTable.getSchema());
						table.setProperty(HIVE_DDL, "true");
						table.setTypeID("6");
						TableProxyOracle tp = null;
						// Only with a 12c storage design: the table's storage proxy becomes
						// EXTERNAL with the ORACLE_HIVE driver, and a user named after the schema
						// is found or created and linked to the schema object of the same name
						// when there is one.
						if (stDes instanceof StorageDesignOraclev12c) {
							
							tp = (TableProxyOracle) stDes.getStorageObject(table.getObjectID());
							if (tp != null) {
								tp.setOrganization("EXTERNAL");
								tp.setAccessDriverType("ORACLE_HIVE");
							}
							UserOracle user = (UserOracle) ((StorageDesignOraclev12c) stDes).getUserSet()
									.getByName(dboTable.getSchema());
							if (user == null) {
								user = ((StorageDesignOraclev12c) stDes)
										.createUserOracle();
								user.setName(dboTable.getSchema());
							}

							SchemaObject sch = (SchemaObject) getDesign().getRelationalDesign()
									.getSchemaObjectSet().getByName(dboTable.getSchema());
							if (sch != null) {
								user.setSchemaObject(sch);
							}
						}
						Statement stmt = sqlConnection.createStatement();
						String sql = "describe formatted ";
						// An empty or null schema gives an unqualified name; e.g. schema "sales"
						// and table "orders" give "describe formatted sales.orders".
						if (dboTable.getSchema() != null && !"".equals(dboTable.getSchema())) {
							sql += dboTable.getSchema() + "." + dboTable.getName();
						} else {
							sql += dboTable.getName();
						}

						try (ResultSet rs = stmt.executeQuery(sql);) {
							if (rs != null) {
								// Fills columns and properties; HIVE_LOCATION must be set here
								// before it is read below.
								processHiveTable(rs, table, dbProductName, dbtype);
								rs.close();
								if (stDes instanceof StorageDesignOraclev12c) {
									if (tp != null) {
										StorageDesignOracle stor = (StorageDesignOracle) stDes;
										String location = table.getProperty(HIVE_LOCATION);
										if (location != null && !"".equals(location)) {
											int ind = location.lastIndexOf('/');
											String locDir;
											if (ind > 0) {
												locDir = location.substring(0, ind);
											} else {
												locDir = location;
											}
											DirectoryOracle dir = (DirectoryOracle) map.get(locDir);
											if (dir == null) {
												// An existing directory with the same path is
												// reused; a new one is created only when none
												// matches, so tables in the same folder share a
												// directory.
												dir = stor.getDirectorySet().getDirectoryByDirPath(locDir);
												if (dir == null) {
													dir = stor.getDirectorySet().createDirectory();
													dir.setDirPath(locDir);
												}
												map.put(locDir, dir);
											}

											tp.setDefaultDir(dir);
											tp.setLocation(location);
											if (CHECK_BDA_ROW_PROCESSING && isDelimitedFile(table)) {
												tp.setBigDataRowProcessing("c");
											}
										}
									}

								}
							}
						}
					} else {

						// Columns must be loaded first because the key, index and check-constraint
						// steps look columns up by name, and keys come before indexes so that an
						// index already marked as primary key is skipped.
						handleColumns(dbmd, dboTable, table);
						handlePKS(dbmd, dboTable, table);
						handleIndexes(dbmd, dboTable, table);
						if (first || isSupportInformation_Schema()) {
							first = false;
							handleCheckConstraint(sqlConnection, dboTable, table);
						}

						// Runs only after all columns, with their auto-increment flags, and all
						// keys are in place.
						table.resetIdentityColumn();
					}
					// Reached only when the table was handled without an exception.
					importLog.incrementImportedStatements();
					addToHandledObjects(dboTable);
				}

				catch (Exception e) {
					// A failing table is logged and the loop goes on with the next selected
					// object.
					LOGGER.error("MOHTABLE - error in import from database", e);
				}
			}
		}
		int st_size2 = getDesign().getDataTypesDesign().getStructuredTypeSet().size();

		// Only when Hive parsing added structured types does each data type reference get
		// addToAllDPVs called.
		if (st_size2 > st_size) {
			Iterator it = getDesign().getDataTypesDesign().getDTReferenceSet().iterator();
			while (it.hasNext()) {
				DTReference ref = (DTReference) it.next();
				ref.addToAllDPVs();
			}
		}
	} finally {
		// Closes the check-constraint statements cached by handleCheckConstraint, even when the
		// loop throws.
		Closeables.close(new PreparedStatement[] { checkSt, nullSchemaSt });
	}
}
	/**
	 * Check if Hive table is for delimited text file
	 * 
	 * @param table processed table object
	 * @return true if any delimiter property is set
	 */
	private boolean isDelimitedFile(Table table) {
		// Returns true as soon as any of the field, line, collection or mapkey delimiter
		// properties is non-null and non-empty, checked in that order.
		String prop = table.getProperty(HIVE_FIELD_DELIM);

		if (prop == null || "".equals(prop)) {
			prop = table.getProperty(HIVE_LINE_DELIM);
			if (prop == null || "".equals(prop)) {
				prop = table.getProperty(HIVE_COLLECTIN_DELIM);
				if (prop == null || "".equals(prop)) {
					prop = table.getProperty(HIVE_MAPKEY_DELIM);
					if (prop == null || "".equals(prop)) {
						return false;

					}
				}
			}

		}
		return true;
	}

	private void processHiveTable(ResultSet rs, Table table, String dbProductName, RDBMSType dbtype) throws Exception {

		// Line-driven state machine over the describe rows. "# Partition Information" sets part;
		// "# col_name" then opens either the column section (col) or, after the partition header,
		// the partition section (pcol). Blank first cells toggle empty: the first blank after a
		// header starts reading columns and the second ends the section. Rows inside an open
		// section become columns, and every other row is handed to processTableProperties.
		boolean col = false;
		boolean empty = false;
		boolean pcol = false;
		boolean part = false;
		List pcols = new ArrayList();
		while (rs.next()) {

			String c1 = rs.getString(1);
			String c2 = rs.getString(2);
			String c3 = rs.getString(3);

			// Cells are trimmed because describe output pads labels and values.
			if (c1 != null) {
				c1 = c1.trim();
			}
			if (c2 != null) {
				c2 = c2.trim();
			}
			if (c3 != null) {
				c3 = c3.trim();
			}
			//check for columns here			
			if ("# Partition Information".equals(c1)) {
				part = true;
				continue;
			} else if ("# col_name".equals(c1) && !part) {
				col = true;
				continue;
			} else if ("# col_name".equals(c1) && part) {
				pcol = true;
				part = false;
				continue;
			} else if (col && (c1 == null || "".equals(c1))) {
				// Example: "# col_name", blank, "id int", "name string", blank. The first blank
				// sets empty true, the two rows become columns, and the second blank sets empty
				// false and clears col.
				empty = !empty;
				if (!empty) {
					col = false;
				}
				continue;
			} else if (pcol && (c1 == null || "".equals(c1))) {
				empty = !empty;
				if (!empty) {
					pcol = false;
				}
				continue;				
			} else if ( (col || pcol) && empty) {
			//columns go here
				String col_name = c1;
				String dataType = c2;
				String comment = c3;
				
				// Partition columns are added to the table like other columns and also recorded in
				// pcols.
				Column column = new Column(table.getDesignPart());
				column.setName(col_name);
				// Hive prints "None" for a missing comment, so that value is not stored.
				if (comment != null && !"None".equalsIgnoreCase(comment)) {
					column.setCommentInRDBMS(comment);
				}
				column.setProperty(HIVE_NAME, col_name);
				table.addColumn(column);
				if (pcol) {
					pcols.add(column);
				}
				stampModelObject(column, table.getName(), col_name);
				column.setProperty(HIVE_DATA_TYPE, dataType);
				// Primitive types map to a logical type with size parameters; complex types go
				// through getDatatypeFromHive, and the column's use code is set to 1, 3 or 4 for a
				// logical, structured or collection type.
				if (dataType != null && isHivePrimitiveType(dataType)) {
					LogicalDatatype logDatatype = getLogicalDatatype(dataType, dataType, dbProductName, dbtype);
					if (logDatatype != null) {
						setHiveDataType(column, logDatatype, dataType);
					}
				} else {
					if (dataType != null) {
						DesignObject type = getDatatypeFromHive(dataType, getDesign().getDataTypesDesign(), dbProductName,
								dbtype);
						if (type instanceof LogicalDatatype) {
							column.setUse((short) 1);
							column.setLogicalDatatype((LogicalDatatype) type);
						} else if (type instanceof StructuredType) {
							column.setUse((short) 3);
							column.setStructuredType((StructuredType) type);
						} else if (type instanceof CollectionType) {
							column.setUse((short) 4);
							column.setCollectionType((CollectionType) type);
						}
					}
				}

			
			} else {
			//table properties go here
				processTableProperties(table, c1, c2, c3);
			}
		}
		// Stores the partition columns as comma-joined names and object IDs, in describe order.
		if (pcols.size() > 0) {
			String partCols = getNames(pcols);
			table.setProperty(HIVE_PART_COLS, partCols);
			partCols = getIDs(pcols);
			table.setProperty(HIVE_PART_COLS_ID, partCols);
		}
	}

	/**
	 * STRING gets size "max" and BINARY gets size "2000". Bracketed parameters give size or
	 * precision and scale; e.g. "decimal(10,2)" calls setLogicalTypeParams with "10" and 2. With
	 * no bracket, "0" means no size parameter is set.
	 */
	private void setHiveDataType(Column column, LogicalDatatype logDatatype, String dataType) {
		column.setUse((short) 1);
		column.setLogicalDatatype(logDatatype);
		if ("STRING".equalsIgnoreCase(dataType)) {
			setLogicalTypeParams(column, logDatatype, "max", 0);
		} else if ("BINARY".equalsIgnoreCase(dataType)) {
			column.setDataTypeSize("2000");
		} else {
			int ind = dataType.indexOf('(');
			if (ind > 0) {
				String inbr = Token.getValBetweenBrackets(dataType, 1);
				String[] params = inbr.split(",");
				if (params.length == 1) {
					setLogicalTypeParams(column, logDatatype, params[0], 0);
				} else if (params.length == 2) {
					int scale = 0;
					try {
						// A scale that does not parse is logged and treated as 0, which adds no
						// scale parameter.
						scale = Integer.parseInt(params[1]);
					} catch (Exception e) {
						Logger.error(e);
					}

					setLogicalTypeParams(column, logDatatype, params[0], scale);
				}
			} else {
				setLogicalTypeParams(column, logDatatype, "0", 0);
			}
		}
	}
	
	/**
	 * Same parsing for a structured or collection element, writing straight to the element. STRING
	 * gets no size and BINARY gets "2000".
	 */
	private void setHiveDataType(TypeElement te, LogicalDatatype logDatatype, String dataType){
		te.setType(logDatatype);
		if (!("STRING".equalsIgnoreCase(dataType))) {
			if ("BINARY".equalsIgnoreCase(dataType)) {
				te.setSize("2000");
			} else {
				int ind = dataType.indexOf('(');
				if (ind > 0) {
					String inbr = Token.getValBetweenBrackets(dataType, 1);
					String[] params = inbr.split(",");
					if (params.length == 1) {
						String dt_upper = dataType.toUpperCase();
						// VARCHAR and CHAR take the single parameter as a size; other types take
						// it as a precision, set only if it parses to a non-zero value.
						if (dt_upper.startsWith("VARCHAR") || dt_upper.startsWith("CHAR")) {
							te.setSize(params[0]);
						} else {
							int prec = 0;
							try {
								prec = Integer.parseInt(params[0]);
							} catch (Exception e) {
							}					
							if (prec != 0) {
								te.setPrecision(prec);
							}
						}
					} else if (params.length == 2) {
						// For two parameters the scale is set only when the precision is non-zero;
						// e.g. "decimal(10,2)" gives precision 10 and scale 2, while an
						// unparseable precision sets neither.
						int prec = 0;
						try {
							prec = Integer.parseInt(params[0]);
						} catch (Exception e) {
							Logger.error(e);
						}					
						if (prec != 0) {
							te.setPrecision(prec);
							int scale = 0;
							try {
								scale = Integer.parseInt(params[1]);
							} catch (Exception e) {
								Logger.error(e);
							}					
							if (scale != 0) {
								te.setScale(scale);
							}
						}
					}
				}
			}
		}
	}
	
	private void processTableProperties(Table table, String c1, String c2, String c3) {
		// Rows are matched either by their label in the first cell or by a property name in the
		// second cell, with the value in the third.
		if ("Bucket Columns:".equals(c1)) {
			// Strips the surrounding brackets: "[id, name]" is stored as "id, name"; "[]" (length
			// 2) stores nothing.
			if (c2.length() > 2) {
				String cols = c2.substring(1, c2.length() - 1);
				table.setProperty(HIVE_BUCKED_COLS, cols);
				return;
			}
		} else if ("Sort Columns:".equals(c1)) {
			if (c2.length() > 2) {
				String cols = c2.substring(1, c2.length() - 1);
				String decoded = null;
				try {
					// Example: "[Order(col:id, order:1), Order(col:ts, order:0)]" is split on
					// "Order"; each piece's bracketed "col:x, order:n" gives the text after each
					// ':', and order "1" maps to ASC and anything else to DESC, giving "id ASC,ts
					// DESC". If nothing decodes, the unbracketed text is stored as it is.
					String[] spl = cols.split("Order");
					for (String part: spl) {
						if (!"".equals(part)) {
							String t = Token.getValBetweenBrackets(part, 1);
							String[] tspl = t.split(",");
							if (tspl.length == 2) {
								String col;
								String order;								
								int ind = tspl[0].indexOf(':')+1;
								if (ind > 0) {
									String name = tspl[0].substring(ind);
									col = name;
									ind = tspl[1].indexOf(':')+1;
									if (ind > 0) {
										order = tspl[1].substring(ind);
										if ("1".equals(order)) {
											col = col + " ASC";
										} else {
											col = col + " DESC";
										}
										if (decoded == null) {
											decoded = col;
										} else {
											decoded = decoded + "," + col;
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					Logger.error(e);
				}
				if (decoded != null) {
					table.setProperty(HIVE_SORT_COLS, decoded);					
				} else {
					table.setProperty(HIVE_SORT_COLS, cols);
				}
				return;
			}
		} else if ("Num Buckets:".equals(c1)) {
			// "-1" means no buckets and is not stored.
			if (!c2.equals("-1")) {
				table.setProperty(HIVE_NUMBUCKET, c2);
				return;
			}
		} else if ("Location:".equals(c1)) {
			table.setProperty(HIVE_LOCATION, c2);
			return;
		} else if ("Table Type:".equals(c1)) {
			table.setProperty(HIVE_TABLE_TYPE, c2);
			return;
		} else if (COLLECTION_DELIM.equals(c2) || "colelction.delim".equals(c2)) {
			// Delimiter and serialization rows carry the property name in the second cell and the
			// value in the third.
			table.setProperty(HIVE_COLLECTIN_DELIM, c3);
			return;
		} else if (FIELD_DELIM.equals(c2)) {
			table.setProperty(HIVE_FIELD_DELIM, c3);
			return;
		} else if (MAPKEY_DELIM.equals(c2)) {
			table.setProperty(HIVE_MAPKEY_DELIM, c3);
			return;
		} else if (LINE_DELIM.equals(c2)) {
			table.setProperty(HIVE_LINE_DELIM, c3);
			return;
		} else if (SERIALIZATION_FORMAT.equals(c2)) {
			table.setProperty(HIVE_SERIALIZATION_FORMAT, c3);
			return;
		} else if (SERIALIZATION_NULL_FORMAT.equals(c2)) {
			table.setProperty(HIVE_SERIALIZATION_NULL_FORMAT, c3);
			return;
		} else if ("Compressed:".equals(c1)) {
			table.setProperty(HIVE_COMPRESSED, c2);
		} else if ("SerDe Library:".equals(c1)) {
			table.setProperty(HIVE_SERDE_LIBRARY, c2);
		} else if ("InputFormat:".equals(c1)) {
			table.setProperty(HIVE_INPUT_FORMAT, c2);
		} else if ("OutputFormat:".equals(c1)) {
			table.setProperty(HIVE_OUTPUT_FORMAT, c2);
		} else if ("Skewed Columns:".equals(c1)) {
			if (c2.length() > 2) {
				String cols = c2.substring(1, c2.length() - 1);
				table.setProperty(HIVE_SKEWED_COLS, cols);
				return;
			}
		} else if ("Skewed Values:".equals(c1)) {
			if (c2.length() > 2) {
				String cols = c2.substring(1, c2.length() - 1);
				table.setProperty(HIVE_SKEWED_VALUES, cols);
				return;
			}
		}
	}

	/**
	 * Comma-joins the names in list order; an empty list returns null.
	 */
	private String getNames(List<ModelIDObject> list) {
		String res = null;
		for (ModelIDObject obj: list) {
			if (res == null) {
				res = obj.getName();
			} else {
				res = res + "," + obj.getName();
			}
		}
		return res;
	}
	
	/**
	 * Comma-joins object IDs the same way as getNames, so names and IDs line up position by
	 * position.
	 */
	private String getIDs(List<ModelIDObject> list) {
		String res = null;
		for (ModelIDObject obj: list) {
			if (res == null) {
				res = obj.getObjectID();
			} else {
				res = res + "," + obj.getObjectID();
			}
		}
		return res;
	}
	
	private DesignObject getDatatypeFromHive(String dataType, DataTypesDesign dtDes, String dbProductName, RDBMSType dbtype) {
		// Primitive names resolve straight to a logical type.
		if (isHivePrimitiveType(dataType)) {
			LogicalDatatype logDatatype = getLogicalDatatype(dataType, dataType, dbProductName, dbtype);
			return logDatatype;
		}
		// Angle brackets become parentheses and the text is lower-cased, so
		// "map<string,array<int>>" becomes "map(string,array(int))"; lookups by changed Hive type
		// use this form.
		String dt = dataType.replaceAll("<", "(").replaceAll(">", ")").toLowerCase();

		if (dt.startsWith("map")) {
			// A structured type already built for the same text is reused, so repeated map types
			// share one model type.
			StructuredType st = dtDes.getStructuredTypeSet().findByChangedHiveType(dt);
			if (st != null) {
				st.setHiveType(StructuredType.MAP);
				return st;
			} else {
				String def = Token.getValBetweenBrackets(dt, 1);
				// Splitting on commas cuts nested types apart; the value type is rebuilt from
				// every part after the key, e.g. "map(string,map(int,string))" gives key "string"
				// and value "map(int,string)". With fewer than two parts, nothing is built and the
				// default logical type is returned at the end.
				String[] parts = def.split(",");
				if (parts.length > 1) {
					String valueType = parts[1];
					// Example: "map(string,int)" is named "Map_string_int"; for a complex value
					// the built value type's name replaces the value part.
					String name = "Map_" + parts[0] + "_" + valueType;
					if (parts.length > 2) {
						for (int i = 2; i < parts.length; i++) {
							valueType = valueType + "," + parts[i];
						}
					}
					DesignObject type = getDatatypeFromHive(valueType, dtDes, dbProductName, dbtype);
					if (!(isHivePrimitiveType(parts[1]))) {
						name = "Map_" + parts[0] + "_" + type.getName();
					}
					if (st == null) {
						if (relDT != null) {
							// If the sync model already has this map type, its name is used, so a
							// re-import keeps the same name.
							StructuredType ste = relDT.getStructuredTypeSet().findByChangedHiveType(dt);
							if (ste != null) {
								name = ste.getName();
							}
						}
						st = dtDes.createStructuredType();
						st.setName(name);
						// The new type holds two elements, "key" and "value"; a complex value is
						// linked as the element type without size parsing.
						TypeElement te = st.createTypeElement("key");
						LogicalDatatype logDatatype = getLogicalDatatype(parts[0], parts[0], dbProductName, dbtype);
						if (logDatatype!= null) {
							te.setType(logDatatype);
						}
						setHiveDataType(te, logDatatype, parts[0]);
						TypeElement tev = st.createTypeElement("value");
						tev.setType(type);
						if (type instanceof LogicalDatatype) {
							setHiveDataType(tev, (LogicalDatatype)type, valueType);
						}
					}
					st.setHiveType(StructuredType.MAP);
					return st;
				}
			}
		} else if (dt.startsWith("array")) {
			CollectionType ct = dtDes.getCollectionTypeSet().findByChangedHiveType(dt);
			if (ct != null) {
				return ct;
			} else {
				String existingName = null;
				if (relDT != null) {
					// Only the name is taken from the sync model; ct is cleared so a new
					// collection type is still created in this design.
					ct = relDT.getCollectionTypeSet().findByChangedHiveType(dt);
					if (ct != null) {
						existingName = ct.getName();
						ct = null;
					}
				}
				String def = Token.getValBetweenBrackets(dt, 1);
				// Example: "array(int)" is named "Array_int"; for a complex element the element
				// type's name is used instead, and a name found in the sync model overrides both.
				String name = "Array_" + def;
				DesignObject type = getDatatypeFromHive(def, dtDes, dbProductName, dbtype);
				if (!(isHivePrimitiveType(def))) {
					name = "Array_" + type.getName();
				}
				if (existingName != null) {
					name = existingName;
				}

				if (ct == null) {
					ct = dtDes.createCollectionType();
					ct.setName(name);
					TypeElement te = ct.getElementType();
					te.setType(type);
				}
				return ct;
			}
		} else if (dt.startsWith("struct")) {
			return getDataTypeforStruct(dt, dtDes, dbProductName, dbtype);
		} else if (dt.startsWith("uniontype")) {
			return getDataTypeforUniontype(dt, dtDes, dbProductName, dbtype);
		}
		// Anything not recognised above falls back to the design's default logical type.
		return dtDes.getDesign().getLogicalDatatypeSet().getDefaultType();
	}

	private StructuredType getDataTypeforUniontype(String un_type, DataTypesDesign dtDes, String dbProductName, RDBMSType dbtype) {
		// A union type already built for the same text is reused after its Hive kind is set again.
		StructuredType ste = dtDes.getStructuredTypeSet().findByChangedHiveType(un_type);
		if (ste != null) {
			ste.setHiveType(StructuredType.UNIONTYPE);
			return ste;
		}
		String existingName = null;
		if (relDT != null) {
			ste = relDT.getStructuredTypeSet().findByChangedHiveType(un_type);				
			if (ste != null) {
				existingName = ste.getName();
			}
		}
		StructuredType st = dtDes.createStructuredType();
		if (existingName != null) {
			st.setName(existingName);
		} else {
			// Named after the sync model's match when there is one, otherwise "UNIONTYPE_" plus
			// the structured type set size read after createStructuredType.
			st.setName("UNIONTYPE_" + dtDes.getStructuredTypeSet().size());
		}
		String def = Token.getValBetweenBrackets(un_type, 1);
		StringTokenizer types = new StringTokenizer(def, ",");
		int ind = 0;

		while (types.hasMoreTokens()) {
			String oneAttribute = types.nextToken().trim();
			// Comma tokens are re-joined while Token.hasOpenBracket reports an open bracket, so a
			// nested member stays whole: "int,map(string,int)" yields "int" and "map(string,int)".
			if (Token.hasOpenBracket(oneAttribute)) {
				StringBuffer oneColumnPast = new StringBuffer(oneAttribute);
				while (Token.hasOpenBracket(oneAttribute) && types.hasMoreTokens()) {
					oneColumnPast.append(",").append(types.nextToken().trim());
					oneAttribute = oneColumnPast.toString();				
				}
			}
			oneAttribute = oneAttribute.trim();
			DesignObject type = getDatatypeFromHive(oneAttribute, dtDes, dbProductName, dbtype);
			if (type != null) {
				// Members are named attr_1, attr_2 and so on, counting only members that resolved
				// to a type.
				ind++;
				TypeElement te = st.createTypeElement();				
				te.setName("attr_" + ind);
				te.setType(type);
				if (type instanceof LogicalDatatype) {
					setHiveDataType(te, (LogicalDatatype)type, oneAttribute);
				}					
				if (type instanceof StructuredType) {
					te.updateReference();
				}					
			}
		}
		st.setHiveType(StructuredType.UNIONTYPE);				
		return st;
	}

	private StructuredType getDataTypeforStruct(String struct, DataTypesDesign dtDes, String dbProductName, RDBMSType dbtype) {
		// Struct types are reused by their changed Hive text like maps and unions, but their Hive
		// kind is set to an empty string.
		StructuredType ste = dtDes.getStructuredTypeSet().findByChangedHiveType(struct);
		if (ste != null) {
			ste.setHiveType("");
			return ste;
		}
		String existingName = null;
		if (relDT != null) {
			ste = relDT.getStructuredTypeSet().findByChangedHiveType(struct);				
			if (ste != null) {
				existingName = ste.getName();
			}
		}
		StructuredType st = dtDes.createStructuredType();
		if (existingName != null) {
			st.setName(existingName);
		}
		String def = Token.getValBetweenBrackets(struct, 1);
		StringTokenizer types = new StringTokenizer(def, ",");

		while (types.hasMoreTokens()) {
			String oneAttribute = types.nextToken().trim();
			if (Token.hasOpenBracket(oneAttribute)) {
				StringBuffer oneColumnPast = new StringBuffer(oneAttribute);
				while (Token.hasOpenBracket(oneAttribute) && types.hasMoreTokens()) {
					oneColumnPast.append(",").append(types.nextToken().trim());
					oneAttribute = oneColumnPast.toString();				
				}
			}
			oneAttribute = oneAttribute.trim();
			// Each member is split at its first ':' into name and type; e.g.
			// "a:int,b:array(string)" gives elements "a" (logical int) and "b" (an array
			// collection type).
			int ind = oneAttribute.indexOf(':');
			String name = oneAttribute.substring(0, ind);
			String dtype = oneAttribute.substring(ind + 1);

			DesignObject type = getDatatypeFromHive(dtype, dtDes, dbProductName, dbtype);
			if (type != null) {
				TypeElement te = st.createTypeElement(name);
				te.setType(type);
				if (type instanceof LogicalDatatype) {
					setHiveDataType(te, (LogicalDatatype)type, dtype);
				}					
				if (type instanceof StructuredType) {
					te.updateReference();
				}					
			}
		}
		st.setHiveType("");				
		return st;
	}
	
	/**
	 * Only a map, struct, uniontype or array prefix followed by '<' or '(' counts as complex; the
	 * check is case-sensitive and everything else counts as primitive.
	 */
	boolean isHivePrimitiveType (String type) {
		if (type.startsWith("map<") || type.startsWith("map(")) {
			return false;
		} else if (type.startsWith("struct<") || type.startsWith("struct(")) {
			return false;
		} else if (type.startsWith("uniontype<") || type.startsWith("uniontype(")) {
			return false;
		} else if (type.startsWith("array<") || type.startsWith("array(")) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Prepared lazily by handleCheckConstraint on first use and reused for later tables on the
	 * same connection; generate closes both when it ends.
	 */
	PreparedStatement checkSt;
	PreparedStatement nullSchemaSt;

protected void handleCheckConstraint(Connection sqlConnection, DBObject dbo, Table table) {
	ResultSet rs = null;
	try {
		// With a schema the query filters on schema and table name; with none it filters on table
		// name only.
		if (dbo.getSchema() != null && !"".equals(dbo.getSchema())) {
			if (checkSt == null) {
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT t.table_schema, \n");
				sql.append("  t.table_name, \n");
				sql.append("  t.constraint_name, \n");
				sql.append("  t.constraint_type, \n");
				sql.append("  t.is_deferrable, \n");
				sql.append("  t.initially_deferred, \n");
				sql.append("  c.check_clause \n");
				sql.append("FROM information_schema.check_constraints c, \n");
				sql.append("  information_schema.table_constraints t \n");
				sql.append("WHERE t.table_schema    = ? \n");
				sql.append("AND t.table_name        = ? \n");
				sql.append("AND t.constraint_type   = 'CHECK' \n");
				sql.append("AND c.constraint_name   = t.constraint_name \n");
				sql.append("AND c.constraint_schema = t.constraint_schema");
				String query = sql.toString();
				checkSt = sqlConnection.prepareStatement(query);
			}
			checkSt.setString(1, dbo.getSchema());
			checkSt.setString(2, dbo.getName());
			rs = checkSt.executeQuery();
		} else {
			if (nullSchemaSt == null) {
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT t.table_schema, \n");
				sql.append("  t.table_name, \n");
				sql.append("  t.constraint_name, \n");
				sql.append("  t.constraint_type, \n");
				sql.append("  t.is_deferrable, \n");			
				sql.append("  t.initially_deferred, \n");
				sql.append("  c.check_clause \n");
				sql.append("FROM information_schema.check_constraints c, \n");
				sql.append("  information_schema.table_constraints t \n");
				sql.append("WHERE \n");
				sql.append(" t.table_name        = ? \n");
				sql.append("AND t.constraint_type   = 'CHECK' \n");
				sql.append("AND c.constraint_name   = t.constraint_name \n");
				sql.append("AND c.constraint_schema = t.constraint_schema");
				String query = sql.toString();
				nullSchemaSt = sqlConnection.prepareStatement(query);
			}
			nullSchemaSt.setString(1, dbo.getName());
			rs = nullSchemaSt.executeQuery();
			
		}
		if (rs != null) {
			while (rs.next()) {
				// Result position 3 is the constraint name and position 7 the check clause,
				// following the select list above.
				String constrName = rs.getString(3);
				String checkClause = rs.getString(7);
				
				// Skipped when the clause only restates NOT NULL on a mandatory column, so columns
				// must already be loaded.
				if (null != checkClause && !isNotNullCheck(checkClause, table)) {
					TableLevelConstraint constraint = table.createCheckConstraint(constrName, checkClause);
					table.addCheckConstraint(constraint);
				}
			}			
			rs.close();
		}
		// Records that information_schema works, which lets generate keep calling this method for
		// later tables.
		setSupportInformation_Schema(true);
	} catch (SQLException e) {
		// An SQLException turns the flag off, so generate stops querying check constraints after
		// the first table.
		setSupportInformation_Schema(false);
		Logger.error(e);
	}finally{
		Closeables.close(rs);
	}
}

/**
 * Example: mandatory column "ID" and clause "id is not null" become "ID IS NOT NULL", which equals
 * "ID" plus the pattern ignoring case, so true. Columns that are not mandatory are never matched.
 */
private boolean isNotNullCheck(String check, Table table) {
	String constr = check.toUpperCase();
	for (Iterator it = table.getElementsCollection().iterator(); it.hasNext();) {
		Column col = (Column)it.next();
		if (!col.isMandatory()) {
			continue;
		}
		if (constr.equalsIgnoreCase(col.getName()+NOT_NULL_PATTERN)) {
			return true;
		}
	}
	return false;
}


protected void setLogicalTypeParams(Column column, LogicalDatatype logDatatype, String size, int decimalDigits)
{
    try
    {
    	Map m = logDatatype.getToPhysical();
        // Builds the physical type for the site's RDBMS from the logical type's physical mapping;
        // its class decides which parameters apply.
        MDDataType datatype = logDatatype.createDataType(getDbmeHandler().getRDBMSSite().getType().getName(), m);
        if (datatype instanceof MDImplicitSized)
        {
            // implicitly sized types take no parameters
        }
        else if (datatype instanceof MDPackedSized)
        {
            // Packed types take size as precision unless it is "0", and scale only when above 0;
            // e.g. size "10" and 2 digits give precision 10 and scale 2.
            if (! "0".equals(size))
            {
                column.setDataTypeParameter(PRECISION, String.valueOf(size));
            }
            if (decimalDigits > 0) {
            	column.setDataTypeParameter(SCALE, String.valueOf(decimalDigits));
            	
            }
        }
        else
        {
            // Any other type takes size as is unless it is "0", so STRING's "max" is stored as a
            // size.
            if (! "0".equals(size))
            {
                column.setDataTypeParameter(SIZE, String.valueOf(size));
            }
        }
    }
    catch (Exception e)
    {
    	// A failure is logged and the column is left without these parameters.
    	Logger.error(e);
    }
}


protected void handleColumns(DatabaseMetaData dbmd, DBObject dboTable, Table table) throws Exception
{
    String dbProductName = dbmd.getDatabaseProductName();
    try (ResultSet rsColumns = getColumns(dbmd, dboTable)) {
	    RDBMSType dbtype = getStorageDesign().getRDBMSType();
	    if (rsColumns != null)
	    {	      	
	        while (rsColumns.next())
	        {
	            String colName = rsColumns.getString("COLUMN_NAME");
	            short datatype = rsColumns.getShort("DATA_TYPE");
	            // The JDBC type code is mapped by getSQLDataType; when that gives nothing, the
	            // driver's TYPE_NAME is used instead.
	            String colDatatype = getSQLDataType(datatype);
	            
	            String dataTypeName = rsColumns.getString("TYPE_NAME");
	            if (colDatatype == null && dataTypeName != null)
	                colDatatype = dataTypeName;
	
	            int colSize = 0;
	            int colDecimalDigits = 0;
	            String defaultValue = null;
	            String colIsNullable = null; //isNullable
	            String colIsAutoIncrement = null; //isAutoIncrement    
	
	            // Each optional metadata column is read in its own guard, so a missing one keeps
	            // its default of 0 or null.
	            try{colSize = rsColumns.getInt("COLUMN_SIZE");}catch(Exception e){}
	            try{colDecimalDigits = rsColumns.getInt("DECIMAL_DIGITS");}catch(Exception e){}
	            try{defaultValue = rsColumns.getString("COLUMN_DEF");}catch(Exception e){}
	            try{colIsNullable = getColumn(rsColumns, "IS_NULLABLE");}catch(Exception e){}
	            try { 
		            // IS_AUTOINCREMENT is not read for Hive sources; the check here ignores case.
		            if (dbProductName.toUpperCase().indexOf("HIVE") == -1){
		                colIsAutoIncrement = getColumn(rsColumns, "IS_AUTOINCREMENT");
		            }
	            } catch (Exception e) {}
	            
	            String remarks = null;
	            try{remarks = getColumn(rsColumns, "REMARKS");}catch(Exception e){}
	
	            Column column = new Column(table.getDesignPart());
	            column.setName(colName);
	            if (null != remarks)
	                column.setCommentInRDBMS(remarks);
	                        
	            if (colDatatype != null)
	            {
	                LogicalDatatype logDatatype = getLogicalDatatype(colDatatype, dataTypeName, dbProductName, dbtype);
	                if (logDatatype != null) {
	                    column.setUse((short) 1);
	                    column.setLogicalDatatype(logDatatype);
	                    if (dbProductName.toUpperCase().indexOf("HIVE") > -1){
	                    	// For Hive, size and scale come from the bracketed TYPE_NAME text;
	                    	// other sources use COLUMN_SIZE and DECIMAL_DIGITS.
	                    	setHiveDataType(column, logDatatype, dataTypeName);
	                    }else{
	                    	setLogicalTypeParams(column, logDatatype, String.valueOf(colSize), colDecimalDigits);
	                    }
	                    // The native type string is derived for the model's selected RDBMS after
	                    // the parameters are set; without a logical type, the source type name is
	                    // stored as the native type.
	                    String nativeType = column.getDatatypeString(
	                            column.getRelationalModel().getSelectedRDBMSType().getName()
	                    );
	                    column.setNativeDataType(nativeType);
	                } else {
	                    column.setNativeDataType(colDatatype);
	                }
	            }
	            if (null != defaultValue)
	                column.setDefaultValue(defaultValue);
	                        
	            // Nullability is changed only when the driver reports it; any value other than
	            // "YES" makes the column mandatory.
	            if (null != colIsNullable)
	            {
	                if ("YES".equalsIgnoreCase(colIsNullable))
	                    column.setNullsAllowed(true);
	                else
	                    column.setNullsAllowed(false);
	            }
	            if (null != colIsAutoIncrement)
	            {
	                if ("YES".equalsIgnoreCase(colIsAutoIncrement))
	                    column.setAutoIncrementColumn(true);
	            }      
	            
	            table.addColumn(column);
	            // Stamped after being added, using table and column names.
	            stampModelObject(column, table.getName(), colName);
	        }
	        rsColumns.close();
	    }
    }
}



public LogicalDatatype getLogicalDatatype(String colDatatype, String dataTypeName, String dbProductName, RDBMSType dbtype) {
    // Resolves in order: synonym table, then native type by dataTypeName, then the name mapping,
    // then native type by colDatatype, then logical type by mapped name. Returns null if every
    // step fails.
    String nameDatatype = StandardDatatypeNames.getUsedDatatypeName(colDatatype);

    Hashtable stable = null;
    
    if ("MYSQL".equalsIgnoreCase(dbProductName)) {
    	stable = SYNONYM_TABLE;
    } else if (dbProductName.indexOf("HIVE") > -1) {
    	stable = HIVE_SYNONYM_TABLE;
    	
    	// A Hive type is first looked up by name without parameters, e.g. "varchar(20)" becomes
    	// "varchar"; a hit is returned directly.
    	int ind = dataTypeName.indexOf('(');
    	String type = dataTypeName;
    	if (ind > 0) {
    		type = dataTypeName.substring(0, ind);
    	}
    	LogicalDatatype logDatatype = getDesign().getLogicalDatatypeSet().getLogTypeByName(type);
    	if (logDatatype != null) {
    		return logDatatype;
    	}
    }
    if(stable != null){
       // Synonyms are tried by colDatatype, then by dataTypeName, then by colDatatype's first
       // word, so "INT UNSIGNED" looks up "INT". Example: MySQL "MEDIUMTEXT" maps to "CLOB", which
       // replaces the standard name in the later steps.
       String dt = (String) stable.get(colDatatype.toUpperCase());
       if (dt == null && dataTypeName != null) {
    	   dt = (String) stable.get(dataTypeName.toUpperCase());
       }
       if (dt == null) {
    	   int ind = colDatatype.indexOf(' ');
    	   if (ind > 0) {
    		   dt = colDatatype.substring(0, ind);
    		   dt = (String) stable.get(dt.toUpperCase());
    	   }
       }
       if(dt != null){
          nameDatatype = dt;
       }
    }
    LogicalDatatype logDatatype = null;
    NativeDBType nt = null;
    if (logDatatype == null) {
        nt = StandardDatatypeNames.getNativeDBType(dbtype, dataTypeName);
        if (nt != null) {
            logDatatype = nt.getLogicalDatatype();
        }
    }      
    if (logDatatype == null) {
        logDatatype = MappingDatatypeNameLogicalDataType.getLogicalDatatype(dbtype, nameDatatype);
    }
    if (logDatatype == null) {
        logDatatype = getDesign().getLogicalDatatypeSet().getLogTypeByNativeType(colDatatype, dbtype.getName());
    }
    if (logDatatype == null) {
        String nameLogDT = MappingDatatypeNameLogicalDataType.getNameLogicalDatatype(nameDatatype);
        logDatatype = getDesign().getLogicalDatatypeSet().getLogTypeByName(nameLogDT);
    }
   return logDatatype;
}

protected void handlePKS(DatabaseMetaData dbmd, DBObject dboTable, Table table) throws Exception
{    
    try (ResultSet rsPKs = getPrimaryKeys(dbmd, dboTable);) {
	    // Keyed by the KEY_SEQ text so that key columns come out in TreeMap order rather than row
	    // order.
	    Map map = new TreeMap();
	    String name = null;
	    boolean hasPK = false;
	    Index index;
	    // PRIMARY KEY
	    if (rsPKs != null)
	    {	        
	        while (rsPKs.next())
	        {
	            String columnName = getColumn(rsPKs, "COLUMN_NAME");
	            String seq = rsPKs.getString("KEY_SEQ");
	            // The name from the last row is the one used.
	            name = getColumn(rsPKs, "PK_NAME");       
	            
	            map.put(seq, columnName);
	            hasPK = true;
	        }
	        rsPKs.close();
	        if (hasPK){
		        if (null != name)
		        {
		            // An existing key with the same name is reused; a new one is created and
		            // stamped only when none exists, and an unnamed key always gets a new index.
		            index = (Index) table.getKeySet().getByName(name);
		            if (index == null) {
		                index = table.createIndex();
		                index.setName(name);
		                stampModelObject(index, table.getSchema(), name);
		            } 
		        }
		        else
		        {
		            index = table.createIndex();
		        }
		
		        for (Iterator it=map.values().iterator(); it.hasNext(); )
		        {
		            String columnName = (String)(it.next());
		            
		            if (null != columnName)
		            {                   
		                // Column names with no matching model column are skipped.
		                Column column = table.getElementByName(columnName);
		                if (column != null)
		                    index.add(column);   
		            }
		        }
		        index.setIndexState("Primary Constraint");
	        }
	    }
    }
}

protected void handleIndexes(DatabaseMetaData dbmd, DBObject dboTable, Table table) throws Exception
{
    try (ResultSet rsIndexes = getIndexInfo(dbmd, dboTable)) {
	    
	    // INDICES
	    if (rsIndexes != null)
	    {
	        while (rsIndexes.next())  
	        {
	            rsIndexes.getString(1);
	            rsIndexes.getString(2);
	            rsIndexes.getString(3);  
	            // getIndexInfo positions: 4 NON_UNIQUE, 6 INDEX_NAME, 7 TYPE, 9 COLUMN_NAME, 10
	            // ASC_OR_DESC; the rest are read and ignored.
	            boolean indNON_UNIQUE = rsIndexes.getBoolean(4);
	            rsIndexes.getString(5);
	            String ind_NAME= rsIndexes.getString(6);
	        
	            int ind_TYPE = rsIndexes.getInt(7);
	            rsIndexes.getString(8);
	            String col_NAME = rsIndexes.getString(9);
	            String colASC_OR_DESC = rsIndexes.getString(10);
	            
	            rsIndexes.getString(11);
	            rsIndexes.getString(12);
	            rsIndexes.getString(13);
	            
	            // Type 0 is the JDBC table statistic row, which describes no index and is skipped.
	            if (ind_TYPE > 0)         
	            {
	                String name = ind_NAME;
	
	                Index index;
	                if (name != null)
	                {
	                    // There is one row per indexed column, so rows with the same name add
	                    // columns to one index; an index already marked as primary key is left as
	                    // handlePKS built it.
	                    index = (Index) table.getKeySet().getByName(name);
	                    if (index == null) {
	                        index = table.createIndex();
	                        index.setName(name);
	                        stampModelObject(index, table.getSchema(), index.getName());  
	                    } else if(index.isPK()) {
	                    	//already processed
	                    	continue;
	                    }
	                }
	                else
	                    index = table.createIndex();
	
	                String columnName = col_NAME;                
	                Column column = table.getElementByName(columnName);
	                if (column != null) {
	                    index.add(column);  
	                    String sortOrder = colASC_OR_DESC;
	                    // Only "D" sets descending; any other value keeps the default order.
	                    if ("D".equalsIgnoreCase(sortOrder)) {
	                        index.setColumnSortOrder(column, "DESC"); 
	                    }
	                }
	                // NON_UNIQUE false marks the index as a unique constraint, checked again for
	                // each of its rows.
	                if (!indNON_UNIQUE) {
	                	index.setIndexState("Unique Constraint");
	                }
	                
	            }
	        }
	        rsIndexes.close();
	    }
    }
}

/**
 * Called by generate at most once per call, before the first Hive or Impala table is built.
 */
public static void createHiveUDPLibrary(Design design){
	
}


/**
 * MySQL type names mapped to the standard names used by the later lookups in getLogicalDatatype;
 * keys are upper case and looked up after toUpperCase.
 */
private static final Hashtable SYNONYM_TABLE = new Hashtable();
/**
 * Hive primitive names mapped to standard names, used when the by-name logical type lookup finds
 * nothing.
 */
private static final Hashtable HIVE_SYNONYM_TABLE = new Hashtable();
static {
    SYNONYM_TABLE.put("TEXT",       "CLOB");
    SYNONYM_TABLE.put("MEDIUMTEXT", "CLOB");
    SYNONYM_TABLE.put("TINYTEXT",   "CLOB");
    SYNONYM_TABLE.put("LONGTEXT",   "CLOB");
    SYNONYM_TABLE.put("LONG",   	"CLOB");
    
    SYNONYM_TABLE.put("BLOB",       "BLOB");       
    SYNONYM_TABLE.put("TINYBLOB",   "BLOB");
    SYNONYM_TABLE.put("MEDIUMBLOB", "BLOB");
    SYNONYM_TABLE.put("LONGBLOB",   "BLOB");
    
    SYNONYM_TABLE.put("TINYINT",    "SMALLINT");
    SYNONYM_TABLE.put("MEDIUMINT",  "SMALLINT");
    
    SYNONYM_TABLE.put("DATETIME",	"DATE");
    SYNONYM_TABLE.put("YEAR", 		"DATE");
    SYNONYM_TABLE.put("TIME",		"DATE");
    
    HIVE_SYNONYM_TABLE.put("SMALLINT", 	"SMALLINT");
    HIVE_SYNONYM_TABLE.put("INT", 		"INTEGER");
    HIVE_SYNONYM_TABLE.put("TINYINT",	"SMALLINT");
    HIVE_SYNONYM_TABLE.put("BIGINT", 	"BIGINT");
    
    HIVE_SYNONYM_TABLE.put("BOOLEAN", 	"SMALLINT");
    HIVE_SYNONYM_TABLE.put("BIGDECIMAL","NUMBER");
    HIVE_SYNONYM_TABLE.put("FLOAT", 	"BINARY_FLOAT");
    HIVE_SYNONYM_TABLE.put("DOUBLE", 	"BINARY_DOUBLE");
    HIVE_SYNONYM_TABLE.put("TIMESTAMP", "TIMESTAMP");
    HIVE_SYNONYM_TABLE.put("VARCHAR", 	"VARCHAR2");
    HIVE_SYNONYM_TABLE.put("CHAR", 		"CHAR");
    HIVE_SYNONYM_TABLE.put("BINARY", 	"RAW");
    HIVE_SYNONYM_TABLE.put("STRING", 	"VARCHAR2");    
}

    
    /**
     * Used for the per-table errors in generate; other methods log through the static
     * Logger.error.
     */
    private final static Logger LOGGER = new Logger(MOHTable.class);
}
