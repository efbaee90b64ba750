/*
 * Discovers, over JDBC, the dimension tables tied to one fact table by foreign keys, and builds a
 * cube description from the fact and those dimensions. The constructors resolve the fact name and
 * the candidate dimension names against database metadata. analyze then reads the fact through a
 * JdbcReader and runs a ParallelFactAnalysis. It asks SchemaBrowse for fact-to-dimension joins and
 * runs a ParallelDimAnalysis per join, level after level in snowflake mode, then merges the
 * dimension results into the fact's AutoCubeData and prints the cube. schemaBrowse.data is the
 * state shared by these steps (FKs, row counts, cleaned queries, the bloom filter), and
 * savedMatchedList, dimList and relations fill up across the phases. The getters for cube data and
 * joins are only meaningful after analyze has run.
 */
package oracle.analysis.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Properties;

import oracle.analysis.relational.CubeToDot;
import oracle.analysis.relational.FK;
import oracle.analysis.relational.ParallelDimAnalysis;
import oracle.analysis.relational.SchemaBrowse;
import oracle.schema.analysis.AutoCubeBuild;
import oracle.schema.analysis.AutoCubeData;
import oracle.schema.analysis.AutoCubeDim;
import oracle.schema.analysis.PLSQLAVPackage;
import oracle.schema.analysis.TableFormatScanner;
import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.queryanalysis.Column;
import oracle.schema.analysis.queryanalysis.Schema;
import oracle.schema.analysis.queryanalysis.Table;
import oracle.schema.analysis.readers.UnifiedReader;
import oracle.schema.analysis.upload.ParallelFactAnalysis;
import oracle.schema.analysis.util.JDBCScans;
import oracle.schema.analysis.util.JoinString;
import oracle.schema.analysis.util.SQLOperations;

public class JDBCAnalyzer {

  AnalysisLogger LOGGER = AnalysisLogger.createLogger(JDBCAnalyzer.class);

  private Connection conn;

  private JdbcReader readerInterface;

  private String factTable;

  private String projectName;

  /**
   * Sum of the PL/SQL error counts of every dimension analysis that was joined; getPlqsqlErrCount
   * adds it to the fact's count.
   */
  private int dimPlsqlErrors = 0;

  /**
   * Resolved candidate dimension table names, with the fact removed; null is replaced in init, and
   * an empty array means denormalized mode (no dimension search).
   */
  private String[] dimTableList;

  /**
   * dimTableList is a list of tables and patterns to include in the analysys If null use all tables If
   * Array is Empty - No dimensional Tables are to be searched and only denormalized data is to be analyzed
   **/
  private Schema schema;

  /**
   * Set by the Schema constructors before init, so that init rebuilds the name filter from the
   * schema's non-fact tables; multiTableTest also receives it.
   */
  private boolean useNewFilter = false;

  /**
   * Every join matched at any level of the dimension search; cleared at the start of each analyze
   * and handed to CubeToDot for the final output.
   */
  private ArrayList<String> savedMatchedList = new ArrayList<String>();

  private SchemaBrowse schemaBrowse;

  /**
   * Only first-level joins whose FK was in the original list, trimmed to the number kept; null
   * until analyze reaches the join matching.
   */
  private String[] factDimJoins;

  /**
   * One AutoCubeDim per successful dimension analysis; analyze assigns it to the fact's
   * AutoCubeData before finalizing.
   */
  private ArrayList<AutoCubeDim> dimList = new ArrayList<AutoCubeDim>();

  private CubeToDot cubeToDot = null;

  private ParallelFactAnalysis f = null;

  private JDBCAnalyzerConfig config;

  /**
   * Accumulates "Dim Table:" blocks sorted by table name, then the "Fact Table:" block;
   * getRelations returns it.
   */
  private String relations = "";

  private PLSQLAVPackage pLSQLResults;

  private String plSqlProducerVersion;

  private String javaProducerVersion;

  /**
   * A null dimTableList makes every table of the user's schema a candidate (pattern "%"); an empty
   * array leaves no candidates and selects denormalized mode.
   */
  public JDBCAnalyzer(Connection conn, String factTable, String[] dimTableList, String projectName)
    throws Exception {
    // default configuration
    JDBCAnalyzerConfig conf = new JDBCAnalyzerConfig();
    init(conn, factTable, dimTableList, projectName, conf);
  }

