/*
 * Finds the primary key candidates among the dimension tables and records what it learns about
 * each table in the shared data. For every listed table that is not a fact, it counts the distinct
 * values of all columns and stores these counts and the row count. It adds the table to the table
 * lists, then skips tables that are empty, tiny or too large compared with the fact. It notes any
 * declared primary key and adds each column whose distinct count is close enough to the row count
 * as a candidate. The fact row counts must be known first, which generateFactTableNameList ensures
 * at the start.
 */
package oracle.analysis.relational;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.util.JDBCScans;
import oracle.schema.analysis.util.SQLOperations;

/**
 * Finds the primary key candidates of the dimension tables: the columns whose distinct values are
 * (up to the accuracy) as many as the table's rows.
 */
public class CollectPotentialPKInAllTables {

	public CollectPotentialPKInAllTables(SchemaBrowseData data, String[] dimTable) {
		generateFactTableNameList(data);
		// Row count of the first fact table, 0 when there is none or its count is unknown; it
		// bounds the size of a dimension below.
		long factRows = data.factTableName.isEmpty() ? 0 : data.rowCounts.getOrDefault(data.factTableName.get(0), 0L);
		for (String table : dimTable) {
			if (table == null || table.isEmpty() || data.factTableName.contains(table)) {
				continue;
			}
			String[] names = data.getTableColumnNames(table);
			long rows;
			long[] cds;
			try {
				// cds[0] is the table's row count and cds[c] the distinct count of names[c]; a
				// failed count skips the table altogether.
				cds = SQLOperations.getTableColumnDistinctCounts(data.conn, data.qualified(table), names, -1);
			} catch (SQLException e) {
				AnalysisLogger.logError("Distinct counts of " + table + ": " + e.getMessage());
				continue;
			}
			rows = cds[0];
			data.columnDistinctCounts.put(table, cds);
			data.rowCounts.put(table, rows);
			synchronized (data.tableList) {
				data.tableList.add(table);
				data.tableNameList.add(table);
			}
			// The table stays listed, but an empty table, or one with no more rows than minimalCd,
			// gives no candidates.
			if (rows <= data.minimalCd || rows == 0) {
				continue;
			}
			// Too large only when every bound applies: with 100000 rows always allowed, ratio 0.5
			// and 1000000 fact rows, a table of 600000 rows is excluded and one of 400000 is kept.
			if (data.dimAlwaysAllowedRows > 0 && rows > data.dimAlwaysAllowedRows && data.getFactDimRatio() > 0
					&& rows > data.getFactDimRatio() * factRows) {
				data.excludedDimTableList.add(table);
				AnalysisLogger.log("Dimension table " + table + " too large (" + rows + ")");
				continue;
			}
			try {
				String defined = JDBCScans.getTablePrimaryKeys(data.schema, data.conn,
						SQLOperations.removeDoubleQuoteForPrepareStatement(table));
				// An empty answer means the table declares no primary key.
				if (!defined.isEmpty()) {
					data.tablePrimaryKey.put(table, SQLOperations.addDoubleQuoteForOracle(defined));
				}
			} catch (SQLException e) {
				AnalysisLogger.logError(e.getMessage());
			}
			for (int c = 1; c < names.length; c++) {
				// With accuracy 0.95, 970 distinct values in 1000 rows (0.97) make the column a
				// candidate; the double cast avoids integer division.
				if (cds[c] / (double) rows >= data.getAccuracy()) {
					// The candidate array doubles when it is full; the SchemaBrowseData
					// constructor gives it a length of at least 1, so doubling always makes room.
					if (data.pk.length <= data.PKColumnCount) {
						data.pk = Arrays.copyOf(data.pk, data.pk.length * 2);
					}
					data.pk[data.PKColumnCount++] = new PK(table, names[c], null, data);
					synchronized (data.maxDimsRowCount) {
						data.maxDimsRowCount = Math.max(data.maxDimsRowCount, cds[c]);
					}
				}
			}
		}
		AnalysisLogger.log("PK candidates: " + data.PKColumnCount);
	}

	/**
	 * Makes sure the fact tables' row counts are known.
	 */
	public static void generateFactTableNameList(SchemaBrowseData data) {
		for (String fact : data.factTableName) {
			if (!data.rowCounts.containsKey(fact)) {
				// Asking for column "" returns 0, but counting the table's columns stores its row
				// count along the way.
				data.getCD("", fact);
			}
		}
	}

	/**
	 * @return the dimension tables to look at: the given names, else every table of the schema
	 *         but the facts
	 */
	public static String[] generateTableList(SchemaBrowseData data, String[] dimTable, DatabaseMetaData dbMetaData)
			throws SQLException {
		ArrayList<String> list = new ArrayList<String>();
		if (dimTable != null) {
			list.addAll(Arrays.asList(dimTable));
		} else {
			// With no names given, every table that the pattern % finds in the schema is used.
			list.addAll(JDBCScans.getTableByPattern(data.schema, dbMetaData, "%"));
		}
		// Fact tables are removed from either list.
		list.removeAll(data.factTableName);
		return list.toArray(new String[0]);
	}
}
