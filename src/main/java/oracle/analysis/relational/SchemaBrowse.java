/*
 * Finds the joins between fact tables and dimension tables. It collects candidate primary-key
 * columns in dimension tables from their distinct counts, and candidate foreign-key columns from
 * the fact analyses. It then scores each FK/PK pair by value overlap, column type, nullability,
 * declared constraints and name distance, keeps the best PK for each FK, and merges the result
 * with the database constraints. Every phase reads and writes the shared SchemaBrowseData in
 * `data`, which holds the pk/fk arrays and their counts, the cached column names, row counts and
 * distinct counts, and the connections. multiTableTest drives the phases in order, and the
 * finished joins can be turned into denormalizing SQL or a view.
 */
package oracle.analysis.relational;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import oracle.schema.analysis.AutoCubeBuild;
import oracle.schema.analysis.MostCommonSubStr;
import oracle.schema.analysis.PLSQLAVPackage;
import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.queryanalysis.Schema;
import oracle.schema.analysis.upload.ParallelFactAnalysis;
import oracle.schema.analysis.util.BloomFilter;
import oracle.schema.analysis.util.BloomFilter2;
import oracle.schema.analysis.util.JDBCScans;
import oracle.schema.analysis.util.JoinString;
import oracle.schema.analysis.util.Pair;
import oracle.schema.analysis.util.SQLOperations;
import oracle.schema.analysis.util.WordDistance;

public class SchemaBrowse {

	private static final int INIT_SIZE = 1;

	/**
	 * The shared state for every phase; apart from `fa` and the two FK cursors, this class keeps
	 * no state of its own.
	 */
	public SchemaBrowseData data = new SchemaBrowseData(null, null, null, null, "", INIT_SIZE);
	
	/**
	 * May be null, and its elements may be null; fa[0] is the reference analysis for the AV size
	 * estimate and the printed cube.
	 */
	private ParallelFactAnalysis[] fa = null; 
	
		
	public SchemaBrowse(ParallelFactAnalysis f,Connection conn,
			String projectName,
			String user) {
		// Wraps one analysis in a one-element array; a null f is tolerated because the main
		// constructor checks fa[0] for null.
		this(new ParallelFactAnalysis[]{f},conn,projectName,user);
	}
	
	/**
	 * start a new schema browse analisys
	 * @param factAnalyses
	 * @param conn
	 * @param projectName
	 * @param user
	 */
	public SchemaBrowse(ParallelFactAnalysis[] factAnalyses, Connection conn,
			String projectName, String user) {
		fa = factAnalyses;
		// The Oracle flag is set when the first analysis reports an Oracle database or when any
		// connection is given, but only if fa and fa[0] exist.
		if (fa != null && fa[0] != null) {
			if (fa[0].isOracleDB() || conn != null)
				data.setOracleDB();
		}
		
		data.conn = conn;
		data.setProjectName(projectName);
		// The user name doubles as the schema name passed to JDBCScans.getTableConstraints.
		data.schema = user;
	}

	/**
	 * gets the max dims row count 
	 * @return
	 */
	public long getMaxDimsRowCount() {
		// Raised by getBestCandidateForPK to the largest distinct count of any inner column in a
		// table that produced PK candidates.
		return data.maxDimsRowCount;
	}
	/**
	 *  begins offline schema analysis for Oracle 
	 * @param factTable
	 * @param dimTable
	 * @param dimAndColumnFilterSchema
	 * @param useNewFilter
	 * @throws SQLException
	 */
	public String[] multiTableTest(String[] factTable,String[] dimTable, 
			Schema dimAndColumnFilterSchema,
			boolean useNewFilter, 
			PLSQLAVPackage pLSQLResults
			) throws SQLException
	{
		// Sets up the inputs of the whole analysis; factTable[0] is treated as the main fact table
		// in every later phase. With usePLSQL4FKPK alone only the PL/SQL path runs, with neither
		// flag only the bloom-filter path runs, and with the DEBUG flag both run.
		data.factTableName = new ArrayList<String>(Arrays.asList(factTable));
		data.dimTable = dimTable;
		data.dimAndColumnFilterSchema = dimAndColumnFilterSchema;
		data.useNewFilter = useNewFilter;
		String res[] = null;
		
		CubeToDot.displayInfoStatistics(data);

		try {

			// Must run before any getExclusiveRollingConnection call below.
			data.initConnection();
			ArrayList<String[]> relTbl = null;
			if (PLSQLAVPackage.usePLSQL4FKPK || PLSQLAVPackage.usePLSQL4FKPKDEBUG) {
				Pair<Connection,Statement> p = data.getExclusiveRollingConnection();
				Connection conn = p.getKey();
				Statement stmt = p.getValue();
				DatabaseMetaData dbMetaData = conn.getMetaData();
						
				try {
					// The local dimTable is replaced by the generated list, and that list is also
					// what the bloom-filter path at the PK collection step receives.
					CollectPotentialPKInAllTables.generateFactTableNameList(data);
					dimTable = CollectPotentialPKInAllTables.generateTableList( data, dimTable, dbMetaData);
				
					for (String name : dimTable) {
						// Called only for its side effect of caching the names in
						// data.columnNames, which fillClassValues reads later.
						data.getTableColumnNames(name); // this fills in the columnNames map
					}
				
					String columnName[] = data.getTableColumnNames(factTable[0]);
					// The fact table's distinct counts are cached under its name so
					// fillClassValues can use them together with the dimension counts.
					long[] cnts = SQLOperations.getTableColumnDistinctCounts(conn, factTable[0], columnName, -1);
					data.columnDistinctCounts.put(factTable[0], cnts);
				
					relTbl = pLSQLResults.calculateJoins(conn, factTable[0], dimTable, data.getProjectName());
					// The PL/SQL call can leave the connection closed, so one fresh rolling
					// connection is tried; if that is closed too, the method returns null without
					// setting data.joins.
					if (conn.isClosed()) {
						AnalysisLogger.log("plsql code closed connection - trying to reopen it");
						p = data.getExclusiveRollingConnection();
						conn = p.getKey();
						stmt = p.getValue();
					}
					if (conn.isClosed()) {
						AnalysisLogger.log("attempt to reopen failed - aborting");
						return null;
					}
				
					// Depends on data.rowCounts already holding the main fact table's row count,
					// because fillPKListFromStatisticsAndPLSQL unboxes it directly.
					fillPKListFromStatisticsAndPLSQL(dimTable, stmt, relTbl);
				
				} catch (SQLException e1) {
					throw e1;
				} catch (Exception e) {
					AnalysisLogger.log("PLSQLPackage " + e.getMessage());
				}
			
				if (relTbl != null) {
					for (String row[] : relTbl) {
						StringBuilder sbRows = new StringBuilder();
						for (int i=0; i< row.length; i++) {
							sbRows.append(row[i]);
							sbRows.append(" ");
						}
						AnalysisLogger.log(sbRows.toString());
					}
				}
				else
					AnalysisLogger.log("No relationshp found by PLSQL package");
			
				data.returnExclusiveConnection(p);
			}

			if (!PLSQLAVPackage.usePLSQL4FKPK || PLSQLAVPackage.usePLSQL4FKPKDEBUG) {
				// Constructed only for its effect on `data`; the instance itself is not kept.
				new CollectPotentialPKInAllTables(data, dimTable);
				
				/* <br>
				 * build bloom filter for all PK columns  
				 * <br>
				 */
				LoadAllPKColumnsToBloomFilter lpk = new LoadAllPKColumnsToBloomFilter(data);
				// This filter is later the bit bound that getBestFKPKMatchDefault uses when it
				// walks each FK mask.
				data.bf = lpk.loadAllPKColumnsToBloomFilter();
			}
			
			CubeToDot.displayInfoStatistics(data);

			// The fact threads must finish before matching, because they are what append the fact
			// FK columns to data.fk.
			if (fa != null)
				multiTestFinishFactsExecution();
			
			CubeToDot.displayInfoStatistics(data);

			if (PLSQLAVPackage.usePLSQL4FKPK || PLSQLAVPackage.usePLSQL4FKPKDEBUG) {
				// When both paths run, this PL/SQL result is overwritten by the bloom-filter
				// result below, but the FK masks set by fillMasksInFK stay in place.
				res = pLSQLResults.fillClassValues(factTable[0], relTbl, data.columnNames, data.columnDistinctCounts);
				fillMasksInFK(res);
			}
			
			if (!PLSQLAVPackage.usePLSQL4FKPK || PLSQLAVPackage.usePLSQL4FKPKDEBUG) {
				res = checkAllFKColumnWithBloomFilter();
			}		
		
			res = fillDimTableConstrains(res);
			
			printJoinSelections("After constraint", res);

			
		}catch(SQLException e){
			throw e;
		}catch (Exception e){
			AnalysisLogger.log("Schema analysis problem: " + e.getMessage());
		}
		
		data.joins   = res;
		
		return res;
	}
	
