/*
 * Holds the state that one schema analysis shares between its threads. It fills the per-table
 * caches of column names, types, nullability and distinct counts lazily from the connection, and
 * keeps the foreign and primary key candidate arrays with their used counts. It also holds the
 * bloom filter, the counters, the table lists and the tuning settings. getTableColumnNames fills
 * the name, type and nullability caches together, and getCD builds on it to count distinct values.
 * removeEmptyColumns rewrites all four caches while keeping their index layout. Each thread that
 * queries takes its own statement with getExclusiveRollingConnection and hands it back afterwards.
 */
package oracle.analysis.relational;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.schema.analysis.MostCommonSubStr;
import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.queryanalysis.Schema;
import oracle.schema.analysis.util.BloomFilter;
import oracle.schema.analysis.util.Pair;
import oracle.schema.analysis.util.SQLOperations;

/**
 * What a schema analysis knows and shares between its threads: the tables' columns and distinct
 * counts, the foreign and primary key candidates, the bloom filter of the candidates' values and
 * the joins found. A table's column arrays run from index 1 (index 0 is unused); its distinct
 * counts hold the row count at index 0 and at the end.
 */
public class SchemaBrowseData {

	/**
	 * Static, so these settings are shared by every analysis in the process.
	 */
	public static int MaxThreadPoolSize = 4;
	public static int BloomLoadPKThreadPoolSize = 4;
	public static boolean minimizeLogs = true;

	/**
	 * Elapsed times, in nanoseconds.
	 */
	public static class Timings {
		/**
		 * Starts at the moment the object is created.
		 */
		public Long timeForFactAnalysis = System.nanoTime();
		public Long totalLoadPKColumnToBloomFilter = 0L;
		public Long queryLoadPKColumnToBloomFilter = 0L;
	}

	public Connection conn;
	public String schema;
	public ArrayList<String> factTableName = new ArrayList<String>();
	public String[] dimTable;
	public Schema dimAndColumnFilterSchema;
	public boolean useNewFilter;
	public boolean analyzeSnowFlake = false;
	public boolean supportOAV = true;

	/**
	 * The counts, not the array lengths, say how many slots are in use; slots from FKColumnCount
	 * (or PKColumnCount) onwards are free room.
	 */
	public FK[] fk;
	public PK[] pk;
	public int FKColumnCount;
	public int PKColumnCount;
	public final Object syncFK = new Object();
	public BloomFilter bf;
	public final AtomicInteger pkIndex = new AtomicInteger();
	public final AtomicInteger columnLoaded = new AtomicInteger();
	public final AtomicInteger factAnalyzed = new AtomicInteger();
	public final Timings timings = new Timings();

	public final ConcurrentHashMap<String, Long> rowCounts = new ConcurrentHashMap<String, Long>();
	public final ConcurrentHashMap<String, String[]> columnNames = new ConcurrentHashMap<String, String[]>();
	public final ConcurrentHashMap<String, long[]> columnDistinctCounts = new ConcurrentHashMap<String, long[]>();
	public final ConcurrentHashMap<String, String[]> columnTypes = new ConcurrentHashMap<String, String[]>();
	public final ConcurrentHashMap<String, boolean[]> columnNullAbles = new ConcurrentHashMap<String, boolean[]>();
	/** the query that reads each analysed table */
	public final ConcurrentHashMap<String, String> cleanQuery = new ConcurrentHashMap<String, String>();
	public HashMap<String, String> tablePrimaryKey = new HashMap<String, String>();
	public final ArrayList<String> tableList = new ArrayList<String>();
	public final ArrayList<String> tableNameList = new ArrayList<String>();
	public final ArrayList<String> excludedDimTableList = new ArrayList<String>();
	public final Set<String> skipNames = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	public ArrayList<String> constrainsList = new ArrayList<String>();
	public String[] joins;
	public ArrayList<ArrayList<String>> factColumnsValues;

	/**
	 * The largest distinct count among the primary key candidates so far.
	 */
	public Long maxDimsRowCount = 0L;
	/** tables with no more rows than this hold no key candidates */
	public long minimalCd = 0;
	public String fKprefix = "";
	public String fKpostfix = "";
	public String pKprefix = "";
	public String pKpostfix = "";

	private String projectName;
	private double accuracy = 0.95;
	private float factDimRatio;
	public int dimAlwaysAllowedRows;
	private boolean emptyDimList;
	private boolean oracleDB;

	public SchemaBrowseData(Connection conn, String schema, String[] factTable, String[] dimTable, String projectName,
			int initSize) {
		this.conn = conn;
		this.schema = schema;
		if (factTable != null) {
			this.factTableName.addAll(Arrays.asList(factTable));
		}
		this.dimTable = dimTable;
		this.projectName = projectName;
		// At least one slot each, so doubling the arrays always makes room.
		this.fk = new FK[Math.max(1, initSize)];
		this.pk = new PK[Math.max(1, initSize)];
	}

	public void initConnection() throws SQLException {
		// Fails early when there is no open connection.
		if (conn == null || conn.isClosed()) {
			throw new SQLException("No connection to analyse the schema on");
		}
	}

