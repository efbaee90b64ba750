/*
 * Caches JDBC column metadata as two parallel lists, full names of the form SCHEMA.table.column
 * and their JDBC type codes. It then answers existence, type and spelling questions from them.
 * load fetches every visible column, or one schema at a time with each schema fetched at most
 * once. The isValid overloads test for a column, table or schema and memoise each answer in
 * validMapCash, keyed by the normalised name. getColumnType maps a name to a JDBCType name, and
 * getValidTableName recovers a table's stored spelling. Only the schema part of stored names is
 * uppercased; table and column keep the case the metadata reports.
 */
package oracle.schema.analysis.queryanalysis;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class DBInfo {

	private ArrayList<String> columns = null;
	private ArrayList<Integer> columnTypes = null;
	private ArrayList<String> schemas = new ArrayList<String>();
	private HashMap<String, Boolean> validMapCash = new HashMap<String, Boolean>();
	private HashMap<String, String> TableQueryNameToRealNameMapCash = new HashMap<String, String>();

	/**
	 * All four patterns are null, so every column the driver exposes is loaded. Results append to
	 * the lists, so calling this twice stores each column twice.
	 */
	public void load(Connection conn) throws SQLException {
		DatabaseMetaData m = conn.getMetaData();
		ResultSet cols = m.getColumns(null, null, null, null);
		fillColumns(cols);
		cols.close();
	}

	public void load(Connection conn, String schema_) throws SQLException {
		// Schemas already loaded are skipped, and SYS is never loaded.
		if (schemas.contains(schema_) || schema_.equals("SYS"))
			return;
		schemas.add(schema_);
		DatabaseMetaData m = conn.getMetaData();
		ResultSet cols = m.getColumns(null, schema_, null, null);
		fillColumns(cols);
		cols.close();
	}

	/**
	 * Both lists are created lazily and appended in step, so index i of columns always pairs with
	 * index i of columnTypes.
	 */
	private void fillColumns(ResultSet cols) throws SQLException {
		if (columns == null)
			columns = new ArrayList<String>();
		if (columnTypes == null)
			columnTypes = new ArrayList<Integer>();
		while (cols.next()) {
			String schema = cols.getString("TABLE_SCHEM");
			String table = cols.getString("TABLE_NAME");
			String col = cols.getString("COLUMN_NAME");
			int dataTypeCode = cols.getInt("DATA_TYPE");
			String fullColName = concat(schema, table, col);
			columnTypes.add(dataTypeCode);
			columns.add(fullColName);
		}
	}

	public boolean isValid(String schema, String table, String col) {
		if (columns == null)
			return false;
		String fullColName = concat(schema, table, col);
		// Both true and false results are stored, so a false answer cached before a later load is
		// still returned after it.
		Boolean cashed = validMapCash.get(fullColName);
		if (cashed == null) {
			cashed = new Boolean(false);
			// Every entry is scanned without early exit, and matching is exact and case-sensitive
			// on the table and column parts.
			for (String existingFullName : columns) {
				if (fullColName.equals(existingFullName)) {
					cashed = true;
				}
			}
			validMapCash.put(fullColName, cashed);
		}
		return cashed;

	}
	
	public String getColumnType(String schemaTableCol)
	{
		String jType=null;
		for(int index=0;index<columns.size();index++) {
				String existingFullName = columns.get(index);
				// The query name is uppercased and unquoted, then compared exactly, so it matches
				// only entries whose table and column were stored in upper case. The first match
				// wins, and null is returned when nothing matches.
				if (schemaTableCol.toUpperCase().replace("\"", "").equals(existingFullName)) {
					int typeCode = columnTypes.get(index);
					try {
					jType=JDBCType.valueOf(typeCode).getName();
					}
					catch(Exception e)
					{
						// JDBCType.valueOf throws for codes it does not define, such as
						// vendor-specific types; those columns get this marker instead.
						jType="UKNOWN";
					}
					break;
				}
			}
		
		return jType;
	}
	
	public String getColumnType(String schema, String table, String col)
	{
		String fullColName = concat(schema, table, col);
		return getColumnType(fullColName);
	}

	public boolean isValid(String schema, String table) {
		if (columns == null)
			return false;
		// The trailing dot in the key makes the prefix match stop at a whole table name, e.g.
		// table T1 does not match an entry for T10.
		String fullColName = concat(schema, table + ".").toUpperCase().replace("\"", "");
		Boolean cashed = validMapCash.get(fullColName);
		if (cashed == null) {
			cashed = new Boolean(false);
			for (String existingFullName : columns) {
				if (existingFullName.toUpperCase().replace("\"", "").startsWith(fullColName)) {
					cashed = true;
				}
			}
			validMapCash.put(fullColName, cashed);
		}
		return cashed;
	}

	public boolean isValid(String schema) {
		if (columns == null)
			return false;
		// Quoted input keeps its case with the quotes removed, and unquoted input is uppercased.
		// Stored entries are normalised the same way when they start with a quote.
		String fullColName =schema.contains("\"")?schema.replace("\"", ""):schema.toUpperCase();
		Boolean cashed = validMapCash.get(fullColName);
		if (cashed == null) {
			cashed = new Boolean(false);
			for (String efn : columns) {
				efn=efn.startsWith("\"")?efn.replace("\"", ""):efn.toUpperCase();
				if (efn.startsWith(fullColName)) {
								cashed = true;
				}
			}
			validMapCash.put(fullColName, cashed);
		}
		return cashed;
	}
	
	/**
	 * Performs a case-insensitive schema.table lookup and returns the table name as stored, e.g.
	 * hr.employees builds the key HR.EMPLOYEES., matches HR.Employees.ID and returns Employees. A
	 * cached false from isValid skips the scan, and when several entries match, the last one wins.
	 */
	public String getValidTableName(String schema, String table) {
		if (columns == null)
			return null;
		String cached = null;
		String fullColName = concat(schema, table + ".").toUpperCase().replace("\"", "");
		Boolean exists = validMapCash.get(fullColName);
		if (exists == null || exists) {
			cached = TableQueryNameToRealNameMapCash.get(fullColName);
			if (cached == null) {
				for (String existingFullName : columns) {
					if (existingFullName.toUpperCase().replace("\"", "").startsWith(fullColName)) {
						// Drops the schema part, then keeps the text up to the next dot, which is
						// the stored table name.
						int loc = existingFullName.indexOf(".");
						existingFullName = existingFullName.substring(loc + 1);
						loc = existingFullName.indexOf(".");
						cached = existingFullName.substring(0, loc);
					}
				}
				if (cached != null && cached.isEmpty())
					cached = "";
				TableQueryNameToRealNameMapCash.put(fullColName, cached);
			}
		}
		// An empty cached name is reported to callers as null.
		if (cached != null && cached.isEmpty())
			cached = null;
		return cached;
	}
	
	private String concat(String schema, String table, String col) {
		return schema.toUpperCase() + "." + table + "." + col;
	}

	private String concat(String schema, String table) {
		return schema.toUpperCase() + "." + table;
	}

	public String toSting() {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String existingFullName : columns) {
			sb.append(++n + " ");
			sb.append(existingFullName);
			sb.append("\n");
		}
		return sb.toString();

	}

	/**
	 * Returns 0 before any load has run.
	 */
	public int getColumnCount() {
		if (columns == null)
			return 0;
		return columns.size();
	}

}