	/**
	 * Logs the title and each join, then each FK's selected PK bits, as a progress trace.
	 */
	private void printJoinSelections(String title, String[] res) {
		AnalysisLogger.log(title);
		if (res != null)
			for (String s : res)
				AnalysisLogger.log(s);
		
		for (int fKId=0; fKId < data.fk.length; fKId++) {
			if (data.fk[fKId] != null) {
				String st = data.fk[fKId].FKColumnName+"."+data.fk[fKId].FKTableName+" -->: ";
				CheckFKColumnWithBloomFilter.printFK2PKSelection(st, data.fk[fKId].FKMasks, data);
			}
		}
		
	}

	/**
	 * Turns join strings of the form "fkTable.fkCol=pkTable.pkCol" into FK mask bits indexed by PK
	 * id. An FK missing from data.fk is appended and flagged wasNotInOriginalList. words is the
	 * number of 64-bit words needed for PKColumnCount bits: for 70 PKs that is (69/64)+1 = 2.
	 */
	private void fillMasksInFK(String[] joins) {
		int wordSizeBits = Long.SIZE;
		int maxBit = data.PKColumnCount;
		int words = ((maxBit-1)/wordSizeBits)+1;
		
		for (String join : joins) {
			if (join != null) {
				String tableName = JoinString.getTable1(join);
				String columnName = JoinString.getColumn1(join);
				int fKId = data.findFKId(tableName, columnName);
				int pKId = -1;
				
				if (fKId < 0) {
					AnalysisLogger.log("FK not found: " + join + " adding to list");
					// Grows the arrays before writing at FKColumnCount; the lookup below then
					// yields the new id.
					data.increaseFKArrays();
					data.fk[data.FKColumnCount] = new FK(tableName, columnName);
					data.FKColumnCount++;
					fKId = data.findFKId(tableName, columnName);
					data.fk[fKId].wasNotInOriginalList = true;
				}
				
				if (data.fk[fKId].FKMasks == null) {
					data.fk[fKId].FKMasks = new long[words];
				}
				
				tableName = JoinString.getTable2(join);
				columnName = JoinString.getColumn2(join);
				pKId = data.findpKId(tableName, columnName);
				
				// Bit pKId lives in word pKId/64 at position pKId%64, so PK id 65 sets bit 1 of
				// word 1.
				long mask = 1L << (pKId % wordSizeBits);
				int offset = pKId / wordSizeBits;

				data.fk[fKId].FKMasks[offset] |= mask;
				data.fk[fKId].idByPLSQL = true;
				data.pk[pKId].idByPLSQL = true;
				AnalysisLogger.log(join + ", fKId=" + fKId + ", pKId=" + pKId);
			}
		}
		
	}