	/**
	 * @return the connection with a statement of the caller's own; hand both back through
	 *         {@link #returnExclusiveConnection}
	 */
	public Pair<Connection, Statement> getExclusiveRollingConnection() {
		try {
			// Each caller gets its own statement on the one shared connection; if creating it
			// fails, the pair carries a null statement, which returnExclusiveConnection accepts.
			return new Pair<Connection, Statement>(conn, conn.createStatement());
		} catch (SQLException e) {
			AnalysisLogger.logError(e.getMessage());
			return new Pair<Connection, Statement>(conn, null);
		}
	}

	public void returnExclusiveConnection(Pair<Connection, Statement> p) {
		try {
			// Only the statement is closed; the shared connection stays open.
			if (p.getValue() != null) {
				p.getValue().close();
			}
		} catch (SQLException e) {
			AnalysisLogger.logError(e.getMessage());
		}
	}

	/**
	 * @return the table's name qualified by the analysed schema
	 */
	String qualified(String table) {
		// No schema prefix when no schema is set or the name already carries its owner; otherwise
		// the schema and the table, each passed through addDoubleQuoteForOracle, are joined by a
		// dot.
		return (schema == null || SQLOperations.getUserFromTableName(table) != null ? ""
				: SQLOperations.addDoubleQuoteForOracle(schema) + ".") + SQLOperations.addDoubleQuoteForOracle(table);
	}

	public String[] getTableColumnNames(String table) {
		return getTableColumnNames(table, null);
	}

