/*
 * Reads table, column, XML-column and identity-column metadata from an Oracle data dictionary over
 * JDBC and turns it into design-model objects. extract lists the tables of each selected schema as
 * DBObject entries, optionally carrying materialized view build modes and external-table marking.
 * initColumns then walks those entries, queries each table's columns, resolves each column type to
 * a logical, structured or collection type, and fills in columns, defaults, encryption settings
 * and storage proxies. Statements are prepared once per call and rebound per schema or table; the
 * XML and identity statements live in fields so follow-up lookups reuse them, and initColumns
 * closes them when it ends.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v9i;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import oracle.dbtools.crest.imports.MappingDatatypeNameLogicalDataType;
import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.oracle.MOHTableOracle;
import oracle.dbtools.crest.model.datatype.NativeDBType;
import oracle.dbtools.crest.model.datatype.StandardDatatypeNames;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.ValidTimeDimension;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.ColumnProxyOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.ColumnProxyOraclev12c;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.options.Settings;
import oracle.dbtools.common.util.Closeables;

public class MOHTableOraclev9i extends MOHTableOracle {

	private static final Logger LOGGER = new Logger(MOHTableOraclev9i.class);

	public MOHTableOraclev9i(AbstractDBMExtractionHandler dbmeHandler) {
		super(dbmeHandler);
	}

	/**
	 * The dbaUser flag picks the dba_ dictionary views instead of the all_ views in every query
	 * built below.
	 */
	public MOHTableOraclev9i(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
		super(dbmeHandler, dbaUser);
	}

	/**
	 * With only tables or only materialized views enabled, the work goes to getTables or
	 * getMViews. When both flags are set, or neither, this method runs one combined query per
	 * selected schema. It then marks external tables and returns every schema's DBObjects in one
	 * flat list. Failures for one schema are logged and skipped, so the list can be partial rather
	 * than the call failing.
	 */
	@Override
	public List extract(Connection sqlConnection, List schemas) throws Exception {
		Settings s = getDesign().getSettings();
		boolean mvs = s.isImportMViews();
		boolean ftabs = s.isImportTables();
		if (ftabs && !mvs) {
			return getTables(sqlConnection, schemas);
		} else if (!ftabs && mvs) {
			return getMViews(sqlConnection, schemas);
		}

		TimeLog.log("Extract Table begin");
		List list = new ArrayList();

		// Both statements are created lazily on the first selected schema and reused for the rest,
		// with only the owner bind changing; the outer finally closes them once all schemas are
		// done.
		PreparedStatement statement = null;
		PreparedStatement statement_ext = null;
		try {
			for (Iterator it = schemas.iterator(); it.hasNext();) {
				DBObject dboNext = (DBObject) it.next();
				// Unselected schemas contribute nothing, and they do not trigger statement
				// preparation.
				if (!dboNext.isSelected()) {
					continue;
				}
				String owner = dboNext.getName();
				List tables = new ArrayList();
				ResultSet rs = null;
				ResultSet rs_ext = null;
				try {
					if (statement == null) {
						String filterCondition = getFilterConditionOracle("TABLE_NAME");

						StringBuffer buffer = new StringBuffer();
						buffer.append("SELECT").append(' ');
						buffer.append("TABLE_NAME").append(' ').append(',');
						buffer.append("TABLE_TYPE").append(' ').append(',');
						buffer.append("TABLE_TYPE_OWNER").append(' ').append(',');
						buffer.append("PARTITIONED").append(' ').append(',');
						buffer.append("IOT_TYPE").append(' ').append(',');
						buffer.append("TEMPORARY").append(' ');
						// BUILD_MODE is selected only when materialized views are imported,
						// because it comes from the mviews view, which is joined in only in that
						// case.
						if (mvs) {
							buffer.append(',').append("BUILD_MODE").append(' ');
						}
						buffer.append("FROM").append(' ');
						buffer.append(dbaUser ? "dba_all_tables" : "all_all_tables").append(' ').append("a").append(' ');
						if (mvs) {
							buffer.append(',').append(' ').append(dbaUser ? "dba_mviews" : "all_mviews").append(' ').append("b").append(' ');
						}
						// Rows that belong to an index-organized table's overflow or mapping
						// segments have IOT_NAME set, so they are dropped. Only ordinary tables
						// and IOT heads (IOT_TYPE 'IOT') remain, and nested tables are excluded
						// too.
						buffer.append("WHERE").append(' ').append("IOT_NAME").append(' ').append("IS").append(' ').append("NULL").append(' ');
						buffer.append("AND").append(' ').append('(');
						buffer.append("IOT_TYPE").append(' ').append("IS").append(' ').append("NULL").append(' ');
						buffer.append("OR").append(' ').append("IOT_TYPE").append('=').append("'IOT'");
						buffer.append(')').append(' ');
						buffer.append("AND").append(' ').append("NESTED").append('=').append('\'').append("NO").append('\'').append(' ');
						buffer.append("AND").append(' ').append("a.").append("OWNER").append('=').append('?').append(' ');
						// Secondary objects are filtered out unless the handler asks for them.
						if (!getDbmeHandler().isSecondaryTables()) {
							buffer.append("AND").append(' ');
							buffer.append("SECONDARY").append('=').append('\'').append("N").append('\'').append(' ');
						}
						// The (+) markers make this an Oracle outer join, so plain tables still
						// come back, with BUILD_MODE null when there is no matching materialized
						// view.
						if (mvs) {
							buffer.append("AND").append(' ');
							buffer.append("a.").append("OWNER").append('=').append("b.").append("OWNER").append(' ').append("(+)").append(' ');
							buffer.append("AND").append(' ');
							buffer.append("a.").append("TABLE_NAME").append('=').append("b.").append("MVIEW_NAME").append(' ').append("(+)").append(' ');
						}

						// exclude queue tables
						buffer.append("AND").append(' ').append("NOT").append(' ').append("EXISTS").append(' ').append('(');
						buffer.append("SELECT").append(' ').append('1').append(' ');
						buffer.append("FROM").append(' ');
						buffer.append(dbaUser ? "dba_queue_tables" : "all_queue_tables").append(' ').append("c").append(' ');
						buffer.append("WHERE").append(' ').append("c.").append("OWNER").append('=').append("a.").append("OWNER").append(' ');
						buffer.append("AND").append(' ').append("c.").append("QUEUE_TABLE").append('=').append("a.").append("TABLE_NAME").append(')').append(' ');

						// The user's name filter is appended last, just before ORDER BY, so it
						// joins the other predicates with AND.
						if (filterCondition != null) {
							buffer.append("AND").append(' ').append(filterCondition).append(' ');
						}
						buffer.append("ORDER BY").append(' ').append("TABLE_NAME");
						String sql = buffer.toString();

						// A positive row limit makes the handler rewrite the finished SQL into a
						// paginated form. The owner parameter is still the only bind, set below.
						int limit = getDbmeHandler().getLimit();
						if (limit > 0) {
							sql = getDbmeHandler().getPaginatedQuery(sql);
						}

						statement = sqlConnection.prepareStatement(sql);
					}

					statement.setString(1, owner);
					rs = statement.executeQuery();
					if (rs != null) {
						while (rs.next()) {
							String objName = rs.getString("TABLE_NAME");
							String tableTypeOwner = rs.getString("TABLE_TYPE_OWNER");
							String tableType = rs.getString("TABLE_TYPE");
							// Each table starts with the global all-selected flag and type
							// "TABLE"; the external-table pass below can change the type later.
							DBObject dboTable = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), objName, "TABLE", owner);
							dboTable.setTypeName(tableType);
							dboTable.setTypeOwner(tableTypeOwner);
							String partitioned = rs.getString("PARTITIONED");
							String iotType = rs.getString("IOT_TYPE");
							if (mvs) {
								String buildMode = rs.getString("BUILD_MODE");
								dboTable.buildMode = buildMode;
							}
							// Any non-null IOT_TYPE marks an IOT; after the WHERE clause above,
							// that value can only be 'IOT'.
							if (iotType != null) {
								dboTable.isIOT = true;
							}
							String temporary = rs.getString("TEMPORARY");
							// PARTITIONED is compared against "YES" but TEMPORARY against "Y", and
							// both are trimmed first, so trailing blanks in the dictionary values
							// do not matter.
							if ("YES".equalsIgnoreCase(partitioned.trim())) {
								dboTable.partitioned = true;
							}
							if ("Y".equalsIgnoreCase(temporary.trim())) {
								dboTable.isTemporary = true;
							}

							tables.add(dboTable);
						}
						rs.close();
					}
				} catch (Exception e) {
					LOGGER.error("MOHTableOraclev9i.extract():", e);
				} finally {
					Closeables.close(rs);
				}

				// External tables are looked up only when tables are imported. They are matched by
				// exact name against the tables just read for this owner, so an external table the
				// first query did not return is ignored.
				if (s.isImportTables()) {
					try {
						if (statement_ext == null) {
							StringBuffer buffer = new StringBuffer();
							buffer.append("SELECT").append(' ');
							buffer.append("TABLE_NAME").append(' ');
							buffer.append("FROM").append(' ');
							buffer.append(dbaUser ? "dba_external_tables" : "all_external_tables").append(' ').append("a").append(' ');
							buffer.append("WHERE").append(' ');
							buffer.append("OWNER").append('=').append('?');
							String sql = buffer.toString();
							statement_ext = sqlConnection.prepareStatement(sql);
						}

						statement_ext.setString(1, owner);
						rs_ext = statement_ext.executeQuery();

						if (rs_ext != null) {
							// The inner loop stops at the first name match. Each external table
							// relabels at most one entry, and the cost grows with the number of
							// tables times the number of external tables.
							Object[] tabs = tables.toArray();
							while (rs_ext.next()) {
								String objName = rs_ext.getString("TABLE_NAME");

								for (int i = 0; i < tabs.length; i++) {
									DBObject dboTable = (DBObject) tabs[i];
									if (dboTable.getName().equals(objName)) {
										dboTable.setType("EXTERNAL TABLE");
										break;
									}
								}
							}
							rs_ext.close();
						}
					} catch (Exception e) {
						LOGGER.error("MOHTableOraclev9i.extract() external tables:", e);
					} finally {
						Closeables.close(rs_ext);
					}
				}

				// Tables are appended schema by schema, so within each schema the order follows
				// the ORDER BY TABLE_NAME of the query.
				list.addAll(tables);
			}
		} finally {
			Closeables.close(statement_ext, statement);
		}
		TimeLog.log("Extract Table end");
		return list;
	}

	/**
	 * Fills the model table of each DBObject with columns read from the column dictionary view.
	 * Resolved type information is shared across all tables in the call through a map keyed by
	 * native type text. The method clears colMap and drops any XML statement left from an earlier
	 * connection, so the lazily prepared follow-up statements are always built on this connection.
	 */
	@Override
	public void initColumns(Connection sqlConnection, List dbos) throws Exception {
		colMap.clear();
		xmlTypeCols_st = null;
		StorageDesign storageDesign = getStorageDesign();
		getDesign().getSettings().isImportCommentsInRDBMS();
		boolean details = getDbmeHandler().isImportColumnDetails();
		boolean oraclev11g = storageDesign instanceof StorageDesignOraclev11g;
		boolean oraclev12c= storageDesign instanceof StorageDesignOraclev12c; 
		// For a 12c storage design, all column work is handed to Columns12c, which shares colMap.
		// Errors there are printed and the method returns without running the query below.
		if(oraclev12c) {
			try {
				Columns12c c12 = new Columns12c(storageDesign, dbaUser, dbmeHandler, colMap);
				c12.initColumns12(sqlConnection, dbos, storageDesign);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// Encryption columns are read only when column details are imported, the design is 11g and
		// the setting asks for encryption in DDL. All three conditions must hold.
		boolean importEncryption = details && oraclev11g &&  ( storageDesign.getDesign().getSettings().isIncludeEncryptionInDDL());

		// TreeMap from native type text to TypeHolder, so each distinct type is resolved against
		// the design only once per call, for example once for all VARCHAR2 columns.
		Map map = new TreeMap();

		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT").append(' ');
		
		buffer.append("a.").append("COLUMN_NAME").append(',');
		buffer.append("DATA_TYPE").append(',');
		buffer.append("DATA_TYPE_MOD").append(',');
		buffer.append("DATA_TYPE_OWNER").append(',');
		buffer.append("DATA_LENGTH").append(',');
		buffer.append("DATA_PRECISION").append(',');
		buffer.append("DATA_SCALE").append(',');
		buffer.append("CHAR_USED").append(',');
		buffer.append("CHAR_LENGTH").append(',');
		buffer.append("NULLABLE").append(',');
		buffer.append("COLUMN_ID").append(',');
		
		if (oraclev11g) {
			buffer.append("VIRTUAL_COLUMN").append(',');
			if (importEncryption) {
				buffer.append("ENCRYPTION_ALG").append(',');
				buffer.append("SALT").append(',');
			}
			if (oraclev12c) {
				buffer.append("HIDDEN_COLUMN").append(',');
				buffer.append("USER_GENERATED").append(',');
				buffer.append("DEFAULT_ON_NULL").append(',');
				buffer.append("IDENTITY_COLUMN").append(',');
				if (importEncryption) {
					buffer.append("INTEGRITY_ALG").append(',');
				}
			}
		}
		
		if (oraclev12c) {
			buffer.append(' ').append("INTERNAL_COLUMN_ID").append(',');
		}

		buffer.append(' ');
		buffer.append("DATA_DEFAULT");

		buffer.append(' ');
		buffer.append("FROM").append(' ');
		// With encryption, the encrypted-columns view is added as alias c and outer-joined below
		// on owner, table and column name. Columns without encryption still appear, with a null
		// ENCRYPTION_ALG.
		if (oraclev11g) {
			buffer.append(dbaUser ? "dba_tab_cols" : "all_tab_cols").append(' ').append("a");
			if (importEncryption) {
				buffer.append(',');
				buffer.append(dbaUser ? "dba_encrypted_columns" : "all_encrypted_columns").append(' ').append("c");
			}
		} else {
			buffer.append(dbaUser ? "dba_tab_cols" : "all_tab_cols").append(' ').append("a");
		}

		buffer.append(' ');
		buffer.append("WHERE").append(' ');
		buffer.append("a.").append("OWNER").append('=').append('?').append(' ');
		buffer.append("AND").append(' ');
		buffer.append("a.").append("TABLE_NAME").append('=').append('?').append(' ');
		if (oraclev11g) {
			if (importEncryption) {
				buffer.append("AND").append(' ');
				buffer.append("a.").append("OWNER").append('=');
				buffer.append("c.").append("OWNER").append(' ').append("(+)").append(' ');
				buffer.append("AND").append(' ');
				buffer.append("a.").append("TABLE_NAME").append('=');
				buffer.append("c.").append("TABLE_NAME").append(' ').append("(+)").append(' ');
				buffer.append("AND").append(' ');
				buffer.append("a.").append("COLUMN_NAME").append('=');
				buffer.append("c.").append("COLUMN_NAME").append(' ').append("(+)").append(' ');
			}
		}
		// Hidden columns are filtered out in SQL here.
		if (!oraclev12c) {
			buffer.append("AND").append(' ');
			buffer.append("HIDDEN_COLUMN").append('=').append("'NO'").append(' ');
		}

		buffer.append("ORDER BY").append(' ');
		if (oraclev12c) {
			buffer.append("INTERNAL_COLUMN_ID");
		}
		else {
			buffer.append("COLUMN_ID");
		}

		String sql = buffer.toString();

		// One statement serves every table; only the owner and table-name binds change per
		// DBObject. A failure inside one table is logged and the loop moves on.
		PreparedStatement statement = sqlConnection.prepareStatement(sql);
		try {
			for (Iterator it = dbos.iterator(); it.hasNext();) {
				DBObject dbo = (DBObject) it.next();
				Table table = (Table) dbo.getTable();
				// The table proxy is looked up once per table; later it decides whether column
				// positions are recorded for index organization.
				TableProxyOracle tableProxy = (TableProxyOracle) storageDesign.getTableProxySet().getProxy(table.getObjectID());

				ResultSet rs = null;
				try {
					statement.setString(1, dbo.getSchema());
					statement.setString(2, dbo.getName());
					rs = statement.executeQuery();

					RDBMSType dbtype = storageDesign.getRDBMSType();

					if (rs != null) {
						boolean hasXMLTypeColumns = false;
						boolean hasIdentityColumn = false;
						while (rs.next()) {
							String colName = rs.getString("COLUMN_NAME");
							String colDatatype = rs.getString("DATA_TYPE");
							String ref = rs.getString("DATA_TYPE_MOD");
							String dt_owner = rs.getString("DATA_TYPE_OWNER");
							String pres = rs.getString("DATA_PRECISION");
							int colSize = rs.getInt("DATA_LENGTH");
							int colPrecision = 0;
							// Precision and scale are read as strings so that a null can mean "not
							// set". That null, not the parsed int, decides the branches further
							// down; a value that does not parse becomes 0.
							if (pres != null) {
								try {
									colPrecision = Integer.valueOf(pres).intValue();
								}
								catch (Exception e) {
									colPrecision = 0;
								}
							}
							String scale = rs.getString("DATA_SCALE");
							int colScale = 0;
							if (scale != null) {
								try {
									colScale = Integer.valueOf(scale).intValue();
								}
								catch (Exception e) {
									colScale = 0;
								}
							}
							// CHAR_USED becomes a suffix for the size parameter. For example,
							// CHAR_LENGTH 20 with 'C' gives "20 CHAR", with 'B' gives "20 BYTE",
							// and any other value gives just "20".
							String char_used = rs.getString("CHAR_USED");
							if (char_used == null) {
								char_used = "";
							} else if (char_used.equalsIgnoreCase("C")) {
								char_used = " CHAR";
							} else if (char_used.equalsIgnoreCase("B")) {
								char_used = " BYTE";
							} else {
								char_used = "";
							}
							int charLength = rs.getInt("CHAR_LENGTH");
							String allowNull = rs.getString("NULLABLE");
							int columnSeqNo = rs.getInt("COLUMN_ID");
							if (oraclev12c) {
								columnSeqNo = rs.getInt("INTERNAL_COLUMN_ID");
							}
							// Values from columns that the query did not select get fixed defaults
							// here, so the string comparisons further on never see a null from a
							// missing column.
							String virtualCol = oraclev11g ? rs.getString("VIRTUAL_COLUMN") : "";
							String encryptionAlg = importEncryption ? rs.getString("ENCRYPTION_ALG") : null;
							String salt = importEncryption ? rs.getString("SALT") : null;
							String hiddenColumn = oraclev12c ? rs.getString("HIDDEN_COLUMN") : "";
							String userGenerated = oraclev12c ? rs.getString("USER_GENERATED") : "YES";
							String defaultOnNull = oraclev12c ? rs.getString("DEFAULT_ON_NULL") : "";
							String identityColumn = oraclev12c ? rs.getString("IDENTITY_COLUMN") : "";
							String integrityAlg = (oraclev12c && importEncryption) ? rs.getString("INTEGRITY_ALG") : null;

							String colDefault = rs.getString("DATA_DEFAULT");

							// A name that is not all upper case must be quoted in DDL. For
							// example, "OrderId" gives true and "ORDER_ID" gives false.
							boolean nameNeedsQuotes = !colName.equals(colName.toUpperCase());
							if ("NO".equals(userGenerated) && ("YES".equals(hiddenColumn))) {
								if ("YES".equals(virtualCol) && "NUMBER".equals(colDatatype) && !colName.startsWith("SYS_")) {
									ValidTimeDimension validTimeDimension = table.createValidTimeDimension();
									validTimeDimension.setName(colName);
									validTimeDimension.setNameHasQuotes(nameNeedsQuotes);
									stampModelObject(validTimeDimension, table.getName(), colName);
								}
								else if ("ORA_ARCHIVE_STATE".equals(colName) && "VARCHAR2".equals(colDatatype)) {
									table.setRowArchival(true);
								}
								continue;
							}

							Column column;
							// For a table built on a structured type, only columns that already
							// exist as elements of that type are filled in; other dictionary
							// columns are skipped. XMLTYPE tables get no columns at all, and other
							// typed tables skip their SYS_NC system columns.
							if (table.getBasedOnStructuredType() != null) {
								column = table.getElementByName(colName);
								if (column == null) {
									continue;
								}
							} else {
								if ("SYS.XMLTYPE".equalsIgnoreCase(table.getBasedOnStructuredTypeLongName())) {
									continue;
								}
								String type = table.getBasedOnStructuredTypeLongName();
								if (type != null && !type.isEmpty() && colName.startsWith("SYS_NC")) {
									continue;
								}
								column = table.createColumn(colName);
								column.setNameHasQuotes(nameNeedsQuotes);
								stampModelObject(column, table.getName(), colName);
							}

							// Size text in parentheses is stripped from the type name before any
							// lookup, so that, for example, a TIMESTAMP with precision resolves
							// like plain TIMESTAMP.
							colDatatype = removeBrackets(colDatatype).trim();
							String nativeType = colDatatype;
							// A data type owner means a user-defined or system object type. The
							// cache key becomes owner-qualified, quoted if the name is mixed case,
							// and prefixed with REF for references. For example, owner HR with
							// type Addr_T as a REF gives REF HR."Addr_T". XMLTYPE keeps its bare
							// name, and a non-REF XMLTYPE flags the table for the XML follow-up
							// query.
							if (dt_owner != null) {
								if (colDatatype.equals("XMLTYPE")) {
									if ("REF".equalsIgnoreCase(ref)) {
										nativeType = "REF XMLTYPE";
									}
									else {
										hasXMLTypeColumns = true;
									}
								} else {
									if (!colDatatype.equals(colDatatype.toUpperCase())) {
										nativeType = "\"" + colDatatype + "\"";
									}
									nativeType = dt_owner + "." + nativeType;
									if ("REF".equalsIgnoreCase(ref)) {
										nativeType = "REF " + nativeType;
									}
								}
							}
							// On a cache miss the type is resolved in this order: structured type
							// by name, collection type by name, then a REF to neither counts as
							// handled. Otherwise the logical-type lookups run. Each TypeHolder
							// ends with at most one kind flag set.
							TypeHolder th = (TypeHolder) map.get(nativeType);
							if (th == null) {
								th = new TypeHolder();
								map.put(nativeType, th);
								boolean st_col_used = false;
								if (dt_owner != null) {
									StructuredType st = getDesign().getDataTypesDesign().getStructuredTypeSet().getByName(colDatatype);
									if (st != null) {
										th.strDT = true;
										th.strdt = st;
										st_col_used = true;
									} else {
										CollectionType ct = getDesign().getDataTypesDesign().getCollectionTypeSet().getByName(colDatatype);
										if (ct != null) {
											th.colDT = true;
											th.coldt = ct;
											st_col_used = true;
										}
										else {
											if ("REF".equalsIgnoreCase(ref)) {
												st_col_used = true;
											}
										}
									}
								}
								if (!st_col_used) {
									// Logical lookup order: the name-to-logical mapping, then the
									// native type by name, then the owner-qualified native type,
									// then the design's logical set by native type and site.
									// Anything still unresolved, or named UNKNOWN, maps to the
									// UNKNOWN logical type.
									String usedDatatype = StandardDatatypeNames.getUsedDatatypeName(colDatatype);
									LogicalDatatype logDatatype = MappingDatatypeNameLogicalDataType.getLogicalDatatype(dbtype, usedDatatype);
									if (logDatatype == null) {
										NativeDBType nt = StandardDatatypeNames.getNativeDBType(dbtype, usedDatatype);
										if (nt == null && dt_owner != null) {
											nt = StandardDatatypeNames.getNativeDBType(dbtype, dt_owner + "." + usedDatatype);
										}
										if (nt != null) {
											logDatatype = nt.getLogicalDatatype();
										}
									}
									if (logDatatype == null) {
										logDatatype = getDesign().getLogicalDatatypeSet().getLogTypeByNativeType(colDatatype, getDbmeHandler().getRDBMSSite().getType().getName());
									}
									if (logDatatype == null || "UNKNOWN".equalsIgnoreCase(usedDatatype)) {
										logDatatype = getDesign().getLogicalDatatypeSet().getLogTypeByName("UNKNOWN");
										th.ukndt = logDatatype;
										th.unknownDT = true;
									} else {
										th.ldt = logDatatype;
										th.logicalDT = true;
									}
								}
							}
							if (th.logicalDT) {
								colDatatype = colDatatype.toUpperCase();
								column.setUse((short) 1);
								column.setLogicalDatatype(th.ldt);

								// For TIMESTAMP types the fractional-seconds precision is taken
								// from DATA_SCALE and stored as the "precision" parameter.
								if (colDatatype.startsWith("TIMESTAMP")) {
									column.setDataTypeParameter("precision", String.valueOf(colScale));
								} 
								else if (colDatatype.equals("CHAR") ||
										 colDatatype.equals("VARCHAR2") ||
										 colDatatype.equals("VARCHAR")) {
									setParameter(column, "size", Integer.toString(charLength) + char_used);
									if (pres != null) {
										column.setDataTypeParameter("precision", String.valueOf(colPrecision));
										if (scale != null) {
											column.setDataTypeParameter("scale", String.valueOf(colScale));
										}
										column.setDataTypeSize(null);
									} 
									else if (scale != null) {
										setParameter(column, "precision", "*");
										setParameter(column, "scale", scale);
										column.setDataTypeSize(null);
									} 
									else if (colDatatype.startsWith("NUM")) {
										column.setDataTypeSize(null);
									}
								}
								else if (colDatatype.equals("NCHAR") ||
										 colDatatype.equals("NVARCHAR2") ||
										 colDatatype.equals("NVARCHAR")) {
									setParameter(column, "size", Integer.toString(charLength));
									if (pres != null) {
										column.setDataTypeParameter("precision", String.valueOf(colPrecision));
										if (scale != null) {
											column.setDataTypeParameter("scale", String.valueOf(colScale));
										}
										column.setDataTypeSize(null);
									} 
									else if (scale != null) {
										setParameter(column, "precision", "*");
										setParameter(column, "scale", scale);
										column.setDataTypeSize(null);
									} 
									else if (colDatatype.startsWith("NUM")) {
										column.setDataTypeSize(null);
									}
								}
								else {
									// Other types take DATA_LENGTH as size only when it is
									// non-zero. When precision or scale is present, or the name
									// starts with NUM, the size is cleared so that precision and
									// scale describe the type.
									if (colSize != 0) {
										column.setDataTypeParameter("size", String.valueOf(colSize));
									}
									if (pres != null) {
										column.setDataTypeParameter("precision", String.valueOf(colPrecision));
										if (scale != null) {
											column.setDataTypeParameter("scale", String.valueOf(colScale));
										}
										column.setDataTypeSize(null);
									} 
									else if (scale != null) {
										setParameter(column, "precision", "*");
										setParameter(column, "scale", scale);
										column.setDataTypeSize(null);
									} 
									else if (colDatatype.startsWith("NUM")) {
										column.setDataTypeSize(null);
									}
								}

								// LOB columns flag the table, and so do structured and collection
								// columns further on.
								if (colDatatype.equals("BLOB") || colDatatype.equals("CLOB") || colDatatype.equals("NCLOB")) {
									dbo.hasLOBs = true;
								}

								// For logical types, the native type text is rebuilt from the
								// column after its parameters are set, so it carries the resolved
								// size or precision rather than the stripped dictionary name.
								nativeType = column.getDatatypeString(storageDesign.getRDBMSType().getName());
							} 
							else if (th.strDT) {
								// A REF gets the structured type as a reference. A non-REF XMLTYPE
								// is stored as the XMLTYPE logical type instead of as a structured
								// type.
								if ("REF".equalsIgnoreCase(ref)) {
									column.setUse((short) 3);
									column.setReference(true);
									column.setStructuredType(th.strdt);
								}
								else if (colDatatype.equalsIgnoreCase("XMLTYPE")) {
									column.setUse((short) 1);
									column.setLogicalDatatype(this.getDesign().getLogicalDatatypeSet().getLogTypeByName("XMLTYPE"));
									hasXMLTypeColumns = true;
								}
								else {
									column.setUse((short) 3);
									column.setStructuredType(th.strdt);
									dbo.hasLOBs = true;
								}
							} 
							else if (th.colDT) {
								column.setUse((short) 4);
								column.setCollectionType(th.coldt);
								dbo.hasLOBs = true;
							} else {
								column.setUse((short) 1);
								column.setLogicalDatatype(th.ukndt);
							}
							column.setNativeDataType(nativeType);
							column.setNullsAllowed("Y".equalsIgnoreCase(allowNull));
							
							if (hiddenColumn.equals("YES")) {
								ColumnProxyOracle columnProxy = getColumnProxy(column);
								if (columnProxy instanceof ColumnProxyOraclev12c) {
									((ColumnProxyOraclev12c) columnProxy).setInvisible("YES");
								}								
							}
							if (identityColumn.equals("YES")) {
								hasIdentityColumn = true;
								column.setAutoIncrementColumn(true);
								column.setIdentityColumn(true);
								ColumnProxyOracle columnProxy = getColumnProxy(column);
								if (columnProxy != null) {
									columnProxy.setAutoIncrementDDL("IDENTITY_CLAUSE");
								}
							}
							else if (colDefault != null) {
								colDefault = colDefault.trim();
								if ("YES".equalsIgnoreCase(virtualCol)) {
									column.setComputed(true);
									column.setFormulaDesc(colDefault);
									column.setSourceType("Derived");									
								} 
								else {
									// A default ending in .NEXTVAL (any case) is read as a
									// sequence reference. The length check accepts only a result
									// from getFirstName at most four characters shorter than the
									// default; a 20-character default needs at least 16.
									int lastDotIndex = colDefault.lastIndexOf('.');
									if (lastDotIndex > -1 && colDefault.substring(lastDotIndex).equalsIgnoreCase(".NEXTVAL")) {
										String unquotedName = Token.getFirstName(colDefault, '"', '"');
										if (unquotedName.length() >= colDefault.length() - 4) {
											ColumnProxyOracle columnProxy = getColumnProxy(column);
											if (columnProxy instanceof ColumnProxyOraclev12c) {
												column.setAutoIncrementColumn(true);
												columnProxy.setAutoIncrementDDL("DEFAULT_CLAUSE");
												// Eight characters are removed for ".NEXTVAL", and
												// the rest is split at the last dot. For example,
												// HR.ORDERS_SEQ.NEXTVAL gives sequence ORDERS_SEQ
												// with user HR. The user is kept only when it
												// differs from the table's schema.
												String seqName = unquotedName.substring(0, unquotedName.length() - 8);
												String seqUser = "";
												int dotIndex = seqName.lastIndexOf('.');
												if (dotIndex > -1) {
													seqUser = seqName.substring(0, dotIndex);
													seqName = seqName.substring(dotIndex+1);
												}
												column.setAutoIncrementSequenceName(seqName);
												if (!seqUser.isEmpty() && !seqUser.equalsIgnoreCase(table.getSchema())) {
													UserOracle user = (UserOracle)((StorageDesignOracle)storageDesign).getUserSet().getByName(seqUser);
													columnProxy.setAutoIncrementUser(user);
												}
											}
										}
									}

									// The trimmed default text is stored even when it was also
									// recognised as a sequence reference.
									column.setDefaultValue(colDefault);
								}
							}
							
							if (defaultOnNull.equals("YES")) {
								column.setDefaultOnNull(true);
								ColumnProxyOracle columnProxy = getColumnProxy(column);
								if (columnProxy instanceof ColumnProxyOraclev12c) {
									((ColumnProxyOraclev12c) columnProxy).setDefaultOnNull("YES");
								}								
							}
							
							// Dictionary algorithm descriptions are mapped to short codes, for
							// example "AES 192 bits key" to AES192. Any other description still
							// marks the column as encrypted but leaves its algorithm unset.
							if (encryptionAlg != null) {
								ColumnProxyOracle columnProxy = getColumnProxy(column);
								if (columnProxy instanceof ColumnProxyOraclev11g) {
									ColumnProxyOraclev11g columnProxy11g = (ColumnProxyOraclev11g)columnProxy;
									columnProxy11g.setEncrypt("YES");
									if (encryptionAlg.equalsIgnoreCase("AES 192 bits key")) {
										columnProxy11g.setEncryptionAlgorithm("AES192");
									} else if (encryptionAlg.equalsIgnoreCase("AES 128 bits key")) {
										columnProxy11g.setEncryptionAlgorithm("AES128");
									} else if (encryptionAlg.equalsIgnoreCase("AES 256 bits key")) {
										columnProxy11g.setEncryptionAlgorithm("AES256");
									} else if (encryptionAlg.equalsIgnoreCase("3 Key Triple DES 168 bits key")) {
										columnProxy11g.setEncryptionAlgorithm("3DES168");
									}
									if ("SHA-1".equalsIgnoreCase(integrityAlg)) {
										columnProxy11g.setIntegrityAlgorithm("SHA-1");
									} 
									else if ("NOMAC".equalsIgnoreCase(integrityAlg)) {
										columnProxy11g.setIntegrityAlgorithm("NOMAC");
									}
									if (salt != null) {
										columnProxy11g.setUseSalt(salt);
									}
								}
							}
							// For index-organized tables, each column's object ID is recorded
							// under "schema:table:position", for example HR:ORDERS:3. The position
							// comes from COLUMN_ID, or from INTERNAL_COLUMN_ID on 12c.
							if (tableProxy != null && tableProxy.getOrganization().equals("INDEX")) {
								if (colMap == null) {
									colMap = new TreeMap();
								}
								String colMapKey = dbo.getSchema() + ":" + dbo.getName() + ":" + Integer.toString(columnSeqNo);
								colMap.put(colMapKey, column.getObjectID());
							}
						}

						rs.close();

						// The follow-up queries run only after this table's columns exist, because
						// both look columns up by name. They run only when column details are
						// imported.
						if (getDbmeHandler().isImportColumnDetails()) {
							if (hasXMLTypeColumns) {
								initXMLTypeColumns(sqlConnection, dbo);
							}
							if (hasIdentityColumn) {
								initIdentityColumn(sqlConnection, dbo);
							}
						}
					}
				} catch (Exception e) {
					LOGGER.error("MOHTableOraclev9i.initColumns():", e);
				} finally {
					Closeables.close(rs);
				}
			}
		} finally {
			Closeables.close(xmlTypeCols_st, identityCols_st, statement);
		}
	}

	/**
	 * Finds the storage proxy of a column by its object ID and casts it to the Oracle proxy type,
	 * so callers can test it for the 11g or 12c subclasses.
	 */
	private ColumnProxyOracle getColumnProxy(Column column) {
		return  (ColumnProxyOracle)getStorageDesign().getColumnProxySet().getProxy(column.getObjectID());
	}

	/**
	 * Lazily prepared statement for XML column details, shared by every table in one initColumns
	 * call; initColumns resets it on entry and closes it on exit.
	 */
	private PreparedStatement xmlTypeCols_st = null;

	/**
	 * Adds XML schema URL, element, storage type and, on 11g, the any-schema and non-schema flags
	 * to the column proxies of one table. The proxy is found by column name, so columns without a
	 * proxy are skipped. Errors are logged, not thrown, so the caller's column loop keeps going.
	 */
	protected void initXMLTypeColumns(Connection sqlConnection, DBObject dbo) throws Exception {
		boolean oraclev11g = getStorageDesign() instanceof StorageDesignOraclev11g;
		Table table = (Table) dbo.getTable();
		if (xmlTypeCols_st == null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT").append(' ');
			buffer.append("COLUMN_NAME").append(',');
			buffer.append("XMLSCHEMA").append(',');
			buffer.append("ELEMENT_NAME").append(',');
			buffer.append("STORAGE_TYPE");
			// ANYSCHEMA and NONSCHEMA are selected only for 11g designs, and they are read back
			// under the same condition, so the 11g casts below only run for those rows.
			if (oraclev11g) {
				buffer.append(',');
				buffer.append("ANYSCHEMA").append(',');
				buffer.append("NONSCHEMA");
			}
			buffer.append(' ');
			buffer.append("FROM").append(' ');
			buffer.append(dbaUser ? "dba_xml_tab_cols" : "all_xml_tab_cols").append(' ');
			buffer.append("WHERE").append(' ');
			buffer.append("OWNER").append('=').append('?').append(' ');
			buffer.append("AND").append(' ');
			buffer.append("TABLE_NAME").append('=').append('?');
			String sql = buffer.toString();
			xmlTypeCols_st = sqlConnection.prepareStatement(sql);
		}
		ResultSet rs = null;
		try {
			xmlTypeCols_st.setString(1, dbo.getSchema());
			xmlTypeCols_st.setString(2, table.getName());
			rs = xmlTypeCols_st.executeQuery();

			if (rs != null) {
				TableProxyOracle tableProxy = (TableProxyOracle) getStorageDesign().getTableProxySet().getProxy(table.getObjectID());
				while (rs.next()) {
					String colName = rs.getString("COLUMN_NAME");
					String xmlSchema = rs.getString("XMLSCHEMA");
					String xmlElementName = rs.getString("ELEMENT_NAME");
					String xmlStorageType = rs.getString("STORAGE_TYPE");
					String anySchema = null;
					String nonSchema = null;
					if (oraclev11g) {
						anySchema = rs.getString("ANYSCHEMA");
						nonSchema = rs.getString("NONSCHEMA");
					}

					ColumnProxyOraclev9i columnProxy = (ColumnProxyOraclev9i) tableProxy.getColumnProxyByName(colName);
					if (columnProxy != null) {
						if (xmlSchema != null) {
							columnProxy.setXmlSchemaUrl(xmlSchema);
						}
						if (xmlElementName != null) {
							columnProxy.setXmlSchemaElement(xmlElementName);
						}
						if (xmlStorageType != null) {
							// Dictionary storage names are turned into the model's wording: BINARY
							// becomes "BINARY XML" and OBJECT-RELATIONAL becomes "OBJECT
							// RELATIONAL". Other values pass through unchanged.
							if (xmlStorageType.equals("BINARY")) {
								xmlStorageType = "BINARY XML";
							}
							else if (xmlStorageType.equals("OBJECT-RELATIONAL")) {
								xmlStorageType = "OBJECT RELATIONAL";
							}

							columnProxy.setStoreAs(xmlStorageType);
						}
						if (anySchema != null) {
							((ColumnProxyOraclev11g) columnProxy).setAllowAnySchema(anySchema);
						}
						if (nonSchema != null) {
							((ColumnProxyOraclev11g) columnProxy).setAllowNonSchema(nonSchema);
						}
					}
				}

				rs.close();
			}
		} catch (Exception e) {
			LOGGER.error("MOHTableOraclev9i.initXMLTypeColumns():", e);
		} finally {
			Closeables.close(rs);
		}
	}

	/**
	 * Lazily prepared statement for identity column options; it is closed in the finally of
	 * initColumns along with the other statements.
	 */
	private PreparedStatement identityCols_st = null;

	/**
	 * Reads the generation type and the option string of each identity column of one table and
	 * copies them onto the matching model column. Columns that are not found by name are skipped,
	 * and errors are logged rather than thrown.
	 */
	protected void initIdentityColumn(Connection sqlConnection, DBObject dbo) throws Exception {
		Table table = (Table) dbo.getTable();
		if (identityCols_st == null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT").append(' ');
			buffer.append("COLUMN_NAME").append(',');
			buffer.append("GENERATION_TYPE").append(',');
			buffer.append("IDENTITY_OPTIONS").append(' ');
			buffer.append("FROM").append(' ');
			buffer.append(dbaUser ? "dba_tab_identity_cols" : "all_tab_identity_cols").append(' ');
			buffer.append("WHERE").append(' ');
			buffer.append("OWNER").append('=').append('?').append(' ');
			buffer.append("AND").append(' ');
			buffer.append("TABLE_NAME").append('=').append('?');
			String sql = buffer.toString();
			identityCols_st = sqlConnection.prepareStatement(sql);
		}
		ResultSet rs = null;
		try {
			identityCols_st.setString(1, dbo.getSchema());
			identityCols_st.setString(2, table.getName());
			rs = identityCols_st.executeQuery();

			if (rs != null) {
				while (rs.next()) {
					String colName = rs.getString("COLUMN_NAME");
					Column column = table.getElementByName(colName);
					if (column != null) {
						String generationType = rs.getString("GENERATION_TYPE");
						column.setAutoIncrementGenerateAlways(generationType.equals("ALWAYS"));
						String identityOptions = rs.getString("IDENTITY_OPTIONS");
						// IDENTITY_OPTIONS is a comma-separated list of "NAME: value" pairs, for
						// example "START WITH: 1, INCREMENT BY: 1". Each token is split at its
						// first colon and both halves are trimmed. Tokens without a colon are
						// ignored.
						StringTokenizer tok = new StringTokenizer(identityOptions, ",");
						while (tok.hasMoreElements()) {
							String option =  tok.nextToken();
							int colonIndex = option.indexOf(':');
							if (colonIndex > -1) {
								String optName = option.substring(0, colonIndex).trim();
								String optValue = option.substring(colonIndex + 1).trim();
								try {
									if (optName.equals("START WITH")) {
										column.setAutoIncrementStartWith(optValue);
									}
									else if (optName.equals("INCREMENT BY")) {
										column.setAutoIncrementIncrementBy(Integer.parseInt(optValue));
									}
									else if (optName.equals("MAX_VALUE")) {
										if (optValue.equals("9999999999999999999999999999") && column.getAutoIncrementIncrementBy() > 0) {
											//IB is +ve, don't persist the implicit 'NOMAXVALUE' value
										}
										else {
											column.setAutoIncrementMaxValue(optValue);
										}
									}
									else if (optName.equals("MIN_VALUE")) {
										if (optValue.equals("1") && column.getAutoIncrementIncrementBy() > 0 
										|| optValue.equals("-999999999999999999999999999") && column.getAutoIncrementIncrementBy() < 0) {
											//IB is +ve or -ve, don't persist the implicit 'NOMINVALUE' value
										}
										else {
											column.setAutoIncrementMinValue(optValue);
										}
									}
									else if (optName.equals("CYCLE_FLAG")) {
										column.setAutoIncrementCycle(optValue.equals("Y"));
									}
									else if (optName.equals("CACHE_SIZE")) {
										// A cache size of 0 is stored and also marks the cache as
										// disabled. A value that does not parse here or in
										// INCREMENT BY is skipped by the empty catch, and the
										// remaining options are still read.
										int cacheSize = Integer.parseInt(optValue);
										column.setAutoIncrementCache(cacheSize);
										column.setAutoIncrementDisableCache(cacheSize == 0);
									}
									else if (optName.equals("ORDER_FLAG")) {
										column.setAutoIncrementOrder(optValue.equals("Y"));
									}
								} catch (NumberFormatException e) {}
							}
						}
					}
				}

				rs.close();
			}
		} catch (Exception e) {
			LOGGER.error("MOHTableOraclev9i.initIdentityColumn():", e);
		} finally {
			Closeables.close(rs);
		}
	}

	/**
	 * Strips each bracketed part of a type name and recurses on the text after the closing
	 * bracket. For example, "TIMESTAMP(6) WITH TIME ZONE" becomes "TIMESTAMP" plus " " plus "WITH
	 * TIME ZONE", and "FLOAT(126)" becomes "FLOAT". A name starting with "(" or having none is
	 * returned unchanged.
	 */
	protected String removeBrackets(String input) {
		int length = input.length();
		int ind = input.indexOf('(');
		String result;
		if (ind > 0) {
			result = input.substring(0, ind);
			int close_ind = input.indexOf(')');
			// The rest is handled only when the closing bracket is not the last character;
			// otherwise the text before the opening bracket is the whole result.
			if ((close_ind > 0) && (close_ind < (length - 1))) {
				String rest = input.substring(close_ind + 1, length);
				result = result.trim() + " " + removeBrackets(rest).trim();
			}
		} else {
			// there were no brackets in the string
			result = input;
		}
		return result;
	}

	/**
	 * Single place where computed size, precision and scale parameters are set; being protected, a
	 * subclass can override it.
	 */
	protected void setParameter(Column column, String param, String value) {
		column.setDataTypeParameter(param, value);
	}

	/**
	 * Cached result of resolving one native type: at most one of the four flags is set, and only
	 * the matching field next to it is filled.
	 */
	class TypeHolder {

		boolean logicalDT = false;
		boolean strDT = false;
		boolean colDT = false;
		boolean unknownDT = false;
		LogicalDatatype ldt;
		LogicalDatatype ukndt;
		StructuredType strdt;
		CollectionType coldt;
	}
}