	/**
	 * Appends the likely primary-key columns of one dimension table to data.pk. It uses the cached
	 * or queried row count, skips tables with no rows or at most two columns, and caches the
	 * distinct counts with empty columns removed. It excludes tables that are too large relative
	 * to the fact table, then keeps the columns whose distinct count is close enough to the row
	 * count.
	 */
	private void getBestCandidateForPK(
			String table,
			Statement stmt,
			double factRowCount
			) throws SQLException {
		int potentialPKs = 0;
		int columnCount = 0;
		long rowCount = -1;
		if (table == null || table.isEmpty())
			return;

		String[] columnName = null;
		long[] cnts = null;
		// get CD-s - row count strills needed - one time?
		try {

			// A cached count of zero or below is treated as unknown and queried again; an empty
			// table yields no candidates.
			if (data.rowCounts != null && data.rowCounts.containsKey(table))
				rowCount = data.rowCounts.get(table);
			if (rowCount <= 0) {
				rowCount = SQLOperations.getRowCount(stmt, table);
				if (!data.rowCounts.containsKey(table))
					data.rowCounts.put(table,rowCount);
				if (rowCount == 0)
					return;

			}

			columnName = data.getTableColumnNames(table,stmt);

			columnCount = columnName.length;
			// Tables with two or fewer columns are never considered for PKs.
			if (columnCount <= 2)
				return;

			Connection conn = stmt.getConnection();
			cnts = SQLOperations.getTableColumnDistinctCounts(conn,table, columnName, rowCount);
			
			data.columnDistinctCounts.put(table, cnts);
			// removeEmptyColumns can change both cached maps, so counts and names are re-read to
			// keep their indexes aligned.
			data.removeEmptyColumns(stmt, table);
			
			cnts = data.columnDistinctCounts.get(table);
			columnName = data.columnNames.get(table);
			
			columnCount = columnName.length;

			} catch(Exception e) {
				AnalysisLogger.logError(e.getMessage());
			}

		if (cnts == null || data.skipNames.contains(table))
			return;

		// For example, with dimAlwaysAllowedRows 1000, a ratio of 0.5 and a 10000-row fact table,
		// a 6000-row dimension exceeds both 1000 and 5000 and is excluded.
		// mergeConstraintsWithJoins later ignores constraints that point at excluded tables.
		if (data.dimAlwaysAllowedRows > 0 && rowCount > data.dimAlwaysAllowedRows
				&& data.getFactDimRatio() > 0 
				&& rowCount > data.getFactDimRatio() * factRowCount) {
			data.excludedDimTableList.add(table);
			AnalysisLogger.log("getTableColumnsDistinctCount: Query CD from table " + table
					+ " too large ("+rowCount+")");
			return;
		}
	
		long distinctRowCount = 0;
		String[] resultColumnName = new String[columnCount + 1];

		// Both vrc and rowCount are reset to the last distinct count, which the scan treats as the
		// table's row count; the cache below keeps the larger of the old and new values.
		long vrc = rowCount = cnts[cnts.length-1]; // max value for the distincts, represents the table's number of rows

		// record the row count if not known yet or larger than the known one
		if (!data.rowCounts.containsKey(table))
			data.rowCounts.put(table,rowCount);
		else {
			long r = data.rowCounts.get(table);
			if (r < rowCount)
				data.rowCounts.put(table,rowCount);
		}

		// The body runs at most once, since each path through it ends in break or return; the loop
		// only gates on the row count exceeding minimalCd.
		while (vrc > data.minimalCd) { 

			// get the PKs

			long mx = 0;
			// try to list the potential PKs with distinct values
			// count equal the table row count
			for (int i = 1; i < columnCount; i++) {
				long cnt = cnts[i];
				if (cnt / (vrc * 1.0) >= data.getAccuracy()) {
					resultColumnName[potentialPKs++] = columnName[i];
					// resultColumnName comprises all the PKs of this table
				} else if (mx < cnt)
					mx = cnt;
			}

			// With no candidate and some non-unique column, distinctRowCount takes the row count,
			// so the check below stops the scan without adding a PK.
			if (potentialPKs <= 0 && distinctRowCount == 0) {
				// check only in the case of non unique primary keys in the data
				if (mx > 1) {
					// detect nr rows with duplicates
					long theId = System.nanoTime();
					distinctRowCount = rowCount;

					if (distinctRowCount == mx) {

						// do not scrap the duplicates automatically
						// duplicates are usually wrong dimension records !!
						// need to keep them, because they are still removing
						// valid fact id references.

						cnts[0] = rowCount;
						cnts[cnts.length-1] = distinctRowCount;
						AnalysisLogger.log("Table " + table + " has "
								+ (rowCount - distinctRowCount)
								+ " duplicate rows: ignoring duplicates");
						vrc = distinctRowCount;
					}
				}
			
			} else if (potentialPKs <= 0)
				break;

			if (distinctRowCount > 0 && potentialPKs <= 0)
				break; // already computed - there are no candidates

			// Only the inner counts are compared, skipping the first and last entries; the shared
			// maximum is updated under a lock because several tables can be processed
			// concurrently.
			long maxDistinctMemberCount = 0;
			for (int i = 1; i < cnts.length-1; i++)
				if (maxDistinctMemberCount < cnts[i])
					maxDistinctMemberCount = cnts[i];
			synchronized (data.maxDimsRowCount) {
				if (data.maxDimsRowCount < maxDistinctMemberCount)
					data.maxDimsRowCount = maxDistinctMemberCount;
			}
			String[] pkColNameList = Arrays.copyOfRange(resultColumnName, 0, potentialPKs);
			AnalysisLogger.log("getTableColumnsDistinctCount: Query CD from table " + table
					+ " (" + pkColNameList.length + " PKs) --> " + Arrays.toString(cnts));
			// Each non-empty candidate is appended and marked idByPLSQL; a full array doubles, so
			// 8 slots holding 8 PKs grow to 16.
			for (int i = 0; i < pkColNameList.length; i++) {
				if (pkColNameList[i] != null && !pkColNameList[i].isEmpty()) {
					if (data.pk.length <= data.PKColumnCount)
						data.pk = Arrays.copyOfRange(data.pk, 0,
								data.pk.length * 2);
					data.pk[data.PKColumnCount] = new PK(table,
							pkColNameList[i], null, data);
					data.pk[data.PKColumnCount++].idByPLSQL = true;
				}
			}
			return;

		}
	}

	

	/**
	 * First adds the statistical PK candidates of every dimension table, logging a failed table
	 * and moving on. Then it makes sure the PK side of each PL/SQL relationship row (row[1] table,
	 * row[2] column) exists in data.pk, appending it without a flag if missing.
	 */
	private void fillPKListFromStatisticsAndPLSQL(String[] dimTable, Statement stmt2, ArrayList<String[]> relTbl) {
		Statement stmt = stmt2;
		long factRowCount = data.rowCounts.get(data.factTableName.get(0));
		for (int tId = 0; tId < dimTable.length; tId++) {
			String name = dimTable[tId];
			try {
				getBestCandidateForPK(name,stmt,factRowCount);
			} catch (SQLException e) {
				AnalysisLogger.logError(e.getMessage());
			}
		}
		for (String row[] : relTbl) {
			int pKId = data.findpKId(row[1], row[2]);
			if (pKId < 0) {
				if (data.pk.length <= data.PKColumnCount)
					data.pk = Arrays.copyOfRange(data.pk, 0,
							data.pk.length * 2);
				data.pk[data.PKColumnCount++] = new PK(row[1],
						row[2], null, data);
			}	
		}
		
	}

	/**
	 * Runs only the fact-analysis completion, for the denormalized case, logs any failure, and
	 * always returns null.
	 */
	public String[] noTableTest(String[] factTable)
	{
		data.factTableName = new ArrayList<String>(Arrays.asList(factTable));
		
		CubeToDot.displayInfoStatistics(data);
		 
		try{

			data.initConnection();
			
			if (fa != null)
				multiTestFinishFactsExecution();
			
		}catch (Exception e){
			AnalysisLogger.log("Denorm schema analysis problem: " + e.getMessage());
		}
		//dont need join info for creating the AV cube
		
		return null;
	}

