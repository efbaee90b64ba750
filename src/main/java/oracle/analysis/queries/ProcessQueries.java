package oracle.analysis.queries;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.analysis.db.DBInfoExtractor;
import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.queryanalysis.Column;
import oracle.schema.analysis.queryanalysis.DBInfo;
import oracle.schema.analysis.queryanalysis.MiscUtil;
import oracle.schema.analysis.queryanalysis.ParseSql;
import oracle.schema.analysis.queryanalysis.Schema;
import oracle.schema.analysis.queryanalysis.Table;
import oracle.schema.analysis.util.PropEnv;

public class ProcessQueries {
	/**
	 * Read once, when the class loads; changing the property later has no effect on this process.
	 */
	private static boolean processQueryTables = PropEnv.getPropEnv("processQueryTables", true);

	/**
	 * Static, so the schemas gathered are shared by every instance and persist across calls until
	 * removed.
	 */
	private static HashMap<String, Schema> schemas = new HashMap<String, Schema>();

	private static final String select = "select ";
	private static final String with = "with ";
	private DBInfo dbInfo = null;
	private Connection conn;

	/**
	 * When the given connection is null, the one created by DBInfoExtractor is used instead.
	 */
	public ProcessQueries(Connection conn) {
		final DBInfoExtractor ix = new DBInfoExtractor(conn);
		dbInfo = ix.dbInfo;
		this.conn = conn;
		if (conn == null) {
			this.conn = ix.conn;
		}
	}

	/**
	 * sets connection if it was null
	 * 
	 * @param conn
	 *            - connection to use
	 */
	public void setConnIfNull(Connection conn) {
		if (this.conn == null) {
			this.conn = conn;
		}
	}

	
	public ProcessQueries() {
		AnalysisLogger.logDebug("ProcessQueries: Error - no connection transferred");
		final DBInfoExtractor ix = new DBInfoExtractor(null);
		dbInfo = ix.dbInfo;
		conn = ix.conn;

	}

	/**
	 * Running totals of nanoseconds spent in each stage, and counters c1 (joins linked) and c2
	 * (tables added by a join); shared by all instances and never reset here.
	 */
	public static long t1 = 0;
	public static long t2 = 0;
	public static long t3 = 0;
	public static long t4 = 0;
	public static long t5 = 0;
	public static long t6 = 0;
	public static long t7 = 0;
	public static long t8 = 0;
	public static long t9 = 0;
	public static long t10 = 0;
	public static long t11 = 0;
	public static long t12 = 0;
	public static long t13 = 0;
	public static long t14 = 0;
	public static long t15 = 0;
	public static long c1 = 0;
	public static long c2 = 0;