	/**
	 * @return the table's column names, from index 1, read once
	 */
	public String[] getTableColumnNames(String table, Statement stmt) {
		// Cached per table after the first successful read.
		String[] names = columnNames.get(table);
		if (names != null) {
			return names;
		}
		// The condition 1=0 returns no rows but full metadata, so getting the column list scans
		// nothing.
		try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("select * from " + qualified(table) + " where 1=0")) {
			ResultSetMetaData md = rs.getMetaData();
			int n = md.getColumnCount();
			// Slot 0 is left empty so that index c matches JDBC column c.
			names = new String[n + 1];
			String[] types = new String[n + 1];
			boolean[] nullAbles = new boolean[n + 1];
			names[0] = "";
			types[0] = "";
			for (int c = 1; c <= n; c++) {
				// Names are stored in their addDoubleQuoteForOracle form, so lookups by name must
				// use the same form.
				names[c] = SQLOperations.addDoubleQuoteForOracle(md.getColumnLabel(c));
				types[c] = md.getColumnTypeName(c);
				// A column whose nullability is unknown counts as nullable.
				nullAbles[c] = md.isNullable(c) != ResultSetMetaData.columnNoNulls;
			}
			// Types and nullables are stored before the names, so a thread that finds the names
			// cached also finds the other two.
			columnTypes.put(table, types);
			columnNullAbles.put(table, nullAbles);
			columnNames.put(table, names);
			return names;
		} catch (SQLException e) {
			AnalysisLogger.logError("Columns of " + table + ": " + e.getMessage());
			// A failure is not cached, so the next call tries again; meanwhile callers see a table
			// with no columns.
			return new String[] { "" };
		}
	}

	public String[] getTableColumnTypes(String table) {
		getTableColumnNames(table);
		// Reading the names first fills the types; when that failed, the result is an array with
		// only slot 0.
		return columnTypes.getOrDefault(table, new String[] { "" });
	}

	public boolean[] getTableColumnNullAbles(String table) {
		getTableColumnNames(table);
		return columnNullAbles.getOrDefault(table, new boolean[1]);
	}

	public boolean isColumnTypeDate(String column, String table) {
		String[] names = getTableColumnNames(table);
		String[] types = getTableColumnTypes(table);
		for (int c = 1; c < names.length; c++) {
			if (names[c].equals(column)) {
				// Matched by prefix, so TIMESTAMP(6) and TIMESTAMP WITH TIME ZONE also count; an
				// unknown column is not a date.
				String type = types[c].toUpperCase();
				return type.startsWith("DATE") || type.startsWith("TIMESTAMP");
			}
		}
		return false;
	}

	/**
	 * @return the distinct count of a column, counting the table's columns once when not known
	 */
	public long getCD(String column, String table) {
		String[] names = getTableColumnNames(table);
		// All of the table's columns are counted in one go and cached; the row count from cds[0]
		// is stored only if none was known.
		long[] cds = columnDistinctCounts.get(table);
		if (cds == null) {
			try {
				cds = SQLOperations.getTableColumnDistinctCounts(conn, qualified(table), names, -1);
				columnDistinctCounts.put(table, cds);
				rowCounts.putIfAbsent(table, cds[0]);
			} catch (SQLException e) {
				AnalysisLogger.logError("Distinct counts of " + table + ": " + e.getMessage());
				return 0;
			}
		}
		// Slot 0 never answers: column "" or an unknown name gives 0, as does a failed count.
		int c = Arrays.asList(names).indexOf(column);
		return c > 0 && c < cds.length ? cds[c] : 0;
	}

	/**
	 * Drops the table's columns that hold no value from its names and counts.
	 */
	public void removeEmptyColumns(Statement stmt, String table) {
		String[] names = columnNames.get(table);
		long[] cds = columnDistinctCounts.get(table);
		if (names == null || cds == null) {
			return;
		}
		String[] types = columnTypes.get(table);
		boolean[] nullAbles = columnNullAbles.get(table);
		// Sized for all columns and trimmed after the loop.
		String[] keptTypes = types == null ? null : new String[names.length];
		boolean[] keptNullAbles = nullAbles == null ? null : new boolean[names.length];
		ArrayList<String> keptNames = new ArrayList<String>();
		ArrayList<Long> keptCounts = new ArrayList<Long>();
		// Slot 0 and the row count at the end are always kept.
		keptNames.add(names[0]);
		keptCounts.add(cds[0]);
		if (keptTypes != null) {
			keptTypes[0] = types[0];
		}
		if (keptNullAbles != null) {
			keptNullAbles[0] = nullAbles[0];
		}
		for (int c = 1; c < names.length; c++) {
			// Only columns with a distinct count above 0 stay: names ["", A, B, C] with counts
			// [100, 100, 0, 5, 100] become ["", A, C] with [100, 100, 5, 100].
			if (cds[c] > 0) {
				keptNames.add(names[c]);
				keptCounts.add(cds[c]);
				int k = keptNames.size() - 1;
				// Bounds are checked because the type or nullability arrays may be shorter than
				// the names.
				if (keptTypes != null && c < types.length) {
					keptTypes[k] = types[c];
				}
				if (keptNullAbles != null && c < nullAbles.length) {
					keptNullAbles[k] = nullAbles[c];
				}
			}
		}
		keptCounts.add(cds[cds.length - 1]);
		if (keptTypes != null) {
			columnTypes.put(table, Arrays.copyOf(keptTypes, keptNames.size()));
		}
		if (keptNullAbles != null) {
			columnNullAbles.put(table, Arrays.copyOf(keptNullAbles, keptNames.size()));
		}
		columnNames.put(table, keptNames.toArray(new String[0]));
		columnDistinctCounts.put(table, keptCounts.stream().mapToLong(Long::longValue).toArray());
	}

	public int findFKId(String table, String column) {
		// Linear scan over the used slots; the first match wins, and the result is -1 if there is
		// none.
		for (int i = 0; i < FKColumnCount; i++) {
			if (fk[i] != null && fk[i].FKTableName.equals(table) && fk[i].FKColumnName.equals(column)) {
				return i;
			}
		}
		return -1;
	}

	public int findpKId(String table, String column) {
		for (int i = 0; i < PKColumnCount; i++) {
			if (pk[i] != null && pk[i].PKTableName.equals(table) && pk[i].PKColumnName.equals(column)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the key candidate that a cube exported from a multidimensional server names by the
	 *         fact column; -1, as relational tables come from no such export
	 */
	public int findEssbaseToAVExportPKId(String fkColumnName) {
		return -1;
	}

	public void increaseFKArrays() {
		increaseFKArrays(1);
	}

	/**
	 * Makes room for more foreign key candidates.
	 */
	public void increaseFKArrays(int more) {
		if (FKColumnCount + more > fk.length) {
			// Grows to the larger of twice the length and what is needed: with length 8 and 7
			// used, 5 more gives 16 and 20 more gives 27; the count itself does not change.
			fk = Arrays.copyOf(fk, Math.max(fk.length * 2, FKColumnCount + more));
		}
	}

	public String[] getFKColumnNamesArray() {
		String[] names = new String[FKColumnCount];
		for (int i = 0; i < FKColumnCount; i++) {
			// Empty slots give null entries, which keeps the positions aligned with fk.
			names[i] = fk[i] == null ? null : fk[i].FKColumnName;
		}
		return names;
	}

	public String[] getPKTableNamesArray() {
		String[] names = new String[PKColumnCount];
		for (int i = 0; i < PKColumnCount; i++) {
			names[i] = pk[i] == null ? null : pk[i].PKTableName;
		}
		return names;
	}

	/**
	 * @return the prefix that most of the table's columns share (as PROD_ in PROD_ID, PROD_NAME)
	 */
	public String getPKTableColumnPrefix(String table) {
		return new MostCommonSubStr(getTableColumnNames(table)).getMostCommonPrefix();
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public float getFactDimRatio() {
		return factDimRatio;
	}

	public void setFactDimRatio(float factDimRatio) {
		this.factDimRatio = factDimRatio;
	}

	public void setDimAlwaysAllowedRows(int dimAlwaysAllowedRows) {
		this.dimAlwaysAllowedRows = dimAlwaysAllowedRows;
	}

	public boolean getEmptyDimList() {
		return emptyDimList;
	}

	public void setEmptyDimList(boolean emptyDimList) {
		this.emptyDimList = emptyDimList;
	}

	public void setOracleDB() {
		oracleDB = true;
	}

	public boolean isOracleDB() {
		return oracleDB;
	}
}
