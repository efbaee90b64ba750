/*
 * Turns a JSON list of tables, each given by owner and object_name, into one formatted SQL SELECT
 * that joins them, and writes that SQL back as the POST response. doPost parses the list and gives
 * each table a letter alias. It then asks the data dictionary for foreign keys running between the
 * listed tables to build the WHERE conditions, and asks ALL_TAB_COLUMNS for each table's columns
 * to build the SELECT and FROM lists. Both dictionary queries are fixed templates into which a
 * generated predicate is spliced at a marker, with every owner and name passed as a numbered bind.
 * The alias map, keyed by DBObject and compared on owner and name, ties rows from both queries
 * back to the requested tables.
 */
package oracle.dbtools.sdw;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.app.Format;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.json.objects.JSONObjectsProvider;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Bound to this path for JSON bodies, for callers holding the ResourceModules privilege, and
 * active only when the feature.sdw setting enables it; only POST is handled here.
 */
@Dispatches(@PathTemplate(
		value="/_sdw/_services/joiner/",
		requiresPrivilege="oracle.dbtools.auth.privileges.builtin.ResourceModules",
		accepts={"application/json"}
))
@EnabledBy("feature.sdw")
@Provides @Priority(5)
public class SDWJoiner extends HttpServlet {
	private static final long serialVersionUID = 3243486166145215441L;
	private final Connection conn;
	private final JDBCStatements jdbc;
	private final Statements stmts;
	private final Log LOG;

	
	// The connection, statement factories and log are shared by both dictionary query methods.
	@Inject
	SDWJoiner(final Connection conn, final JDBCStatements jdbc, final Statements stmts, final Log log) {
		this.conn = conn;
		this.jdbc = jdbc;
		this.stmts = stmts;
		this.LOG = log;
	}

	// The foreign-key WHERE text is built before the SELECT and FROM text but appended after it.
	// When no key links two different listed tables that text is empty, and the result is a plain
	// cross join of the tables.
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		
		String joinStatement = "";
		List<DBObject> dbObjects = this.parseRequestObjects(req);
		
		Map<DBObject, String> tableAliases = this.generateTableAliases(dbObjects);
		
		String whereClause = this.executeFKQuery(dbObjects, tableAliases);
		
		joinStatement = this.executeColumnsQuery(dbObjects, tableAliases);
		
		joinStatement += whereClause;
		
		String formattedStatment = this.formatData(joinStatement);
		