  public JDBCAnalyzer(Connection conn, String factTable, Schema dimTableListSchema, String projectName)
    throws Exception {
    // The flag must be set before init, which then builds the name list from the schema's non-fact
    // tables; with a null schema that list is null, so all tables become candidates. The owner
    // here is the connection's current schema.
    useNewFilter = true;
    // default configuration
    JDBCAnalyzerConfig conf = new JDBCAnalyzerConfig();
    schema = dimTableListSchema;
    init(conn, factTable, null, projectName, conf);
  }

  public JDBCAnalyzer(Connection conn, String factTable, String[] dimTableList, String projectName,
                      JDBCAnalyzerConfig conf) throws Exception {
    init(conn, factTable, dimTableList, projectName, conf);
  }

  public JDBCAnalyzer(Connection conn, String factTable, Schema dimTableListSchema, String projectName,
                      JDBCAnalyzerConfig conf) throws Exception {
    String schemaName;

    useNewFilter = true;

    schema = dimTableListSchema;

    // The owner comes from the schema's valid name, or from SQLOperations.getOwner when no schema
    // is given.
    schemaName =
      (dimTableListSchema == null) ? SQLOperations.getOwner(conn) : dimTableListSchema.getValidName();

    // dimTableList here is the field, still null at this point; init replaces it because
    // useNewFilter is already true.
    init(conn, schemaName, factTable, dimTableList, projectName, conf);
  }

  private void init(Connection conn, String factTable, String[] dimTableList, String projectName,
                    JDBCAnalyzerConfig conf) throws Exception {
    init(conn, null, factTable, dimTableList, projectName, conf);
  }

  /**
   * A missing fact table throws a plain Exception, which escapes this method. SQLExceptions are
   * only logged, so the fields below are still assigned and dimTableList ends up empty, which
   * analyze treats as denormalized mode.
   */
  private void init(Connection conn, String user, String factTable, String[] dimTableList,
                    String projectName, JDBCAnalyzerConfig conf) throws Exception {
    // use linked hash set to keep the match order
    LinkedHashSet<String> allList = new LinkedHashSet<String>();
    try {
      DatabaseMetaData dbMetaData = conn.getMetaData();

      if (user == null || user.isEmpty()) {
        // A null or empty user falls back to the connection's current schema.
        user = conn.getSchema();
      }

      ArrayList<String> list = JDBCScans.getTableByPattern(user, dbMetaData, factTable);
      if (list.size() == 0) {
        throw new Exception("Could not find table : " + factTable);
      }
      // factTable may be a pattern; only the first name returned is used as the fact.
      this.factTable = list.get(0);

      AnalysisLogger.logInfo("Analyze " + user + "." + this.factTable);

      if (useNewFilter) {
        dimTableList = fillOldFilterFromNew();
      }

      if (dimTableList != null) {
        for (String name : dimTableList) {
          list = JDBCScans.getTableByPattern(user, dbMetaData, name);
          allList.addAll(list);
        }
      }
      else {
        list = JDBCScans.getTableByPattern(user, dbMetaData, "%");
        allList.addAll(list);
      }
      // in case the fact was defined to to let more tables be filtered
      allList.remove(this.factTable);

    }
    catch (SQLException e) {
      AnalysisLogger.log("ERROR: " + e.getMessage());
    }
    this.projectName = projectName;

    this.dimTableList = new String[allList.size()];
    this.dimTableList = allList.toArray(this.dimTableList);

    this.conn = conn;

    this.config = conf;
  }

  /**
   * Fills an array sized to all schema tables with the non-fact names, then trims it. E.g. 5
   * tables with 1 fact gives cnt 4 and a 4-element copy; if every table is a fact the result is
   * empty, which means denormalized mode. init uses these names as patterns.
   */
  private String[] fillOldFilterFromNew() {
    if (schema == null) {
      return null;
    }
    int numOfTables = schema.getTables().size();

    String[] res = new String[numOfTables];

    int cnt = 0;

    for (Table tab : schema.getTables()) {
      if (tab.isFact())
        continue;

      res[cnt++] = tab.getName();
    }

    if (cnt < numOfTables) {
      String[] tmp = new String[cnt];
      System.arraycopy(res, 0, tmp, 0, cnt);
      res = tmp;
   }

   return res;
  }

  /**
   * Returns 0 whenever no PLSQLAVPackage was created, even if dimension errors were counted.
   */
  public int getPlqsqlErrCount() {
    if (pLSQLResults != null) {
      return pLSQLResults.getPlsqlErrorCounter() + dimPlsqlErrors;
    } else {
      return 0;
    }
  }