	/**
	 * Waits for every fact thread and takes the column values of the last analysis that has them.
	 * It counts the fact analysis as done and turns the stored timing into elapsed nanoseconds. It
	 * then raises one Exception that lists every analysis error, or appends each analysis's FK
	 * columns, limited by the estimated AV dimension size.
	 */
	private void multiTestFinishFactsExecution() throws InterruptedException,
			Exception {
		 
		
		for (ParallelFactAnalysis f:fa){
			if (f!=null && f.thread!=null)
				f.thread.join();
		}
			
		
		AnalysisLogger.log("fact analysis threads joinned");

		// When several analyses have cube data, later ones overwrite earlier ones, so only the
		// last one's values remain.
		for (ParallelFactAnalysis f:fa){
			if (f!=null && f.autoCubeData!=null)
				data.factColumnsValues = f.autoCubeData.columnsValues;
		}
		
		data.factAnalyzed.getAndIncrement();
		// Subtracts the stored value from the current nanoTime, so that field must hold the start
		// time when this runs.
		data.timings.timeForFactAnalysis = System.nanoTime() - data.timings.timeForFactAnalysis;

		// now look at exceptions
		String err = "";
		for (ParallelFactAnalysis f : fa) {
			if (f != null && f.err != null && f.err.length() != 0) {
				err += "Problem with " + f.getFactTable() + " table scan: "
						+ f.err + "\n";
			}
		}
		if (err.length() > 0) {
			throw new Exception (err);
		}

		// fa[0] must be non-null here, even though the loops above tolerate null entries.
		AutoCubeBuild autoCubeBuild = fa[0].autoCubeBuild; 
		if (autoCubeBuild != null) {
			AnalysisLogger.log(autoCubeBuild.printCube(false));
		}

		for (ParallelFactAnalysis f:fa){
			
			if (f == null || f.emptyDimList == true)
				continue;

			long estMaxSize = estimateMaxDimSizeForAV(f);
			
			AutoCubeBuild ab = f.autoCubeBuild;
			// The names and column ids are parallel arrays; copyAndShrinkFKArrays uses each id to
			// look up the column's type and nullability.
			copyAndShrinkFKArrays(f.getFactTable(),ab.getFKNames(true,estMaxSize),ab.getFKColId(true,estMaxSize));
		}
	}
	
	/**
	 * 	adds the database constraints of the involved tables and merges them with the joins
	 * @param joins
	 * @return
	 */
	private String[] fillDimTableConstrains(String[] joins) {
		// With explicit dimension tables, the list is just those tables without duplicates.
		// Otherwise it holds the PK tables of the joins plus those named by already known
		// constraints. Constraints for the list and for every fact table are read into
		// data.constrainsList before merging.
		Pair<Connection,Statement> p = data.getExclusiveRollingConnection();
		ArrayList<String> tableList = new ArrayList<String>();
		if (data.dimTable != null) {
			for (String tbl : data.dimTable) {
				if (!tableList.contains(tbl))
					tableList.add(tbl);
			}
		}
		else
			{
				for (String join : joins) {
					if (join != null) {
						String tbl = JoinString.getTable2(join);
						if (!tableList.contains(tbl))
						tableList.add(tbl);
					}
				}
				if (data.constrainsList != null)
				for (String constr : data.constrainsList) {
					if (constr != null) {
						String tbl = JoinString.getTable2(constr);
						if (!tableList.contains(tbl)) {
							tableList.add(tbl);
							AnalysisLogger.log("Constraint("+constr+") table " + tbl +
									" was not identified by the analysis, adding it to the list");
						}
					}
				}
					
			}
		
		try {
			// The fact tables' own constraints are the ones merged below, so they are read too.
			ArrayList<String> constrainedTables = new ArrayList<String>(tableList);
			constrainedTables.addAll(data.factTableName);
			data.constrainsList.addAll(JDBCScans.getTableConstraints(data.schema,
					p.getKey(), constrainedTables));
		} catch(SQLException e) {
			AnalysisLogger.logError(e.getMessage());
		}
		joins = mergeConstraintsWithJoins(tableList, joins);
		data.returnExclusiveConnection(p);
		
		return joins;
	}

	/**
	 * Keys the result by the fact side "table.column", so each FK column ends with one join. Every
	 * constraint flags its PK and FK as idByConstraint. Only constraints from the main fact table
	 * to a listed, non-excluded table claim a key, and the first such constraint per key wins.
	 * Joins then fill the free keys, and the output order follows HashMap iteration.
	 */
	private String[] mergeConstraintsWithJoins(ArrayList<String> tableList,
			String[] joins) {
		HashMap<String,String> mergeHash = new HashMap<String,String>();
		HashMap<String,Boolean> hasConstrain = new HashMap<String,Boolean>();
		for (String cnstr : data.constrainsList) {
			if (cnstr == null)
				continue;
			JoinString.getTableColumn2(cnstr);
			
			String factAndColumn = JoinString.getTableColumn1(cnstr);

			String dimTableName = JoinString.getTable2(cnstr);
			String dimColumnName = JoinString.getColumn2(cnstr);
			int pKId = data.findpKId(dimTableName, dimColumnName);
			if (pKId >= 0 && data.pk[pKId] != null) {
				data.pk[pKId].idByConstraint = true;
			}
			String factTableName = JoinString.getTable1(cnstr);
			String factColumnName = JoinString.getColumn1(cnstr);
			int fKId = data.findFKId(factTableName, factColumnName);
			if (fKId >= 0 && data.fk[fKId] != null) {
				data.fk[fKId].idByConstraint = true;
			}
			
			
			if (!tableList.contains(dimTableName) || data.excludedDimTableList.contains(dimTableName) 
					|| !factTableName.equals(data.factTableName.get(0)))
				continue;
			
			if (mergeHash.containsKey(factAndColumn))
				continue;

			mergeHash.put(factAndColumn, cnstr);
			hasConstrain.put(factAndColumn, true);
		}
		
		for (String join : joins) { // the string with best words match
			if (join == null)
				continue;
			
			String factAndColumn = JoinString.getTableColumn1(join);

			String curr = mergeHash.get(factAndColumn);
			if (curr == null) {
				mergeHash.put(factAndColumn, join);
				continue;
			}
			
			// Only constraints are recorded here, so a key owned by a constraint is never replaced
			// by a name-based join.
			if (hasConstrain.containsKey(factAndColumn))
				continue;

			if (isBetterMatch(join, curr)) {
				mergeHash.put(factAndColumn, join);
				
			}
		}
		String[] res = new String[mergeHash.size()];
		int i=0;
		for (String join:mergeHash.values()) {
			res[i++] = join;
		}
		return res;
	}

	/**
	 * Compares the best-of-two word distance from the fact column and table to each candidate's
	 * dimension column and table. Only a strictly smaller distance for the new join wins; ties
	 * keep the current one.
	 */
	private boolean isBetterMatch(String join, String curr) {
		String factTableName = JoinString.getTable1(curr);
		String factColumnName = JoinString.getColumn1(curr);
		String currTableName  = JoinString.getTable2(curr);
		String currColumnName = JoinString.getColumn2(curr);
		String joinTableName   = JoinString.getTable2(join);
		String joinColumnName  = JoinString.getColumn2(join);
		double currDist = WordDistance.getbestOfTwoDist(factColumnName,currColumnName,factTableName,currTableName);
		double joinDist = WordDistance.getbestOfTwoDist(factColumnName,joinColumnName,factTableName,joinTableName);
		if (currDist > joinDist)
			return true;
		
		return false;
	}