		this.writeOutput(formattedStatment, resp);
	}
	
	// Numbers the tables in request order and writes each number in base 24, using the letters of
	// mapping as digits, so the first 24 tables get one letter and later ones get two. Example:
	// index 0 gives "0" and so A; index 23 gives "n", digit 23, the last letter Z; index 24 gives
	// "10" and so BA. A null list yields an empty map.
	private Map<DBObject, String> generateTableAliases(List<DBObject> dbObjects)
	{
		Map<DBObject, String> tableAliases = new HashMap<>();
		Integer counter = 0;
		if(dbObjects != null)
		{
			char [] mapping = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'Y', 'Z'};
			for(DBObject dbObject : dbObjects)
			{
				String transformedBase = Integer.toString(counter, mapping.length);
				StringBuilder currentAlias = new StringBuilder("");
				
				for (int i = 0; i < transformedBase.length(); ++i)
					{
						// Each base-24 digit character is parsed back to its value 0..23 and used
						// as an index into mapping.
						Integer decimalDigit = Integer.parseInt(""+transformedBase.charAt(i), mapping.length);
						currentAlias.append(mapping[decimalDigit]);
					}

				tableAliases.put(dbObject, currentAlias.toString());
				++counter;
			}
		}
		return tableAliases;
	}
	
	// Quotes an identifier when it does not start with a letter followed only by letters, digits,
	// #, $ or _, or when its upper-cased form is in RESERVED_WORDS_LIST; otherwise it is returned
	// as given, and null stays null. Example: EMP stays EMP, order becomes "order", and FIRST NAME
	// becomes "FIRST NAME".
	private String normalizeIdentifier(String identifier)
	{
		if(identifier == null)
		{
			return null;
		}
		else
		{
			boolean needsDoubleQuotes = !identifier.matches("^\\p{Alpha}([[\\p{Alnum}]#$_])*$") || RESERVED_WORDS_LIST.contains(identifier.toUpperCase());
			
			if(needsDoubleQuotes==true)
			{
				return "\""+identifier+'\"';
			}
			else
			{
				return identifier;
			}
		}
	}
	
	// Builds the SELECT list and the FROM list. Column rows for all requested tables come back
	// from one query and are grouped per table. The lists are then emitted in request order, so
	// the first table's columns come first and each table's columns keep COLUMN_ID order.
	private String executeColumnsQuery(List<DBObject> dbObjects, Map<DBObject, String> tableAliases)
	{
		//STEP 1 - Generate WHERE clause with table_name and owner
		Pair<String,Map<String,String>> pairClause = this.generateColumnsWhereClause(dbObjects);
		String whereClause = pairClause.first();
		Map<String,String> binds = pairClause.second();
				
		//STEP 2 - Execute query to fill SELECT region with columns
		String columnsQuery = this.COLUMNS_CLAUSE.replace(this.REPLACEMENT_PATTERN, whereClause);

		Statement stmt = null;
		Statement.Builder b = stmts.query().append(columnsQuery);
		stmt = b.build();

		StringBuilder joinSelect = new StringBuilder("");
		Map<String, Integer> columnUsage = new HashMap<>();
		Map<DBObject, List<String>> columns = new HashMap<>();
		
		try 
		{
			
			try (BindableQuery query = jdbc.query(conn, stmt)) 
			{
				query.bind(binds);
				try (ResultSet rs = query.executeQuery()) 
				{
					//If no result set was returned, by-pass execution
					if(rs==null)
					{
						// With no result set the method returns an empty string, which skips the
						// FROM list too.
						return "";
					}
					else
					{
						//Build SELECT clause with the columns of every object
						joinSelect.append("SELECT");
						
						while (rs.next()) 
						{
							String tableName = rs.getString("TABLE_NAME");
							String tableOwner = rs.getString("OWNER");
							String column = rs.getString("COLUMN_NAME");
							
							// A DBObject built from the row matches a requested key only when
							// owner and name are equal strings as returned by the dictionary.
							DBObject tempObject = new DBObject(tableOwner, tableName);
							List<String> objectColumns = columns.get(tempObject);
							
							if(objectColumns == null)
							{
								objectColumns = new ArrayList<>();
								columns.put(tempObject, objectColumns);
							}
							objectColumns.add(column);
						}
						
						boolean isFirst = true;
						for(DBObject currentObject : dbObjects)
						{
							List<String> currentColumns = columns.get(currentObject);
							String tableAlias = tableAliases.get(currentObject);
							// An object with no visible columns has no list here and the request
							// is rejected.
							if(currentColumns == null)
							{
								throw new BadRequestException(new IllegalArgumentException(currentObject.owner + "." + currentObject.name));
							}
							for(String column : currentColumns)
							{
								String currentAs = "";
								// Repeated column names are kept apart: the first use is plain and
								// later uses get a numbered alias. Example: ID in tables A, B and
								// C gives A.ID, B.ID as ID_1, C.ID as ID_2.
								Integer timesColumnUsed =  columnUsage.get(column);
								if(timesColumnUsed != null)
								{
									currentAs = " as "+ normalizeIdentifier(column+"_"+columnUsage.get(column));
									columnUsage.put(column, timesColumnUsed + 1);
								}
								else
								{
									columnUsage.put(column, 1);
								}
								
								if(isFirst)
								{
									isFirst = false;
									joinSelect.append(" ");
								}
								else
								{
									joinSelect.append(", ");
								}
								
								joinSelect.append(normalizeIdentifier(tableAlias));
								joinSelect.append(".");
								joinSelect.append(normalizeIdentifier(column));
								joinSelect.append(currentAs);
							}
						}
						joinSelect.append(" ");
					}
				}
			} 
		}
		catch (SQLException e) 
		{
			// On an SQL failure this logs the error and fails the request.
			LOG.severe(e);
			throw new InternalServerException(e);
		}
		// The FROM list names each table as owner.name followed by its alias, in request order,
		// e.g. HR.EMP A, HR.DEPT B.
		boolean isFirstObject = true;
		joinSelect.append("FROM ");
		for(DBObject currentObject : dbObjects)
		{	
			if(isFirstObject)
			{
				joinSelect.append(" ");
				isFirstObject = false;
			}
			else
			{
				joinSelect.append(", ");
			}
			
			joinSelect.append(normalizeIdentifier(currentObject.owner));
			joinSelect.append(".");
			joinSelect.append(normalizeIdentifier(currentObject.name));
			joinSelect.append(" ");
			joinSelect.append(normalizeIdentifier(tableAliases.get(currentObject)));
			joinSelect.append(" ");
		}
		return joinSelect.toString();
	}
	
	// Builds the predicate for the columns query: one (table_name AND owner) group per table,
	// joined with OR and led by WHERE, plus the map from bind name to value. An empty or null list
	// yields just a space, so the columns query then runs with no filter.
	private Pair<String,Map<String,String>> generateColumnsWhereClause(List<DBObject> dbObjects)
	{
		StringBuilder where = new StringBuilder(" ");
		Map<String,String> reverseBinds = new HashMap<>();

		if((dbObjects != null) && (dbObjects.size() > 0))
		{
			where.append("WHERE ");
			
			boolean isFirstObject = true;

			for(DBObject dbObject : dbObjects)
			{
				//Generate bind and entity
				this.generateReverseBind(reverseBinds, dbObject);
				String nameBind = ":" + reverseBinds.get(dbObject.name);
				String ownerBind = ":" + reverseBinds.get(dbObject.owner);
				String entity = this.generateClauseEntity("ALL_TAB_COLUMNS", "table_name", "owner", nameBind, ownerBind, "AND");			
				
				//Append entity
				if(isFirstObject)
				{	
					isFirstObject = false;
				}
				else
				{
					where.append(" OR ");
				}

				where.append(entity);
			}
			where.append(" ");
		}
		return Pair.pair(where.toString(), this.invertBinds(reverseBinds));
	}
	
	// Runs the foreign-key query and turns each returned column pair into alias.column =
	// alias.column, joined with AND. Composite keys give one row per column position, so every key
	// column is matched.
	private String executeFKQuery(List<DBObject> dbObjects, Map<DBObject, String> tableAliases)
	{

		StringBuilder whereClause = new StringBuilder("WHERE");
				
		Pair<String,Map<String,String>> queryEntity = this.getForeignKeysQuery(dbObjects);
		String sql = queryEntity.first();
		Map<String,String> binds = queryEntity.second();

		Statement stmt = null;
		Statement.Builder b = stmts.query().append(sql);
		stmt = b.build();
		
		try 
		{
			try (BindableQuery query = jdbc.query(conn, stmt)) 
			{
				query.bind(binds);
				try (ResultSet rs = query.executeQuery()) 
				{
					if(rs!=null) {
						boolean isFirst = true;
						while (rs.next()) 
						{
							String tableName = rs.getString("TABLE_NAME");
							String tableColumn = rs.getString("COLUMN_NAME");
							String tableOwner = rs.getString("OWNER");
							String rTableName = rs.getString("R_TABLE_NAME");
							String rTableColumn = rs.getString("R_COLUMN_NAME");
							String rTableOwner = rs.getString("R_OWNER");
							
							DBObject tableObject = new DBObject(tableOwner, tableName);
							DBObject rTableObject = new DBObject(rTableOwner, rTableName);
							
							String tableAlias = tableAliases.get(tableObject);
							String rTableAlias = tableAliases.get(rTableObject);
							
							// A key whose two ends are the same table has equal aliases on both
							// sides and adds no condition, since the statement has one alias per
							// table.
							if(tableAlias.equals(rTableAlias))
							{
								continue;
							}
							
							if(isFirst)
							{
								isFirst = false;
								whereClause.append(" ");
							}
							else
							{	
								whereClause.append(" AND ");	
							}
							// Example: a key from HR.EMP (alias A) column DEPT_ID to HR.DEPT
							// (alias B) column ID adds A.DEPT_ID = B.ID.
							whereClause.append(normalizeIdentifier(tableAlias));
							whereClause.append(".");
							whereClause.append(normalizeIdentifier(tableColumn));
							whereClause.append(" = ");
							whereClause.append(normalizeIdentifier(rTableAlias));
							whereClause.append(".");
							whereClause.append(normalizeIdentifier(rTableColumn));
						}
					}
				}
				
			} 
		}
		catch (SQLException e) 
		{
			// A failed foreign-key query is only logged. The request continues with whatever
			// conditions were gathered before the failure, possibly none.
			LOG.severe(e);
		}
		
		// When the text is still just the seed, no condition was added, and no WHERE is emitted at
		// all.
		if("WHERE".equals(whereClause.toString()))
		{
			return "";
		}
		else
		{
			return whereClause.toString();
		}
	}
	
	// Builds the predicate for CONSTRAINT_CLAUSE as AND ((c group OR ...) AND (r group OR ...)),
	// so both the referencing and the referenced constraint must belong to a requested table. One
	// bind map serves both sides, so each distinct value gets one bind. An empty or null list adds
	// nothing to the template.
	private Pair<String,Map<String,String>> getForeignKeysQuery(List<DBObject> dbObjects)
	{
		
		StringBuilder whereClause = new StringBuilder("");
		StringBuilder referencingClause = new StringBuilder("(");
		StringBuilder referencedClause = new StringBuilder("(");
		Map<String,String> reverseBinds = new HashMap<>();
		
		if((dbObjects != null) && (dbObjects.size() > 0)) 
		{	
			whereClause.append("AND (");
			Boolean isFirstObject = true;
			
			for(DBObject dbObject : dbObjects)
			{
				//Generate binds and clauses
				this.generateReverseBind(reverseBinds, dbObject);
				String nameBind = ":" + reverseBinds.get(dbObject.name);
				String ownerBind = ":" + reverseBinds.get(dbObject.owner);
				String referencingRestriction = this.generateClauseEntity("c", "table_name", "owner", nameBind, ownerBind, "AND");
				String referencedRestriction = this.generateClauseEntity("r", "table_name", "owner", nameBind, ownerBind, "AND");
				
				//Append entity
				if(isFirstObject)
				{	
					isFirstObject = false;
				}
				else
				{
					referencingClause.append(" OR ");
					referencedClause.append(" OR ");
				}
				referencingClause.append(referencingRestriction);
				referencedClause.append(referencedRestriction);
			}
			referencingClause.append(")");
			referencedClause.append(")");
			whereClause.append(referencingClause);
			whereClause.append(" AND ");
			whereClause.append(referencedClause);
			whereClause.append(")");
		}
		
		String query = this.CONSTRAINT_CLAUSE.replace(this.REPLACEMENT_PATTERN, whereClause.toString());
		Pair<String,Map<String,String>> resultPair = Pair.pair(query, this.invertBinds(reverseBinds));
		
		return resultPair;
	}
	
	// Turns the value-to-bind-name map into the bind-name-to-value map passed to query.bind; bind
	// names are unique, so nothing is lost.
	private Map<String, String> invertBinds(Map<String, String> binds)
	{
		if(binds == null)
		{
			return null;
		}
		else
		{
			Map<String, String> reversedBinds = new HashMap<>();
			
			for(String key : binds.keySet())
			{
				reversedBinds.put(binds.get(key), key);
			}
			
			return reversedBinds; 
			
		}
	}
	
	// Example: table c with binds :autobind_1 and :autobind_2 gives (c.table_name =
	// sys.DBMS_ASSERT.SQL_OBJECT_NAME(:autobind_1)  AND c.owner =
	// sys.DBMS_ASSERT.SCHEMA_NAME(:autobind_2) ). The DBMS_ASSERT calls make the database check
	// the bound values as an existing object name and schema name.
	private String generateClauseEntity(String table, String nameColumn, String ownerColumn, String nameBind, String ownerBind, String operator)
	{
		StringBuilder clause = new StringBuilder("(");

			clause.append(table);
			clause.append(".");
			clause.append(nameColumn);
			clause.append(" = ");
			clause.append("sys.DBMS_ASSERT.SQL_OBJECT_NAME(");
			clause.append(nameBind);
			clause.append(") ");
			clause.append(" "+operator+" ");
			clause.append(table);
			clause.append(".");
			clause.append(ownerColumn);
			clause.append(" = ");
			clause.append("sys.DBMS_ASSERT.SCHEMA_NAME(");
			clause.append(ownerBind);
			clause.append(") ");
		
		clause.append(")");
		return clause.toString();
	}
	
	// Gives each distinct string a bind named autobind_ plus the next count, and reuses the bind
	// when the value was already seen. Example: (HR, EMP) then (HR, DEPT) yields EMP to
	// autobind_1, HR to autobind_2 and DEPT to autobind_3.
	private void generateReverseBind(Map<String,String> reverseBinds, DBObject dbObject)
	{
		if(!reverseBinds.containsKey(dbObject.name))
		{
			reverseBinds.put(dbObject.name, "autobind_"+(reverseBinds.size()+1));
		}
		
		if(!reverseBinds.containsKey(dbObject.owner))
		{
			reverseBinds.put(dbObject.owner, "autobind_"+(reverseBinds.size()+1));
		}
	}
	
	// Expects a body like {"objects":[{"owner":"HR","object_name":"EMP"}]}. Tables keep the
	// array's order, which sets both alias order and column order.
	private List<DBObject> parseRequestObjects(HttpServletRequest req)
	{
		List<DBObject> objects = new ArrayList<>();
		String jsonBody = "";
		 
		JSONObject jsonRoot;
		
		try {
			 jsonBody = StreamCopy.string(req.getInputStream());
		} catch (IOException e1) {
			throw new BadRequestException(e1);
		}
		
		try
		{
			 jsonRoot = (JSONObject) JSON_PROVIDER.read(jsonBody);
			 JSONArray array = (JSONArray) jsonRoot.get("objects");
			 
			 array.values();
			 
			 for (Object item : array.values()) {
				 JSONObject dbObj = (JSONObject) item;
				 objects.add(new DBObject(dbObj.get("owner").toString(), dbObj.get("object_name").toString()));
			 }
			
			 return objects;
		}
		catch (Throwable e)
		{
			throw new BadRequestException(e);
		}
	}
	
	// Pretty-prints the generated statement with the formatter, after putting upper case as the
	// idCase option in its options map.
	private String formatData(String input) throws IOException
	{
		
		Format formatter = new Format();
		
		Map<String, Object> options = new HashMap<>();
		
		formatter.options.put("idCase", Format.Case.UPPER);
		formatter.setOptions(options);
		
		String output = formatter.format(input);		

		return output;
	}
	
	private void writeOutput(String output, HttpServletResponse resp)
	{
		try 
		{	
			// The character encoding is set before getWriter, as the servlet API requires for it
			// to affect the writer.
			resp.setContentType(ContentTypes.SQL.toString());
			resp.setCharacterEncoding("UTF-8");
			resp.getWriter().append(output);
			resp.flushBuffer();
		} catch (IOException e) 
		{
			throw new InternalServerException(e);
		}
	}

	// Key for the alias and column maps; equality is by owner and name, and HashMap lookups rely
	// on the equals and hashCode below agreeing.
	class DBObject
	{
		String owner;
		String name;
		
		@SuppressWarnings("unused")
		public DBObject(String owner, String name)
		{
			this.owner = owner;
			this.name = name;
			// Nulls become empty strings, so a missing owner or name compares as the empty string.
			if(this.owner == null)
				this.owner = "";
			if(this.name == null)
				this.name = "";
		}
		public boolean equals(Object e)
		{
			//If object is null, return false
			if(e == null) {
				return false;
			}
			//If object is not a DBObject return false
			DBObject other = null;
			// Any argument that is not a DBObject fails the cast and compares unequal.
			try {
				other = (DBObject) e;
			} catch(ClassCastException t) {
				return false;
			}	
			//Fields that are null on both sides count as equal
			boolean sameOwner = false;
			boolean sameName = false;
			if(this.owner == null && other.owner == null) sameOwner = true;
			if(this.name == null && other.name == null) sameName = true;
			//If both are null, return true
			if(sameOwner && sameName) return true;
			//Compare the fields not yet known to be equal
			if(!sameOwner) sameOwner = this.owner.equals(other.owner);
			if(!sameName) sameName = this.name.equals(other.name);
			return sameOwner && sameName;
		}
		/**
		 * Equal owner and name give equal hashes. Different pairs can collide, e.g. (A.B, C) and
		 * (A, B.C) both hash "A.B.C", but equals still tells them apart.
		 */
		public int hashCode()
		{
			return (this.owner + "." + this.name).hashCode();
		}
	}

	private static final JSONObjects JSON_PROVIDER = new JSONObjectsProvider();
	
	// Marker in both query templates where the generated predicate is inserted.
	private final String REPLACEMENT_PATTERN = "$__ORDS_WHERE_CLAUSE__";
	
	// Foreign-key query: each column c of a referencing ('R') constraint is paired with the column
	// r at the same position in the constraint it references. Rows whose two ends are the same
	// table sort last, then by owner, constraint name and position, which fixes the order of the
	// join conditions.
	private final String CONSTRAINT_CLAUSE = "WITH "
			+ " constraints AS (SELECT c.owner, "
			+ "  c.constraint_name, "
			+ "  c.constraint_type, "
			+ "  c.table_name, "
			+ "  cols.column_name, "
			+ "  cols.position, "
			+ "  c.r_owner, "
			+ "  c.r_constraint_name " 
			+ " FROM all_constraints c" 
			+ " INNER JOIN all_cons_columns cols"
			+ " ON c.constraint_name = cols.constraint_name"
			+ " AND c.owner = cols.owner " + ")"
			+ " SELECT "
			+ "   c.owner, " 
			+ "   c.constraint_name, " 
			+ "   c.table_name, " 
			+ "   c.column_name, "
			+ "   r.owner r_owner, " 
			+ "   r.table_name r_table_name, " 
			+ "   r.column_name r_column_name, "
			+ "   c.position from constraints c"
			+ " INNER JOIN constraints r ON c.r_constraint_name = r.constraint_name"
			+ " AND c.r_owner = r.owner" 
			+ " AND c.position = r.position" 
			+ " AND c.constraint_type = 'R'    "  
			+ "$__ORDS_WHERE_CLAUSE__" 
			+ " ORDER BY ("
			+ " CASE WHEN c.owner = r.owner AND c.table_name = r.table_name THEN 1 ELSE 0 END ) ASC,"
            + " c.owner ASC," 
			+ " c.constraint_name ASC," 
			+ " c.position ASC";
			
	// Column query; each table's columns come back in COLUMN_ID order, which the SELECT list
	// keeps.
	private final String COLUMNS_CLAUSE = "SELECT OWNER, TABLE_NAME, COLUMN_NAME"
			+ " FROM ALL_TAB_COLUMNS"
			+ " $__ORDS_WHERE_CLAUSE__"
			+ " ORDER BY OWNER DESC,"
			+ " TABLE_NAME DESC,"
			+ " COLUMN_ID ASC";
	
	// Checked against the upper-cased identifier. Symbol entries would already fail the identifier
	// pattern, so they are quoted either way.
	private static final List<String> RESERVED_WORDS_LIST = Arrays.asList("OR", "DECIMAL", "FROM", "CHECK", "MINUS", "=", "THEN", "START", "MODIFY", "RAW", 
			"VALIDATE", "INTERSECT", "PCTFREE", "VALUES", ",", "TABLE", "*", "LIKE", "ALTER", "INITIAL", "-", "EXISTS", "GROUP", "SYNONYM", "/", "ANY", "LEVEL", 
			"FLOAT", "VIEW", "DISTINCT", "SMALLINT", "FOR", "BY", "SYSDATE", "UNION", "WHERE", "WITH", "AUDIT", "PRIOR", "ASC", "ACCESS", "VARCHAR2", ")", 
			"DROP", "AND", "ADD", "LOCK", "HAVING", "NUMBER", "UPDATE", "BETWEEN", "LONG", "CURRENT", ":", "ROWID", "ON", "INSERT", "WHENEVER", 
			"ALL", "OF", "UID", "DELETE", "EXCEPT", "CHAR", "TO", "MAXEXTENTS", "ONLINE", "ORDER", "MODE", "+", "UNIQUE", "[", "ELSE", "SET", 
			"IMMEDIATE", "IN", "SHARE", "TRIGGER", "COMPRESS", "CONNECT", "INCREMENT", "COMMENT", "CLUSTER", "GRANT", "ROW", "DESC", 
			"ROWS", "NOAUDIT", "INTEGER", "DATE", "SIZE", "REVOKE", "PUBLIC", "OFFLINE", "DEFAULT", "@", "AS", "IDENTIFIED", "CREATE", "]", "^", "NULL", 
			"INTO", "SELECT", "OPTION", ">", "RENAME", "SESSION", "RESOURCE", "INDEX", "&", "EXCLUSIVE", "(", "ROWNUM", 
			"MLSLABEL", "SUCCESSFUL", "IS", "!", "USER", "NOWAIT", "|", "FILE", ".", "NOT", "COLUMN", "VARCHAR", "<", "NOCOMPRESS");

}