  @SuppressWarnings("resource")
  public static String getVersion(boolean longVersion) {
    String retVal = "";

    if (longVersion) {
      retVal += "com.oracle.analysis.analysisjdbc.version = ";
    }

    Properties properties = new Properties();

    try {
      properties.load(JDBCAnalyzer.class.getResourceAsStream("/project.properties"));
      retVal += properties.getProperty("com.oracle.analysis.analysisjdbc.version");
    }
    catch (IOException e) {
      retVal += "ERR: Could not read analysisjdbc jar version: " + e.getMessage();
    }

    return retVal;
  }

  public String getShortVersionNonStatic() {
    return JDBCAnalyzer.getVersion(false);
  }

  public String analyze() throws SQLException {
    // Analyzes under the connection's current schema.
    return this.analyze(this.conn.getSchema());
  }

  public String analyze(String user) throws SQLException {
    return this.analyze(user, "NoProgressIndicatorPassed");
  }

  public String analyze(String user, String progressIndicatorName) throws SQLException {
    String query;
    long startTime = System.nanoTime();

    String resultsText;

    // Unquoted identifiers are upper-cased before they go into the select; quoted ones are kept
    // exactly as given.
    if (!user.contains("\"")) {
      user = user.toUpperCase();
    }
    
    resultsText = "[ Java analysis version " + JDBCAnalyzer.getVersion(true) + "]\n";
    javaProducerVersion=JDBCAnalyzer.getVersion(false);

    if (PLSQLAVPackage.usePLSQL()) {
      plSqlProducerVersion = PLSQLAVPackage.getVersion(conn);
      resultsText += "[ Using PLSQL analysis " + plSqlProducerVersion + "]\n";
    } else {
      resultsText += " [ Using Java analysis ]\n";
    }

    // get the data ready for reading
    try {

      // initialize the db version of analysis
      if (PLSQLAVPackage.usePLSQL4O2M || PLSQLAVPackage.usePLSQL4FKPK || PLSQLAVPackage.usePLSQL()) {
        pLSQLResults = new PLSQLAVPackage(conn, projectName);
        pLSQLResults.setProgressIndicatorName(progressIndicatorName);
      }

      // if the schema defines the fact table, select only its columns
      query = "select * from " + user + "." + factTable;
      // When the schema lists the fact table, only its columns are selected, e.g. columns A and B
      // give "select A,B from USER.FACT"; a listed table with no columns falls back to "*".
      if (schema != null) {
        Table table = schema.getTable(factTable);

        if (table != null) {
          String columnList = "";

          for (Column column : table.getColumns()) {
            columnList += (columnList.isEmpty() ? "" : ","); // is this the first column?
            columnList += column.getValidName();
          }
          if (columnList.isEmpty()) {
            columnList = "*";
          }

          query = "select " + columnList + " from " + user + "." + factTable;
        }
      }

      readerInterface = new JdbcReader(query, conn, pLSQLResults);
      readerInterface.setSchema(schema);// in case the MPA pas the schema
                                        // file just send it
      UnifiedReader reader = new UnifiedReader(readerInterface);
      TableFormatScanner scan = new TableFormatScanner(reader);

      // Only a non-null, empty list means denormalized; null was already turned into "all tables"
      // by init.
      boolean denormalizedMode = (dimTableList != null && dimTableList.length == 0);

      // Counted before the fact analysis is made: it takes a permit that only its run returns, so
      // a fact that can't be read must fail before.
      long factTableRowCount = reader.getRowCount();
      this.f =
        new ParallelFactAnalysis(reader, scan, factTable, "discoverDimensionTables", denormalizedMode,
                                 pLSQLResults);

      // The same configuration values go both to the shared browse data and to the fact analysis,
      // so both apply the same thresholds.
      this.schemaBrowse = new SchemaBrowse(this.f, conn, projectName, user);
      this.schemaBrowse.data.setAccuracy(config.getAccuracy());
      this.schemaBrowse.data.setFactDimRatio(config.getFactDimRatio());
      this.schemaBrowse.data.setDimAlwaysAllowedRows(config.getDimAlwaysAllowedRows());
      this.schemaBrowse.setEmptyDimList(denormalizedMode);
      this.f.setFactDimRatio(config.getFactDimRatio());
      this.f.setAccuracy(config.getAccuracy());
      this.f.setDimAlwaysAllowedRows(config.getDimAlwaysAllowedRows());

      this.f.factTableRowCount = factTableRowCount;
      // The fact's row count is stored in the shared rowCounts map under the fact name, next to
      // the counts for dimension tables.
      this.schemaBrowse.data.rowCounts.put(this.factTable, this.f.factTableRowCount);
      AnalysisLogger.log("f.factTableRowCount=" + this.schemaBrowse.data.rowCounts.get(factTable) + " "
                         + this.factTable);
      // Clearing keeps a repeated analyze call from reusing joins found by an earlier run.
      if (savedMatchedList != null && !savedMatchedList.isEmpty()) {
        savedMatchedList.clear();
      }
      this.f.start();

      // Dimension discovery runs right after the fact analysis is started and fills dimList,
      // relations and savedMatchedList.
      getAndAnalyzeDimTableHierarchies(pLSQLResults);

      // A connection closed during dimension analysis ends the run with null instead of cube text.
      if (conn.isClosed()) {
        return null;
      }

      // Have AutoCubeData generate cube data from Dim list instead of FK list

      this.f.autoCubeData.autoCubeDimList = dimList;

      finelizeFactAnalyze(this.f.autoCubeData);

      String relations = this.relations;
      // Dimension blocks were already appended during dimension analysis, so the fact block comes
      // after them.
      this.relations =
        relations + "Fact Table:" + f.getFactTable() + "\n"
          + this.f.analyzeExcel.allRelationships(this.f.autoCubeBuild);

      // Analysis succeeded - Print the cube
      resultsText += this.f.autoCubeBuild.printCube(false, config.isDuplicateDimensions());

    }
    catch (SQLException e) {
      // close the resources only here
      try {
        // The reader is finished only on this SQL error path; if finishing fails, the original
        // SQLException is still the one rethrown.
        this.readerInterface.finish();
      }
      catch (Exception e1) {
        AnalysisLogger.logError("Failed finish:" + e1.getMessage());
        throw e;
      }
      throw e;
    }
    catch (Exception e) {
      AnalysisLogger.logError(e.getMessage());
      e.printStackTrace();
      // Any other failure is wrapped so callers handle a single exception type.
      throw new SQLException(e);
    }

    // Nanoseconds divided by 1e9 give seconds.
    AnalysisLogger.log("Total Analysis Time:" + ((System.nanoTime() - startTime) / 1000000000.0));

    return resultsText;
  }