	/**
	 * Appends one FK per non-empty name, with the type and nullability found at that name's column
	 * id. It locks on data.syncFK so appends from concurrent callers do not interleave on the
	 * shared array and count. fkColIdList must be at least as long as fkNameList.
	 */
	public void copyAndShrinkFKArrays(String tableName, final String[] fkNameList, final int[] fkColIdList) {
		synchronized (data.syncFK) {
			for (int i = 0; i < fkNameList.length; i++) {
				String[] fkTypeList = data.getTableColumnTypes(tableName);
				boolean[] fkNullAbleList = data.getTableColumnNullAbles(tableName);
				int cId = fkColIdList[i];
				if (fkNameList[i] != null && !fkNameList[i].isEmpty()) {
					data.increaseFKArrays(1);
					data.fk[data.FKColumnCount++] = new FK(tableName,
							fkNameList[i], fkColIdList[i], fkTypeList[cId],
							fkNullAbleList[cId]);
				}

			}
		}

	}
	

	/**
	 * Starts from fa[0]'s row count, not f's, and scales it by the fact/dim ratio only when f has
	 * more rows than dimAlwaysAllowedRows. For example, 1,000,000 rows, ratio 0.1 and f at 50,000
	 * rows over a 10,000 limit give 100,000.
	 */
	public long estimateMaxDimSizeForAV(ParallelFactAnalysis f){		
		long maxDimRowCount = fa[0].factTableRowCount;
		if (data.getFactDimRatio()>0 && f.factTableRowCount > data.dimAlwaysAllowedRows)
			maxDimRowCount = (long)(maxDimRowCount * data.getFactDimRatio());
		return maxDimRowCount; 
	} 

	public long estimateMaxDimSizeForAV(){
		return estimateMaxDimSizeForAV(fa[0]); 
	}

	public void generateViewFromSelect(String view, String sql) throws SQLException{
		
		Pair<Connection,Statement> p = data.getExclusiveRollingConnection();
		Statement stmt = p.getValue();
		
		// The view name is double-quoted, so its case is kept as given, and sql is appended as is.
		String query = "create or replace view \"" + view + "\" as "+sql;
		stmt.executeUpdate(query);
		
		data.returnExclusiveConnection(p);
	}
	
	/**
	 * Each matched entry has the form "fact.col=dim.col", and the dim table is the text between
	 * '=' and the last '.'. The result selects every dim column, then the fact columns that are
	 * not a join's left side, and uses a comma join with all equalities ANDed. For example,
	 * "SALES.PROD_ID=PRODUCT_DIM.ID" yields a select list with PRODUCT_DIM.ID as "PRODUCT.ID",
	 * then "from SALES  ,PRODUCT_DIM WHERE SALES.PROD_ID=PRODUCT_DIM.ID".
	 */
	public String generateDeNormSQL(String[] matched, String factTable) {
		String coma = " ";
		String cols[] = null;
		String sql = "select ";
		// now add the lookup table fields			
		for (String eq : matched) {
			if (eq == null || eq.isEmpty())
				continue;
			int start = eq.indexOf("=")+1;
			String table = eq.substring(start, eq.lastIndexOf("."));
			cols = data.getTableColumnNames(table);			
			for (String f : cols) {
				if (f == null || f.isEmpty())
					continue;
				String field = table+"."+f;
				sql += coma + field +" as \"" + legalAliasName(table, f) +"\"";
				coma = ", ";
			}
		}
		// now add the fact table fields			
		cols = data.getTableColumnNames(factTable);
		for (String f : cols) {
			if (f == null || f.isEmpty())
				continue;
			String field = factTable+"."+f;
			// A fact key column that is the left side of a join is left out, so the key appears
			// once, through the dim column.
			if (!isContained(field, matched)) {
				sql += coma + factTable+"."+f +" as \"" + legalAliasName(factTable, f) +"\"";
				coma = ", ";
			}
		}
		sql += " from " + factTable + " ";
		for (String eq : matched) {
			if (eq == null || eq.isEmpty())
				continue;
			sql += " ," +eq.substring(eq.indexOf("=")+1, eq.lastIndexOf("."));
		}
		sql += " WHERE ";
		int start=0;
		for (String eq : matched) {
			if (eq == null || eq.isEmpty())
				continue;
			sql += (start++ == 0? "" : " AND ") + eq;
		}
		return sql;
	}

	/**
	 * A matching prefix is removed together with one following character, and a matching suffix is
	 * removed exactly; when both match, the suffix result, taken from the original name, wins.
	 * "DIM_SALES" with "DIM" gives "SALES".
	 */
	private static String checkAndStripOne(String table, String perPostFix) {
		String newTable = table;
		if (table.toLowerCase().startsWith(perPostFix.toLowerCase()))
			newTable = table.substring(perPostFix.length()+1);
		if (table.toLowerCase().endsWith(perPostFix.toLowerCase()))
			newTable = table.substring(0,table.length()-perPostFix.length());
		return newTable;
	}
		
	/**
	 * Case-insensitive match, but the stripped result keeps the original case.
	 */
	private static String checkAndStripPreFix(String name, String perFix) {
		String newName = name;
		if (name.toLowerCase().startsWith(perFix.toLowerCase()))
			newName = name.substring(perFix.length());
		return newName;
	}
		
	/**
	 * Case-insensitive; "CUST_KEY" with "_KEY" gives "CUST".
	 */
	private static String checkAndStripPostFix(String name, String postFix) {
		String newName = name;
		if (name.toLowerCase().endsWith(postFix.toLowerCase()))
			newName = name.substring(0,name.length()-postFix.length());
		return newName;
		}
	
	/**
	 * A recognized suffix is cut at the last underscore with the original case kept ("PRODUCT_DIM"
	 * gives "PRODUCT"); any other name comes back lower-cased ("PRODUCTS" gives "products").
	 */
	private static String stripDimPrePostFix(String table) {
		String newTable = table.toLowerCase();
		if (newTable.endsWith("_tbl") || newTable.endsWith("_dim") || newTable.endsWith("_tab") || newTable.endsWith("_table") || newTable.endsWith("_dimension") || newTable.endsWith("_d"))
			newTable = table.substring(0,table.lastIndexOf("_"));
		return newTable;
	}
		
	private String legalAliasName(String table, String field) {
		String alias = stripDimPrePostFix(table)+"."+field;
		// The alias is capped at 30 characters, so a 35-character alias keeps only its first 30.
		if (alias.length() > 30)
			alias = alias.substring(0,30);
		return alias;
	}
		
	private boolean isContained(String field, String[] matched) {
		for (String eq : matched) {
			if (eq == null || eq.isEmpty())
				continue;
			// The trailing "=" makes the match exact, so "SALES.ID" does not match
			// "SALES.ID2=...".
			if (eq.startsWith(field + "="))
				return true;
		}
		return false;
	}