	/**
	 * do pre-processing for query
	 * 
	 * @param sql
	 *            - SQL text
	 * @param user
	 *            - used for unqualified tables
	 * @return false if the query could not be processed
	 */
	public boolean addQuery(String sql, String user) {

		long st=System.nanoTime();
		long et;
		
		// Remove unnecessary information from the query
		final StringBuilder q = ParseSql.removeCommentsAndUnRelatedQueries(sql);
		
		final long t1i=(et=System.nanoTime())-st;
		t1+=t1i;st=et;
		
		// Null means nothing usable remained after cleaning the text.
		if (q == null)
			return false;
		// Split multiple queries to separate items.
		// We might get tuple multiple queries that contain subqueries as separate
		// queries
		final HashMap<String, String> sba = SplitMultiQueries(q);
		
		final long t2i=(et=System.nanoTime())-st;
		t2+=t2i;st=et;		

		// At this point we have list*{query names(or temp name), queries}
		// analyze the queries
		final HashMap<String, ParseSql> ql = new HashMap<String, ParseSql>();
		final ArrayList<String> schemaList = new ArrayList<String>();
		for (final Map.Entry<String, String> e : sba.entrySet()) {
			final String queryText = e.getValue();
			final String qName = e.getKey();
			ql.put(qName, new ParseSql(queryText, user, qName));
		}
		
		final long t3i=(et=System.nanoTime())-st;
		t3+=t3i;st=et;		

		boolean startQuery = true;
		for (final Map.Entry<String, ParseSql> entry : ql.entrySet()) {
			final ParseSql query = entry.getValue();
			// Is it main query or a virtual one?
			if (isQueryTableAQuery(ql, query) && !processQueryTables) {
				continue; // Skip virtual query since we 'll expand fields to real tables
			}							
						
			final long t4i=(et=System.nanoTime())-st;
			t4+=t4i;st=et;		

			for (String schemaName : query.getSchema()) {

				if (dbInfo != null) {// we have a connection
					try {
						// Names are looked up unquoted and upper-cased, so "Sales" and sales both
						// load SALES.
						dbInfo.load(conn, schemaName.replace("\"", "").toUpperCase());// performance:
																						// driver
																						// gets info
																						// on all
																						// schemas
					} catch (SQLException e) {
						AnalysisLogger.logDebug("Error while loading dbinfo: "+e.getMessage());
					}
				}

				// Find out if we have such a schema and add a new one if needed
				Schema schema = addSchemaIfNeeded(schemaName, dbInfo);

				// Stop if the schema is not found in DBInfo
				if (schema == null) {
					// Returns at once, leaving schemas and tables added by earlier loop passes in
					// place.
					return false;
				}
				final long t5i=(et=System.nanoTime())-st;
				t5+=t5i;st=et;		
				
				// add information about tables and columns for the schema
				// If table in the query was already there (that is query was
				// executed in pieces (like 1st select, then join)
				// - use previous value
				schema.setdbInfo(dbInfo);
				// startQuery stays true only until the first schema reports that it did not take
				// the query.
				if (!schema.addQueryIfNeeded(query, startQuery, ql)) {
					startQuery = false;
				}
				
				
				if(!schemaList.contains(schemaName)) schemaList.add(schemaName);
				
			}			
			//we add join when both tables were already added.
			// add columns that were in joins. This is done to avoid situation
			// when we have a join/where clause with column like
			// T.C=Other.Table.With.Column but we have not found a column or
			// table in the query itself.
			addJoinColumns(user,query);	
			final long t6i=(et=System.nanoTime())-st;
			t6+=t6i;st=et;		
		
		}
		
		//Since the schema may be added when there was no driver it may later contain very few or no tables.
		//make sure we do not add such schemas
		for (String schemaName: schemaList) {
			Schema schema=getSchema(schemaName);
			if (schema!=null &&(schema.getTables()==null || schema.getTables().isEmpty())) {
				schemas.remove(schemaName);
			}
		}
		
		return true;
	}