  /**
   * Finds joins from the fact to the candidate tables, analyzes each joined dimension, and in
   * snowflake mode repeats the search from those dimensions. It then builds dimList and the
   * relations text and regenerates the fact's cube data from the fact-side join columns.
   */
  private void getAndAnalyzeDimTableHierarchies(PLSQLAVPackage pLSQLResults) throws Exception {
    AutoCubeBuild[] autoCubeBuildArray = null;

    boolean foundDimTables = false;

    long st2;

    String[] matched = null;

    ArrayList<String> matchedList = new ArrayList<String>();

    ArrayList<ParallelDimAnalysis> dimAnalysis;

    int ndx;

    if (schemaBrowse.data.getEmptyDimList()) {
      // In denormalized mode only the fact itself is tested.
      schemaBrowse.noTableTest(new String[] { factTable });
    }

    matched = schemaBrowse.multiTableTest(new String[] { factTable }, dimTableList, schema, useNewFilter,
                                          pLSQLResults);

    // A null result means no FK was found at all, so dimList stays empty and the fact is finalized
    // alone.
    if (matched == null) {
      // if there was no PLSQL and java FK search found hoe FKs there will be no more
      // hirirchies
      return;
    }

    factDimJoins = new String[matched.length];
    ndx = 0;
    FK fk;
    for (String str : matched) {
      if (str == null || str.isEmpty()) {
        continue;
      }

      fk = getFkByJoin(schemaBrowse.data.fk, str);

      // if this is a profile mode allow all in the list to get to the next phase
      if (PLSQLAVPackage.usePLSQL4FKPK && PLSQLAVPackage.usePLSQL4FKPKDEBUG
          || ((fk != null) && !fk.wasNotInOriginalList)) {
        matchedList.add(str);
        if ((fk != null) && !fk.wasNotInOriginalList) {
          factDimJoins[ndx++] = str; // only joins whose FK was in the original list
        }
      }
    }

    // crop the array to fit the size
    if (factDimJoins.length > ndx) {
      // E.g. 5 matched joins with 3 kept gives a 3-element array.
      factDimJoins = Arrays.copyOf(factDimJoins, ndx);
    }

    st2 = System.nanoTime();

    dimAnalysis = new ArrayList<ParallelDimAnalysis>();

    savedMatchedList.addAll(matchedList);
    // analyze dimensional tables
    while (matchedList != null && matchedList.size() > 0) {
      foundDimTables = true;

      boolean finishedDimTables = true;
      // start an analysis for every found dim table not analyzed yet
      for (String dimJoin : matchedList) {
        if (!dimensionTableInList(dimJoin, dimAnalysis)) {
          ParallelDimAnalysis da = new ParallelDimAnalysis(dimJoin, "", schemaBrowse.data);
          if (pLSQLResults != null) {
            da.setProgressIndicatorName(pLSQLResults.getProgressIndicatorName());
          }
          da.start();
          // Skipped analyses are not kept, so they are not waited for and not used in the results.
          if (!da.skip) {
            // in snowflake mode keep searching the next level
            finishedDimTables = !schemaBrowse.data.analyzeSnowFlake;
            dimAnalysis.add(da);
          }
        }
      }
      // if we waited run join on all
      if (finishedDimTables) {
        for (ParallelDimAnalysis da : dimAnalysis) {
          da.join();
        }
        break;
      }

      // The estimate caps which FK names and column ids each dimension passes on for the
      // next-level search.
      long estMaxSize = schemaBrowse.estimateMaxDimSizeForAV();
      for (ParallelDimAnalysis da : dimAnalysis) {
        // wasCopied keeps an analysis from copying its FK arrays again on later levels; join waits
        // for it to finish first.
        if (da.wasCopied)
          continue;

        da.join();

        // if analysis failed continue right on
        if (da.getAutoCubeBuild() == null) {
          continue;
        }

        // Copying the dimension's FK columns into the shared data lets the bloom-filter check
        // below find joins from those dimensions to the next level.
        schemaBrowse.copyAndShrinkFKArrays(da.dimTable,
                                           da.autoCubeBuild.getFKNames((!schemaBrowse.data.analyzeSnowFlake),
                                                                       estMaxSize),
                                           da.autoCubeBuild.getFKColId((!schemaBrowse.data.analyzeSnowFlake),
                                                                       estMaxSize));

        dimPlsqlErrors += da.getPlqsqlErrCount();

        da.wasCopied = true;
      }

      // find if those dim tables have dimension
      String[] res = schemaBrowse.checkAllFKColumnWithBloomFilter();

      // save the list for the filter
      savedMatchedList.addAll(matchedList);

      matchedList.clear();
      // Empty results are dropped; when none remain, the while loop ends.
      for (String str : res) {
        if (str == null || str.isEmpty()) {
          continue;
        }
        matchedList.add(str);
      }
    }

    int counter = 0;
    // Sized to every saved join, an upper bound on the analyses that succeed.
    autoCubeBuildArray = new AutoCubeBuild[savedMatchedList.size()];

    // sort save list and print relations by alphabetical order
    ArrayList<String> sortedDimNames = new ArrayList<String>();
    // Relations are appended in table-name order, one block per dimension table even if several
    // joins reach it, e.g. PRODUCT and CUSTOMER give the CUSTOMER block first.
    for (ParallelDimAnalysis da : dimAnalysis) {
      if (da != null && da.dimTable != null) {
        if (!sortedDimNames.contains(da.dimTable)) {
          sortedDimNames.add(da.dimTable);
        }

      }
    }

    Collections.sort(sortedDimNames);

    for (String dimTable : sortedDimNames) {
      for (ParallelDimAnalysis da : dimAnalysis) {
        if (da != null && da.dimTable != null) {
          if (dimTable.equals(da.dimTable)) {
            String relations = this.relations;
            this.relations = relations + "Dim Table:" + dimTable + "\n" + da.relations;
            break;
          }
        }
      }
    }

    int colId;
    for (String dimJoin : savedMatchedList) {
      // just in case the list get corrupted we do not want to abort
      if (dimJoin == null || dimJoin.isEmpty()
          || !(schemaBrowse.data.analyzeSnowFlake || Arrays.asList(matched).contains(dimJoin))) {
        continue;
      }

      // colId is -1 when no FK matches the join.
      colId = getFkColIdByJoin(schemaBrowse.data.fk, dimJoin);

      long st = System.nanoTime();
      ParallelDimAnalysis da = getDimAnalysisFromDimJoin(dimJoin, dimAnalysis);
      AutoCubeBuild ab = (da == null) ? null : da.getAutoCubeBuild();
      st = System.nanoTime() - st;

      // if analysis failed continue right on
      if (ab != null) {
        // cleanQuery, keyed by dimension table name, supplies the query stored with the dimension.
        String query = schemaBrowse.data.cleanQuery.get(ab.autoCubeData.getTableName());
        AutoCubeDim autoCubeDim = new AutoCubeDim(ab.autoCubeData, dimJoin, colId, query);
        dimList.add(autoCubeDim);
        autoCubeBuildArray[counter++] = ab;
        AnalysisLogger.log(dimJoin);
        AnalysisLogger.log(ab.printCube(false));
        AnalysisLogger.log("Execution Time: " + (st / 1000000) + " ms");
      }
    }

    // In snowflake mode dimList is rebuilt from every successful analysis, with column id 0 and an
    // empty query, in place of the entries built above.
    if (schemaBrowse.data.analyzeSnowFlake) {
      dimList.clear();

      for (ParallelDimAnalysis da : dimAnalysis) {
        // if analysis failed continue right on
        if (da.autoCubeBuild == null) {
          continue;
        }

        AutoCubeDim acd = new AutoCubeDim(da.autoCubeBuild.autoCubeData, da.dimJoin, 0, "");
        dimList.add(acd);
      }
    }

    // Have AutoCubeData generate cube data from Dim list using dim columns rather then FK list
    ArrayList<String> fKList = new ArrayList<String>();
    String join;

    // Collects the first column of each analysis's join, the fact-side FK column, for regenerating
    // the fact's cube data.
    for (ParallelDimAnalysis da : dimAnalysis) {
      join = da.dimJoin;
      fKList.add(JoinString.getColumn1(join));
    }

    if (fKList.size() > 0) {
      // The designation mode is switched only for this call and then restored to its previous
      // value.
      AutoCubeData.DimDesignationMode tmp = this.f.autoCubeData.dimDesignationMode;
      this.f.autoCubeData.dimDesignationMode =
        AutoCubeData.DimDesignationMode.DIM_DESIGNATION_MODE_ATTRIBS_AS_ATTRIBS;
      this.f.autoCubeData.generateCubeData(fKList);
      this.f.autoCubeData.dimDesignationMode = tmp;
    }

    long lm = (System.nanoTime() - st2);
    AnalysisLogger.log("analyzeDim loop Execution Time: " + lm / 1000000 + " ms");

    if (schemaBrowse.data.bf != null) {
      AnalysisLogger.log("Bloom filter size [MB]" + schemaBrowse.data.bf.bloomMemSize() / 1000000);
    }

    CubeToDot.displayInfoStatistics(schemaBrowse.data);

    String resultsText = null;

    cubeToDot = new CubeToDot(this.f.autoCubeData, schemaBrowse.data, matchedList);
    // Logs why no dimensions were found: no primary keys at all, or, with more than one table and
    // no snowflake search, no FK-to-PK relationship.
    if (schemaBrowse.data.PKColumnCount <= 0 && !foundDimTables && !schemaBrowse.data.getEmptyDimList()) {
      AnalysisLogger.logInfo("No Primary Keys found in Schema tables");
    }
    else
      if ((schemaBrowse.data.tableList.size() > 1) && !foundDimTables && !schemaBrowse.data.getEmptyDimList()
          && !schemaBrowse.data.analyzeSnowFlake) {
        AnalysisLogger.logInfo("No Foreign Key to Primary Keys relationships found");
      }
  }