	/**
	 * Takes the smallest of three distances. dist1 is the name distance scaled by
	 * (1-0.2*fkcd/pkcd), so 500 FK distincts against 1000 PK distincts scale it by 0.9. dist2 is
	 * the same measure with the PK table's column prefix removed from the PK column. dist3 drops
	 * to 0.05 when the raw FK column name is within 0.1 of the PK column.
	 */
	private double composedPKFKdistance(long fkcd,String fkc, String pkc, String fkt, String pkt,
						String pKtable, String fKColumnName) {
		
		long pkcd = data.getCD(pkc,pKtable);

		String pkTableColumnPrefix = data.getPKTableColumnPrefix(pKtable);
		String npkc = "";
		double dist3, dist2, dist1 = WordDistance.getbestOfTwoDist(fkc,pkc,fkt,pkt);
		dist1 *= (1.0-0.2*fkcd/pkcd);
		dist2 = dist3 = 1.0;
		if (WordDistance.getDist(fKColumnName,pkc)<0.1)
			dist3 = 0.05;
			
		if (pkTableColumnPrefix.length() > 0 && pkc.startsWith(pkTableColumnPrefix)) {
			npkc = pkc.substring(pkTableColumnPrefix.length());
			dist2 = WordDistance.getbestOfTwoDist(fkc, npkc, fkt, pkt);
			dist2 *= (1.0-0.2*fkcd/pkcd);
		}
		double dist = Double.min(dist1,Double.min(dist2,dist3));
		//we are making sure that no matter if columns are related
		//if the fact column cd is much less then the cd of the PK column, then its surely not a fact table column
		if (fkcd*100 < pkcd) 
			dist = Math.pow(dist,(fkcd*100.0)/pkcd);
		
		return dist*("MBR".equals(pkc)?0.9:1.0);
	}
		
	/**
	 * Cursors into data.fk that let a later call process only the FKs added since the last one.
	 * lastFKAnalyzed is one past the last FK that was checked with a non-zero distinct count, and
	 * lastFKCollected is where the next match collection starts.
	 */
	int lastFKAnalyzed =0;
	int lastFKCollected =0; 
	
	/**
	 * Checks each new FK with a non-zero distinct count: inline when the pool size is 1, otherwise
	 * as threads that are all joined before matching. totCD stays -1 when no FK was seen and sums
	 * to 0 when every FK column is empty, which selects the log message. Trailing FKs with zero
	 * count stay in range for the next call.
	 */
	public String[] checkAllFKColumnWithBloomFilter() throws SQLException, InterruptedException {

		String[] res = new String[data.fk.length-lastFKAnalyzed];

		long totCD,cd;
		totCD = -1;
		ArrayList<CheckFKColumnWithBloomFilter> cFKCWBFList = new ArrayList<CheckFKColumnWithBloomFilter>();
		for (int fKId = lastFKAnalyzed; fKId < data.FKColumnCount; fKId++) {
			if (data.fk[fKId] != null) {
				cd = data.getCD(data.fk[fKId].FKColumnName, data.fk[fKId].FKTableName);
				totCD = totCD == -1 ? cd : (cd + totCD);
				if (cd == 0)
					continue;
		
				lastFKAnalyzed = fKId + 1;
				
				CheckFKColumnWithBloomFilter cFKCWBF = new CheckFKColumnWithBloomFilter(data, fKId);
				
				if (SchemaBrowseData.MaxThreadPoolSize == 1) {
					cFKCWBF.run();
				}
				else {
					cFKCWBF.start();
					cFKCWBFList.add(cFKCWBF);
				}
			}
		}
		if (SchemaBrowseData.MaxThreadPoolSize > 1)
			for (CheckFKColumnWithBloomFilter cFKCWBF : cFKCWBFList) {
				cFKCWBF.join();
			}
		
		if (totCD == -1)
			AnalysisLogger.log("No FK columns found");
		else
			if (totCD == 0)
				AnalysisLogger.log("No values found in FK columns, fact table may be empty");
		
		res = findBestSchemaMatch(lastFKCollected);

		lastFKCollected = lastFKAnalyzed;
		
		return stripNulls(res);
	}
	
	/**
	 * Performs the same steps as checkAllFKColumnWithBloomFilter, including the bloom-filter
	 * checker threads, and advances the same two cursors.
	 */
	public String[] checkAllFKColumnWithPLSQL() throws SQLException, InterruptedException {

		String[] res = new String[data.fk.length-lastFKAnalyzed];

		long totCD,cd;
		totCD = -1;
		ArrayList<CheckFKColumnWithBloomFilter> cFKCWBFList = new ArrayList<CheckFKColumnWithBloomFilter>();
		for (int fKId = lastFKAnalyzed; fKId < data.FKColumnCount; fKId++) {
			if (data.fk[fKId] != null) {
				cd = data.getCD(data.fk[fKId].FKColumnName, data.fk[fKId].FKTableName);
				totCD = totCD == -1 ? cd : (cd + totCD);
				if (cd == 0)
					continue;
		
				lastFKAnalyzed = fKId + 1;
				
				CheckFKColumnWithBloomFilter cFKCWBF = new CheckFKColumnWithBloomFilter(data, fKId);
				
				if (SchemaBrowseData.MaxThreadPoolSize == 1) {
					cFKCWBF.run();
				}
				else {
					cFKCWBF.start();
					cFKCWBFList.add(cFKCWBF);
				}
			}
		}
		if (SchemaBrowseData.MaxThreadPoolSize > 1)
			for (CheckFKColumnWithBloomFilter cFKCWBF : cFKCWBFList) {
				cFKCWBF.join();
			}
		
		if (totCD == -1)
			AnalysisLogger.log("No FK columns found");
		else
			if (totCD == 0)
			AnalysisLogger.log("No values found in FK columns, fact table may be empty");
		
		res = findBestSchemaMatch(lastFKCollected);

		lastFKCollected = lastFKAnalyzed;
		
		return stripNulls(res);
	}

	/**
	 * Compacts the non-null entries to the front of the given array, keeping their order, then
	 * trims it, so [a, null, b] becomes [a, b].
	 */
	private String[] stripNulls(String[] res) {
		int cId = 0;
		for (String join : res) {
			if (join != null)
				res[cId++]=join;
		}
		res = Arrays.copyOf(res, cId);
		return res;
	}

	private String getCommonFKPrefix(MostCommonSubStr mcs) {
		return mcs.getMostCommonPrefix();
	}
	
	private String getCommonFKPostfix(MostCommonSubStr mcs) {
		return mcs.getMostCommonPostfix();
	}
	