	// check if query has all source tables from the query list defined in
	// current sql
	private boolean isQueryTableAQuery(HashMap<String, ParseSql> ql, ParseSql query) {
		int totalTables = 0;
		int virtualTables = 0;
		// check tables used in the query
		for (String tableName : query.getFrom()) {
			// get table name from possible alias
			tableName = MiscUtil.removeAliasFromName(tableName);
			++totalTables;
			// check if such table was previously defined in the query body
			if (ql.containsKey(tableName)) {
				++virtualTables;
			}
		}
		// Example: FROM a, b where a is a named query gives total 2, virtual 1, so the result is
		// false in this mode and true in the other.
		if (processQueryTables) {// we just check if the query has unresolvable tables. If it does
									// not we do not need to process such a table
			if (totalTables == virtualTables) {
				return true;
			} else {
				return false;
			}
		} else {
			if (virtualTables > 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	// Splits the SQL text into separate queries keyed by query name
	// (names come from "with" blocks, the rest get their number in the map)
	private static HashMap<String, String> SplitMultiQueries(StringBuilder q) {

		// Matching runs on a lower-cased, trimmed copy, but text is cut from the original builder,
		// so the trim must not shift positions for the indexes to line up.
		String strLC = q.toString().toLowerCase().trim();
		final HashMap<String, String> res = new HashMap<String, String>();
		boolean inDoubleQuote = false;
		boolean inSingleQuote = false;
		boolean ok = true; // context is OK to check for subquery (for example
							// not inside of ' or "
		boolean withQ = false;
		String queryName = "";
		int start = -1;
		int startNest = 0;
		int nest = 0;
		int last = -1;
		final ArrayDeque<int[]> outer = new ArrayDeque<int[]>();
		for (int i = 0; i < strLC.length(); ++i) {
			final char c = strLC.charAt(i);
			switch (c) {
			case '(':
				if (ok) {
					++nest;
				}
				break;
			case ')':
				if (ok) {
					--nest;
					// A select that started inside parentheses ends when nesting drops below its
					// start level.
					if (nest < startNest) {
						if (start >= 0) {
							res.put(queryName.isEmpty() ? String.valueOf(res.size()) : queryName, q.substring(start, i));
							if (!outer.isEmpty()) {
								final int[] o = outer.pop();
								start = o[0];
								startNest = o[1];
							} else {
								start = -1;
								startNest = 0;
								queryName = "";
								last = i;
							}
						}
					}
				}
				break;
			case '\'':
				if (!inDoubleQuote) {
					inSingleQuote = !inSingleQuote;
				}
				ok = !inDoubleQuote && !inSingleQuote;
				break;
			case '"':
				if (!inSingleQuote) {
					inDoubleQuote = !inDoubleQuote;
				}
				ok = !inDoubleQuote && !inSingleQuote;
				break;
			case ';':// got complete query
				if (ok) {
					if (start >= 0) {
						// Pieces without a select, such as plain statements before a semicolon,
						// are dropped.
						if (strLC.substring(start).contains(select)) {// we may have statements like select 2 from dual; etc
						  res.put(queryName.isEmpty() ? String.valueOf(res.size()) : queryName, q.substring(start, i));
						}
						start = -1;
						startNest = 0;
						last = i;
					}
				}
				break;
			case 's':
				if (ok && strLC.substring(i).startsWith(select)) {
					if (start >= 0 && nest > startNest)
						outer.push(new int[] { start, startNest });
					start = i;
					startNest = nest;
					// Jumps past the keyword; the loop's ++i supplies the last step.
					i += select.length() - 1;
				}
				break;
			case 'w':
				if (ok && strLC.substring(i).startsWith(with)) { // a new query
																	// block
					i += with.length() - 1;
					final int end = MiscUtil.traverseR(i, q);
					queryName = q.substring(i, end).trim();
					withQ = true; // mark that some previous queries might be
									// present
					i = end;
				}
				break;
			case ',':
				// In a with clause, a top-level comma begins the next named block, whose name runs
				// up to the position traverseR returns.
				if (withQ && nest == 0) { // force new query if we are not
											// inside a subquery
					if (start < 0) { // first select.* )
						final int end = MiscUtil.traverseR(i + 1, q);
						queryName = q.substring(i + 1, end).trim();
						i = end;
					}
				}
				break;
			default:
				break;

			}
		}

		// Keeps the trailing query only if enough text follows the last cut: more than the length
		// of "select " plus 5 characters.
		if (ok && last < (strLC.length() - select.length() - 5)) {
			if (start >= 0) {
				if (last < 0)
					last = 0;
				// An unnamed piece is keyed by its number, so several never overwrite one another.
				res.put(queryName.isEmpty() ? String.valueOf(res.size()) : queryName, q.substring(last, strLC.length()));
			}
		}
		return res;
	}

	static long dbg = 0;

	/**
	 * Links each join field to a column, creating the column or its table when absent. Adding a
	 * table changes the table list being iterated, so the scan stops and starts over.
	 */
	private void addJoinColumns(String user, ParseSql query) {
		long st=System.nanoTime();
		long et;
		for (final String schemaName : query.getSchema()) {
			Schema schema = getSchema(schemaName);
			// table list might increase so we start from scratch
			boolean restartTableLoop = false;
			do {
				restartTableLoop = false;
				for (final Table table : schema.getTables()) {
					for (final Column column : table.getColumns()) {
						for (final String field : column.getJoins()) {
							Column joinColumn = getColumnByField(field, user);
							
							final long t7i=(et=System.nanoTime())-st;
							t7+=t7i;st=et;		
							if (joinColumn == null) {
								// try to add new column to the existing table
								joinColumn = addColumnByField(field, user, query);
								
								final long t8i=(et=System.nanoTime())-st;
								t8+=t8i;st=et;		
								if (joinColumn == null) {
									// Table does not exist - adding table &
									// column
									Column col = addTableAndColumnByField(field, user, query);
									final long t9i=(et=System.nanoTime())-st;
									t9+=t9i;st=et;										
									if (col != null) {
										restartTableLoop = true;
										++c2;
									}
									// Leaves this column's joins unfinished; when a table was
									// added, the restart scans them again.
									break;
								}
							}
							column.addJoinIfNeeded(joinColumn);
							final long t10i=(et=System.nanoTime())-st;
							t10+=t10i;st=et;		
							++c1;
						}
						if (restartTableLoop) break;
					}
					st=System.nanoTime();
					// we do this to update joins for table functions																																																										
					table.updateTable(table.getName(),schema,query);
					final long t11i=(et=System.nanoTime())-st;
					t11+=t11i;st=et;		
					
					if (restartTableLoop) break;
					
				}
			} while (restartTableLoop);// We do this to avoid concurrent exception when inner loop updates iterators
		}
	}

	/**
	 * returns the schema with the given name, adding it to the list if it is
	 * valid in the schema cache. Returns null otherwise
	 * 
	 * @param name
	 *            - schema name
	 * @param dbInfo
	 *            - schema cache from driver
	 * @return Schema
	 */
	private Schema addSchemaIfNeeded(final String name, final DBInfo dbInfo) {
		// Returns an existing schema, or creates one only when dbInfo knows the name. dbInfo must
		// not be null here.
		Schema schema = getSchema(name);
		if (schema == null) {
			if (dbInfo.isValid(name)) { // schema
										// found
										// in
										// db
										// dump
				// TODO - add more info from the dump, like foreign keys, etc
				schema = new Schema(name);
				ProcessQueries.schemas.put(name, schema);
			}
		}
		return schema;
	}

	/**
	 * get a reference to a column in question. Returns null if could not find
	 * required column
	 * 
	 * @param field
	 *            - column name, optionally qualified by table and schema
	 * @param user
	 *            - schema used for unqualified tables
	 * @return column or null
	 */
	private Column getColumnByField(final String field, final String user) {
		String f1 = MiscUtil.getFirstNameFromField(field);
		String f2 = MiscUtil.getSecondNameFromField(field);
		String f3 = MiscUtil.getThirdNameFromField(field);

		// A two-part name is read as Table.Column in the user's schema.
		if (f3 == null) {// Table.Column - schema is the user
			f3 = f2;
			f2 = f1;
			f1 = user;
		}
		final Schema schema = getSchema(f1);
		if (schema == null)
			return null;
		final Table table = schema.getTable(f2);
		if (table == null)
			return null;
		final Column column = table.getColumn(f3);
		return column;
	}

	/**
	 * adds column to a table already present in the schema
	 * 
	 * @param field
	 *            - column name, optionally qualified by table and schema
	 * @param user
	 *            - schema used for unqualified tables
	 * @param query
	 *            - query the column comes from
	 * @return column or null if schema or table are not found
	 */

	private Column addColumnByField(final String field, final String user, ParseSql query) {
		String f1 = MiscUtil.getFirstNameFromField(field);
		String f2 = MiscUtil.getSecondNameFromField(field);
		String f3 = MiscUtil.getThirdNameFromField(field);

		if (f3 == null) {// Table.Column - schema is the user
			f3 = f2;
			f2 = f1;
			f1 = user;
		}
		final Schema schema = getSchema(f1);
		if (schema == null)
			return null;
		final Table table = schema.getTable(f2);
		if (table == null)
			return null;
		final Column column = table.addColumnIfNeeded(f3, query);
		return column;
	}

	private Column addTableAndColumnByField(final String field, final String user, ParseSql query) {

		long st=System.nanoTime();
		long et;
		
		String f1 = MiscUtil.getFirstNameFromField(field);
		String f2 = MiscUtil.getSecondNameFromField(field);
		String f3 = MiscUtil.getThirdNameFromField(field);

		
		final long t12i=(et=System.nanoTime())-st;
		t12+=t12i;st=et;		
		if (f3 == null) {// Table.Column - schema is the user
			f3 = f2;
			f2 = f1;
			f1 = user;
		}
		final Schema schema = getSchema(f1);
		
		final long t13i=(et=System.nanoTime())-st;
		t13+=t13i;st=et;		
		
		if (schema == null)
			return null;
		Table table = schema.addTableIfNeeded(f2, query);

		final long t14i=(et=System.nanoTime())-st;
		t14+=t14i;st=et;				
		
		Column column = null;
		if (table != null) {
			column = table.addColumnIfNeeded(f3, query);

			
			final long t15i=(et=System.nanoTime())-st;
			t15+=t15i;st=et;						
			
		} else {
			AnalysisLogger.logDebug("Internal error: no table:" + f2);
		}
		return column;
	}

	/**
	 * get schema by name. null if not found
	 * 
	 * @param name
	 *            : name of the schema
	 */
	private Schema getSchema(final String name) {
		for (final Map.Entry<String, Schema> set : schemas.entrySet()) {
			if (set.getKey() != null) {
				if ((MiscUtil.oracleEqual(set.getValue().getName(), name))) {
					return set.getValue();
				}
			}
		}
		return null;
	}

	public static HashMap<String, Schema> getSchemas() {
		return schemas;
	}
}