  /**
   * True when getDimAnalysisFromDimJoin finds an analysis by exact join or by the same second
   * table and column.
   */
  private boolean dimensionTableInList(String dimJoin, ArrayList<ParallelDimAnalysis> dimAnalysis) {
    if (getDimAnalysisFromDimJoin(dimJoin, dimAnalysis) != null) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Matches the first FK whose "TABLE.COLUMN=" prefix begins the join, e.g. FK SALES.CUST_ID
   * matches "SALES.CUST_ID=CUSTOMERS.ID". The trailing "=" stops SALES.CUST from matching that
   * join; -1 when nothing matches.
   */
  private int getFkColIdByJoin(FK[] fkList, String dimJoin) {
    for (FK fk : fkList) {
      if (fk != null) {
        if (dimJoin.startsWith(fk.FKTableName + "." + fk.FKColumnName + "=")) {
          return fk.FKColumnId;
        }
      }
    }
    return -1;
  }

  /**
   * Same prefix rule as getFkColIdByJoin, but returns the FK itself, or null.
   */
  private FK getFkByJoin(FK[] fkList, String dimJoin) {
    for (FK fk : fkList) {
      if (fk != null) {
        if (dimJoin.startsWith(fk.FKTableName + "." + fk.FKColumnName + "=")) {
          return fk;
        }
      }
    }
    return null;
  }

  /**
   * Looks for an exact join match first, then for any analysis with the same second table and
   * column. Two fact columns joined to the same dimension key therefore share one analysis instead
   * of starting a second one.
   */
  private ParallelDimAnalysis getDimAnalysisFromDimJoin(String dimJoin,
                                                        ArrayList<ParallelDimAnalysis> dimAnalysis) {
    String tableColumnName = JoinString.getTable2(dimJoin) + "." + JoinString.getColumn2(dimJoin);

    for (ParallelDimAnalysis da : dimAnalysis) {
      if (da != null && da.dimJoin != null) {
        if (dimJoin.equals(da.dimJoin)) {
          return da;
        }
      }
    }

    for (ParallelDimAnalysis da : dimAnalysis) {
      if (da != null && da.dimJoin != null) {
        if (tableColumnName.equals(JoinString.getTable2(da.dimJoin) + "." + JoinString.getColumn2(da.dimJoin))) {
          return da;
        }
      }
    }

    return null;
  }

  public String getRelations() {
    return this.relations;
  }

  /**
   * Sets the fact's table name and OAV support, generates its query, restructures the FK columns
   * and fixes duplicate names before the cube is read. It throws when no AutoCubeBuild was
   * produced; otherwise it renders the cube through CubeToDot, writes it to the user file and
   * displays it.
   */
  private void finelizeFactAnalyze(AutoCubeData autoCubeData) throws Exception {
    autoCubeData.supportOAV = schemaBrowse.data.supportOAV;
    autoCubeData.setTableName(factTable);
    autoCubeData.generateQuery();
    autoCubeData.resturcturEFKCWithNonFKC();

    // fix duplicate names just before macing analysis
    autoCubeData.fixDuplicateNames();

    String resultsText = "Analysis failed - structures not found";

    AutoCubeBuild autoCubeBuild = autoCubeData.autoCubeBuild;
    if (autoCubeBuild == null && (autoCubeData != null)) {
      autoCubeBuild = autoCubeData.autoCubeBuild;
    }

    if (autoCubeBuild == null) {
      // Analysis failed to produce meaningful results
      throw new Exception(resultsText);
    }
    // Analysis succeeded - Print the cube
    resultsText = autoCubeBuild.printCube(false);

    AnalysisLogger.log(resultsText);

    if (autoCubeBuild != null && autoCubeBuild.autoCubeData != null) {
      cubeToDot = new CubeToDot(autoCubeBuild.autoCubeData, schemaBrowse.data, savedMatchedList);
      // plsqlErrors is static, so it holds the count of the most recent finalize across all
      // instances.
      CubeToDot.plsqlErrors = getPlqsqlErrCount();
      resultsText = cubeToDot.toString();
    }

    CubeToDot.toUserFile(schemaBrowse.data, resultsText);

    AnalysisLogger.log("===>>>\n" + "\n" + resultsText + "\n" + "<<<===\n");

    CubeToDot.displyInBrowser(resultsText);
  }

  public SchemaBrowse getSchemaBrowse() {
    return this.schemaBrowse;
  }

  /**
   * f is set only by analyze; calling this earlier dereferences a null field.
   */
  public AutoCubeData getAutoCubeData() {
    return this.f.autoCubeData;
  }

  public String[] getFactDimJoins() {
    return factDimJoins;
  }

  /**
   * Stays null when PL/SQL analysis is not used or analyze has not run.
   */
  public String getPlSqlProducerVersion() {
    return plSqlProducerVersion;
  }

  public String getJavaProducerVersion() {
    return javaProducerVersion;
  }

  public JDBCAnalyzerConfig getConfig() {
    return config;
  }
}