	/**
	 * Stores the most common prefix and postfix of the FK column names, and of the distinct PK
	 * table names (empty when there is only one), in data so the scorers can strip them. It then
	 * writes each FK's best join at res1[fKId - lastFKCollected], skipping FKs whose distinct
	 * count is zero.
	 */
	private String[] findBestSchemaMatch(int lastFKCollected) {
		
			String[] res1 = new String[(this.data).fk.length-lastFKCollected];
			double grade1 = 0;
			String[] names = this.data.getFKColumnNamesArray();
			MostCommonSubStr mcs = new MostCommonSubStr(names);
			data.fKprefix = getCommonFKPrefix(mcs);
			data.fKpostfix = getCommonFKPostfix(mcs);
			names = new HashSet<String>(Arrays.asList(this.data.getPKTableNamesArray())).toArray(new String[0]);
			if (names.length > 1) {
				mcs = new MostCommonSubStr(names);
				data.pKpostfix = getCommonFKPostfix(mcs);
				data.pKprefix = getCommonFKPrefix(mcs);
			}
			else
				data.pKprefix = data.pKpostfix="";
			for (int fKId = lastFKCollected; fKId < data.FKColumnCount; fKId++) {
				long cd = data.getCD(data.fk[fKId].FKColumnName,data.fk[fKId].FKTableName);
				if (cd != 0)
				grade1 += getBestFKPKMatchDefault(data.fk[fKId].FKMasks,res1,cd,fKId, data.bf, lastFKCollected);
			}
	
		
		return res1;
	}
	
	/**
	 * Walks the set bits of the FK's mask, each bit a PK id, and ignores PKs in the FK's own
	 * table. The score is the type factor times the name distance times 0.3 when the PK is the
	 * Essbase export match for this FK column. For example, 0.42 x 0.3 x 1.0 = 0.126 is kept,
	 * while any score above 0.35 is rejected. The lowest score wins and becomes FKGrade.
	 */
	private double getBestFKPKMatchDefault(long[] mask, String[] res, long cd,
			int fKId, BloomFilter bf, int lastCollected) {
		
		int bit = -1;
		double lastDist = 2;
		double currDist = 1;
		double currDist1 = 1;
		double currDist2 = 1;
		double currDist3 = 1;
		int essbaseToAVExportPKId = data.findEssbaseToAVExportPKId(data.fk[fKId].FKColumnName);
		String fkc = checkAndStripPreFix(data.fk[fKId].FKColumnName,data.fKprefix);
		fkc = checkAndStripPostFix(fkc, data.fKpostfix);
		String pkc;
		String fkt = (data.fk[fKId].FKTableName);
		while ((bit = BloomFilter2.nextBitLocation(mask,bit)) >= 0 && bit < bf.getMaxBits()) {
			if (bit < 0 || data.pk[bit].PKTableName.equals(fkt))
				continue;

			pkc = data.pk[bit].PKColumnName;
					
			String pkt = checkAndStripPostFix(data.pk[bit].PKTableName,data.pKpostfix);
			pkt = checkAndStripPreFix(pkt,data.pKprefix);
			
			data.fk[fKId].FKCompetitors++;

			String primaryKeyDefined = null;
			if (data.tablePrimaryKey != null)
				primaryKeyDefined = data.tablePrimaryKey.get(data.pk[bit].PKTableName);

			currDist1 = typFKPK(fKId,bit,primaryKeyDefined);

			currDist2 = composedPKFKdistance(cd, fkc, pkc, fkt, pkt,
					data.pk[bit].PKTableName, data.fk[fKId].FKColumnName);
			
			currDist3 = (essbaseToAVExportPKId==bit?0.3:1.0);

			long pkcd = data.getCD(pkc,data.pk[bit].PKTableName);
			//if the fact column cd is much less then the cd of the PK column, then its surely not a fact table column
			if (cd*100 < pkcd) {
				currDist1 = Math.pow(currDist1,(cd*100.0)/pkcd);
				currDist3 = Math.pow(currDist3,(cd*100.0)/pkcd);
			}
			currDist = currDist1*currDist2*currDist3;
			if (currDist > 0.35)
				continue;
			if (currDist < lastDist) {
				lastDist = currDist;
				res[fKId-lastCollected] = getJoinOf(fKId,bit);
				data.fk[fKId].FKGrade = lastDist;
			}
		}
		return data.fk[fKId].FKGrade;
	}

	/*
	 * a generic tag saying something is not really likely that it is so
	 */
	private static final double typDist = 0.75;
	
	/**
	 * 
	 * @param fKId
	 * @param pKId
	 * @param pkd the primary key column defined for the PK table, if any
	 * @return
	 */
	private double typFKPK(int fKId, int pKId, String pkd) {
		// Lower is better, and typDist (0.75) multiplies once for each supporting fact. An exact
		// declared constraint gives x0.01, another constraint on the FK column gives x10, and a
		// constraint targeting the PK column gives x0.5. For example, without constraints, with
		// the same type, both columns non-nullable and the PK declared as the table's key, the
		// result is 0.75^4, about 0.316.
		double match = 1.0;
		String pkColumnName = data.pk[pKId].PKColumnName;
		String fkColumnName = data.fk[fKId].FKColumnName;
		if (areConstraint(fkColumnName,data.fk[fKId].FKTableName,pkColumnName,data.pk[pKId].PKTableName)) {
			match *= 0.01;
		} else if (hasConstraintFK(fkColumnName,data.fk[fKId].FKTableName))
			match *= 10;
		else if (hasConstraintPK(pkColumnName,data.pk[pKId].PKTableName))
			match *= 0.5;
		String pkType = data.pk[pKId].PKColumnType; 
		boolean pkNullAble = data.pk[pKId].PKColumnNullAble;
		String fkType = data.fk[fKId].FKColumnType; 
		boolean fkNullAble = data.fk[fKId].FKColumnNullAble;
		if (pkType.equals(fkType)) // it makes sense that the key type is the same
			match *= typDist;
		if (fkNullAble == pkNullAble) // null values in key are weird to have
			match *= typDist;
		if (!pkNullAble) // PK columns cant be null
			match *= typDist;
		if (pkd != null && pkd.equals(data.pk[pKId].PKColumnName)) // column is the table's defined primary key
			match *= typDist;
		if (data.fKpostfix!= null && !data.fKpostfix.isEmpty() && pkColumnName.endsWith(data.fKpostfix))
			match *= typDist;
		return match;
	}

	private boolean areConstraint(String fkColumnName, String fkTableName,
			String pkColumnName, String pkTableName) {
		if (data.constrainsList != null) {
			// Constraints are compared as exact, case-sensitive strings in the getJoinOf format.
			String r = fkTableName+"."+fkColumnName+"="+pkTableName+"."+pkColumnName;
			for (String constraint : data.constrainsList) {
				if (constraint.equals(r)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean hasConstraintPK(String pkColumnName,
			String pkTableName) {
		if (data.constrainsList != null) {
			// Matches any constraint whose target is this PK column, whatever FK points at it.
			String r = "="+pkTableName+"."+pkColumnName;
			for (String constraint : data.constrainsList) {
				if (constraint.endsWith(r)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean hasConstraintFK(String fkColumnName,
			String fkTableName) {
		if (data.constrainsList != null) {
			// Matches any constraint whose source is this FK column, whatever PK it targets.
			String r = fkTableName+"."+fkColumnName+"=";
			for (String constraint : data.constrainsList) {
				if (constraint.startsWith(r)) {
					return true;
				}
			}
		}
		return false;
	}

	private String getJoinOf(int fKId, int pKId) {
		// Builds the canonical "fkTable.fkCol=pkTable.pkCol" form used by the merging, the
		// constraint checks and the SQL generation.
		return data.fk[fKId].FKTableName+"."+data.fk[fKId].FKColumnName+"=" +
			   data.pk[pKId].PKTableName+"."+data.pk[pKId].PKColumnName;
	}

	/**
	 * Strips the common table-name prefix before measuring the name distance, then scales by the
	 * share of the longer name outside that prefix. For "SALES_FACT" against "SALES_PROD", the
	 * prefix "SALES_" gives 4/10 = 0.4. A new best above 0.5 is ignored, a new best resets the
	 * competitor count to 1, and ties increment it. Results are indexed by fKId directly.
	 */
	private double getBestFKPKMatchTableColumnCombo(long[] mask, String[] res, long cd, int fKId, BloomFilter bf) {
		int bit = -1;
		double lastDist = 2;
		double currDist = 1;
		String fkc = data.fk[fKId].FKColumnName;
		String pkc;
		String fkt = (data.fk[fKId].FKTableName);
		int maxBits = bf.getMaxBits();
		while ((bit = BloomFilter2.nextBitLocation(mask,bit)) >= 0 && bit < maxBits) {
			if (bit < 0)
				continue;
			
				pkc = data.pk[bit].PKColumnName;

				String pkt = data.pk[bit].PKTableName;

				String commonPrefix = WordDistance.greatestCommonPrefix(fkt,pkt);
				int start = commonPrefix.length();
				String strippedFKT = fkt.substring(start);
				String strippedPKT = pkt.substring(start);
				double maxLength = (double)pkt.length();
				if (pkt.length() < fkt.length())
					maxLength = (double) fkt.length();
				double factor =((maxLength - start))/maxLength;
				
				currDist = composedPKFKdistance(cd, fkc, pkc, strippedFKT,strippedPKT,
						pkt, data.fk[fKId].FKColumnName)*factor;

				if (currDist < lastDist) {
					if (currDist > 0.5) // avoid
						continue;
					res[fKId] = fkt+"."+fkc+"="+pkt+"."+pkc;
					lastDist = currDist;
					data.fk[fKId].FKCompetitors = 1;
					data.fk[fKId].FKGrade = currDist;
				}
				else if (currDist == lastDist)
					data.fk[fKId].FKCompetitors++;
		}
		return data.fk[fKId].FKGrade;
	}

	/**
	 * Returns the smaller of the column-to-column and the column-to-table distance.
	 */
	private double getBestDistance(String fKColumn, String pKColumn, String pKTable) {
		double currColumnDist,currTableDist,currDist;

		currColumnDist = WordDistance.getDist(fKColumn,pKColumn);
		currTableDist = WordDistance.getDist(fKColumn,pKTable);
				
		currDist = (currColumnDist > currTableDist ? currTableDist : currColumnDist);
		return currDist;
	}

	private void debugPrintPKData(int i, int bit) {
		// Logs only for one fixed FK column name; the PK's distinct count is found by the column's
		// position in the cached names.
		if (!data.fk[i].FKColumnName.equals("INSTRUMENT_WID"))
			return;
		
		String fkc = data.fk[i].FKColumnName;
		String pkt = data.pk[bit].PKTableName;
		String pkc = data.pk[bit].PKColumnName;
		String[] cn = data.columnNames.get(pkt);
		long[] distincts = data.columnDistinctCounts.get(pkt);
		AnalysisLogger.log("==>> "+pkt+"."+ pkc+" "+ 
				WordDistance.getDist(fkc,pkc)
				+" / "+
				WordDistance.getDist(fkc,pkt)
				+ " ; distints: " + 
				distincts[Arrays.asList(cn).indexOf(pkc)]);
	}
	
	/**
	 * Logs the FK's distinct count, then the columns of every table whose table or column name
	 * contains INSTRUMENT. "===>>> " marks a column whose distinct count equals the last entry,
	 * which is the table's row count.
	 */
	private void debugPrintFKData(int i) {
		String fkc = data.fk[i].FKColumnName;
		String fkt = data.fk[i].FKTableName;
		String cn[] = data.columnNames.get(fkt);
		long[] distincts = data.columnDistinctCounts.get(fkt);
		AnalysisLogger.log("FK = " + fkc + " " + distincts[Arrays.asList(cn).indexOf(fkc)]);
		for (String tbl : data.tableNameList) {
			cn = data.columnNames.get(tbl);
			distincts = data.columnDistinctCounts.get(tbl);
			for (String colName : cn) {
				int cId = Arrays.asList(cn).indexOf(colName);
				if (colName == null || colName.isEmpty() || 
						distincts == null || distincts.length == 0 || cId < 0)
					continue;
				String arrow = "--->>> ";
				if (distincts[distincts.length-1] == distincts[cId])
					arrow = "===>>> ";
				if (colName != null && colName.toUpperCase().contains("INSTRUMENT") || tbl.toUpperCase().contains("INSTRUMENT"))
				AnalysisLogger.log(arrow+tbl+"."+colName+ "  dist= "
						+ WordDistance.getDist(fkc,tbl) + " / "
						+ WordDistance.getDist(fkc,colName)
						+ " ,rows "
						+ distincts[distincts.length - 1] + ", distinct "
						+ distincts[cId]);
				}
				
			}
	}

	/**
	 * This method imports the columns of the dim table in the joins with the fact table 
	 * @param oldRes
	 */
	private void addResToFK(String[] oldRes) {
		// For each join's dimension table not yet in skipNames, adds every other column of that
		// table as a new FK, leaving out the join column. The table is then put in skipNames, so
		// several joins to it add its columns only once, and getBestCandidateForPK skips it from
		// then on.
		for (String join : oldRes) {
			if (join != null && !join.isEmpty()) {
				String table2 = JoinString.getTable2(join);
				String column2 = JoinString.getColumn2(join);
				if (data.skipNames.contains(table2))
					continue;
				for (String col : data.getTableColumnNames(table2)) {
					if (col == null || col.isEmpty() || col.equals(column2))
						continue;

					data.increaseFKArrays();
					data.fk[data.FKColumnCount] = new FK(table2,col);
					data.FKColumnCount++;	
				}
				data.skipNames.add(table2);
			}
		}
	}
	private String getBetterStringMatch(String FK, String pk1, String pk2) {
		// Returns whichever PK name is closer to FK; a tie returns pk1.
		return (WordDistance.getDist(FK,pk1) > WordDistance.getDist(FK,pk2) ? pk2 : pk1);
	}

	public void setEmptyDimList(boolean emptyDimList) {
		data.setEmptyDimList(emptyDimList);
	}


}
