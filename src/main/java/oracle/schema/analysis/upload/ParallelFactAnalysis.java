/*
 * Runs one fact-table analysis on its own thread: it loads the reader's data into the table format
 * scanner, optionally swaps in dependency results from the PL/SQL package, builds an AutoCubeData,
 * caps how many dimension rows may be processed, runs Analyze over it and produces an
 * AutoCubeBuild. A static semaphore of four permits is taken in the constructor and given back
 * when run ends, so a fifth construction blocks until an earlier run finishes. Callers set
 * accuracy, ratio and row thresholds before start, then read err, autoCubeBuild, factTableRowCount
 * and timeForFactAnalysis afterwards; an empty err means no exception reached run.
 */
package oracle.schema.analysis.upload;

import java.sql.SQLException;
import java.util.concurrent.Semaphore;

import oracle.schema.analysis.Analyze;
import oracle.schema.analysis.AutoCubeBuild;
import oracle.schema.analysis.AutoCubeData;
import oracle.schema.analysis.AutoCubeData.DimDesignationMode;
import oracle.schema.analysis.ColumnType;
import oracle.schema.analysis.PLSQLAVPackage;
import oracle.schema.analysis.TableFormatScanner;
import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.readers.ReaderType;
import oracle.schema.analysis.readers.UnifiedReader;

public class ParallelFactAnalysis implements Runnable {
	public Analyze analyzeExcel; 
	private TableFormatScanner tableFormatScanner;
	private boolean createResultFile = false;
	public Thread thread;
	public AutoCubeData autoCubeData;
	public AutoCubeBuild autoCubeBuild;
    private String threadName = "ParallelFactAnalysis Thread";
	public String err;
	private UnifiedReader reader; 

	private String excelPathOrEssDatasoure;
	private String specifiedSheetName;
	public boolean emptyDimList = false;
    public long timeForFactAnalysis = 0; // measure execution time 
    public long factTableRowCount;
    private Object jdbc;
    private String factTable;

    private float factDimRatio; // parameter that relates between allowed number of rows in FACT and DIM 
    private int dimAlwaysAllowedRows; // number of rows we allow in DIM always 

    private double accuracy;
	private PLSQLAVPackage pLSQLResults = null;
	/**
	 * Shared by every instance, so at most four analyses hold a permit between construction and
	 * the end of run.
	 */
	private static final Semaphore okToexecute = new Semaphore(4);
		
	public ParallelFactAnalysis(UnifiedReader scanReader, TableFormatScanner scanExcel_, String excelPathOrEssDatasoure_, String specifiedSheetName_, boolean _emptyDimList, PLSQLAVPackage pLSQLResults) {
		reader = scanReader;
		tableFormatScanner = scanExcel_;
		specifiedSheetName = specifiedSheetName_;
		excelPathOrEssDatasoure = excelPathOrEssDatasoure_;
		factTable = excelPathOrEssDatasoure;
		threadName = "ParallelFactAnalysis " + factTable ; 
		emptyDimList = _emptyDimList;
		this.pLSQLResults = pLSQLResults;
		err = "";
		// Blocks the constructing thread, not the analysis thread; an interrupt is swallowed and
		// construction continues without a permit, yet run still releases one.
		try { okToexecute.acquire();} 
		catch (InterruptedException e) {} ;
		AnalysisLogger.log("Created " + threadName); 	
	}
	
	public String getFactTable() {
		return factTable; 
	}
	@Override
	public void run() {
    	AnalysisLogger.log("-- Started " + threadName); 	
    	
		try {
			long tmp = System.nanoTime();
			// Order matters: the scanner must be loaded and its one-to-many matrix merged before
			// generateAutoCubeData reads column types from it.
			factTableRowCount = loadData(reader, tableFormatScanner);
			mergepLSQLResultsInToScanExcel();
			autoCubeData = generateAutoCubeData(excelPathOrEssDatasoure, specifiedSheetName, tableFormatScanner, reader.getReaderType()); 
			// Number of Dim rows to process 
			long maxAlowedDimRows = autoCubeData.tableFormatScanner.excelReader.getRowCount();
			// The cap is scaled only when the sheet exceeds the always-allowed count and a
			// positive ratio is set, e.g. 10000 rows, threshold 1000, ratio 0.1 gives 1000; 500
			// rows or a ratio of 0 leaves the row count unchanged.
			if (maxAlowedDimRows > dimAlwaysAllowedRows && factDimRatio > 0 ) {
				maxAlowedDimRows = (long) (maxAlowedDimRows*factDimRatio);
			}
			autoCubeData.setMaxAlowedDimRows(maxAlowedDimRows);
			analyzeExcel = generateAnalyzeExcel(autoCubeData);
			autoCubeData.origDimDesignationMode = DimDesignationMode.DIM_DESIGNATION_MODE_OAV;
        	// The original mode is always recorded as OAV, but attributes are kept as attributes
        	// when the caller reported no dimension tables.
        	if (!emptyDimList){
        		autoCubeData.dimDesignationMode = DimDesignationMode.DIM_DESIGNATION_MODE_OAV;
        	} else {
        		autoCubeData.dimDesignationMode = DimDesignationMode.DIM_DESIGNATION_MODE_ATTRIBS_AS_ATTRIBS;
        	}
    		autoCubeBuild = autoCubeData.generateCubeData(analyzeExcel, tableFormatScanner, createResultFile);		
			reader.finish();
			timeForFactAnalysis = System.nanoTime() - tmp;
			AnalysisLogger.log("ParallelFactAnalysis " + factTable + " Execution Time: " + timeForFactAnalysis/1000000 + " ms"); 
        } catch(SQLException e) {
        	// Only the SQLException path finishes the reader here; a finish failure is ignored so
        	// the original message stays in err.
        	AnalysisLogger.log("ParallelFactAnalysis " + "Failed"); 
        	err = e.getMessage();
        	try {
        		reader.finish();
        	} catch (Exception e1) {
        		
        	}
        }catch (Exception e) {
        	AnalysisLogger.log("ParallelFactAnalysis " + "Failed"); 
			err = e.getMessage();
		} finally {
			// Runs on success and on both failure paths, returning the permit taken in the
			// constructor.
			okToexecute.release();
		}

		
		AnalysisLogger.log("-- Finished " + threadName); 
	}
	
	/**
	 * Returns factTableRowCount, which only the JDBC branch refreshes; for other readers it is
	 * whatever the field already held, 0 on a first run.
	 */
	private long loadData(UnifiedReader reader, TableFormatScanner tableFormatScanner) {
		ReaderType type = reader.getReaderType();
		try {
			// When every header carries a forced designation, scanning is skipped entirely, except
			// for XLSX, whose sheet metadata must still be loaded by SAX.
			if (tableFormatScanner.loadHeaderRowAreAllHardHints() && type != ReaderType.READER_SMART_XLSX) {
				AnalysisLogger.log("All headers are with Forced Designations");
			} else {
				// we need to let SAX load metadata of the sheet if reading an XLSX
				if (type == ReaderType.READER_SMART_XLSX) {
					reader.loadMetadata();
				} else if (type == ReaderType.READER_JDBC) {
					factTableRowCount = reader.getRowCount();
				}
				tableFormatScanner.loadExcel(reader);
				AnalysisLogger.logDebug("fact:\n" + tableFormatScanner.saxExcelAnalysis.toString(tableFormatScanner.saxExcelAnalysis.o2m)) ;
			}
			
		} catch (Exception e) {
			// Loading failures are only logged, so run continues with whatever the scanner managed
			// to load.
			AnalysisLogger.log (e.getMessage());
			
		}
		
		return factTableRowCount ;
	}
	
	private void mergepLSQLResultsInToScanExcel(){
		if (PLSQLAVPackage.usePLSQL4O2M) {
			if (PLSQLAVPackage.usePLSQL4O2MDEBUG) {
				debugPrint("tableFormatScanner.o2m", tableFormatScanner.o2m);
				debugPrint("pLSQLResults.o2m", pLSQLResults.getO2m());
				debugPrint("diffs", tableFormatScanner.o2m, pLSQLResults.getO2m());
				debugPrint("pLSQLResults.o2o", pLSQLResults.getO2o());
			}
			// Both the scanner and its SAX analysis point at the same PL/SQL array afterwards, so
			// later changes through either are seen by both.
			tableFormatScanner.o2m = pLSQLResults.getO2m();
			tableFormatScanner.saxExcelAnalysis.o2m = tableFormatScanner.o2m;
		}
	}
	
	/**
	 * Logs the matrix with index 0 skipped: a column-digit header (i%10), then one line per column
	 * marking false cells with an asterisk and true cells with blanks, followed by that column's
	 * header text and its count from the PL/SQL package; the row length uses o2m.length, so the
	 * matrix is treated as square.
	 */
	private void debugPrint(String label, boolean[][] o2m) {
		AnalysisLogger.log(label);
		StringBuilder sbLog = new StringBuilder();
		sbLog.append("\t");
		for (int i = 1; i < o2m.length; i++){
			sbLog.append(i%10).append(" ");
		}
		AnalysisLogger.log(sbLog.toString());

		int ind = 0;
		reader.getHeaderRow();
		for (int i = 1; i < o2m.length; i++){
			sbLog = new StringBuilder();
			sbLog.append(i).append("\t");
			for (int j = 1; j < o2m.length; j++){
				sbLog.append(o2m[i][j]?"  ":"* ");
			}
			AnalysisLogger.log(sbLog.toString() + tableFormatScanner.getHeaderText(i) + "(" + getCD(i) + ")" );
		}

		
		AnalysisLogger.log();
		
	}
	
	/**
	 * Same layout as the single-matrix dump, but an asterisk marks cells where the two matrices
	 * disagree; the second matrix must be at least as large as the first, and the header line
	 * starts with the label.
	 */
	private void debugPrint(String label, boolean[][] o2m1, boolean[][] o2m2) {
		AnalysisLogger.log(label);
		StringBuilder sbLog = new StringBuilder(label);
		sbLog.append("\t");
		for (int i = 1; i < o2m1.length; i++){
			sbLog.append(i%10).append(" ");
		}
		AnalysisLogger.log(sbLog.toString());

		for (int i = 1; i < o2m1.length; i++){
			sbLog = new StringBuilder();
			sbLog.append(i).append("\t");
			for (int j = 1; j < o2m1.length; j++){
				if (o2m1[i][j] == o2m2[i][j]){
						sbLog.append("  ");
				} else {
					sbLog.append("* ");
				}
			}
			AnalysisLogger.log(sbLog.toString() + tableFormatScanner.getHeaderText(i) + "(" + getCD(i) + ")" ) ;
		}
		AnalysisLogger.log();
		
	}
	
	long getCD(int colId){
		return pLSQLResults.getCD(colId);
	}
	
	long getCD(String colName){
		return pLSQLResults.getCD(colName);
	}
	
	private void debugPrint(String label,  int[] o2o) {
		StringBuilder sbLog = new StringBuilder(label);
		for (int i = 0; i < o2o.length; i++){
			sbLog.append(o2o[i]).append(" ");
		}
		AnalysisLogger.log(sbLog.toString());
	}

    /**
     * Builds the cube data from the scanner's column types, counts, offset and the configured
     * accuracy; the table name is set only for Essbase or JDBC sources that qualify below.
     */
    private AutoCubeData generateAutoCubeData(String excelPathOrEssDatasoure, String sheetName, TableFormatScanner tableFormatScanner, ReaderType type) {
    	ColumnType[] columnTypes = tableFormatScanner.setAndRetrieveColumnsType();
        AutoCubeData autoCubeData = new AutoCubeData(tableFormatScanner, columnTypes, excelPathOrEssDatasoure, sheetName);
        autoCubeData.setColumnsCounts(tableFormatScanner.getColumns());
        autoCubeData.setColumnOffset(tableFormatScanner.getColumnOffset());
        autoCubeData.setAccuracy(accuracy);
        // Because && binds tighter than ||, the source qualifies when jdbc is set, or the string
        // holds both "jdbc:" and "OAV:", or the sheet name is exactly "discoverDimensionTables".
        if (((type == ReaderType.READER_ESSBASE || type == ReaderType.READER_JDBC ) && (jdbc != null || excelPathOrEssDatasoure.contains("jdbc:") && excelPathOrEssDatasoure.contains("OAV:") 
        		||  ("discoverDimensionTables".equals(sheetName))))) 
        {
        	if (type == ReaderType.READER_ESSBASE && jdbc != null) {
        		autoCubeData.dimDesignationMode = DimDesignationMode.DIM_DESIGNATION_MODE_OAV;
        	}
        	// need to set name of fact table to be one of the tables - not necessarily the first table in JDBC case
        	
        	// set the table not for JDBC only but for ESSBASE as well 
        	autoCubeData.setTableName(factTable);
        }
    	return autoCubeData;
    }
   
    public double getAccuracy() {
    	return accuracy;
    }

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public Analyze generateAnalyzeExcel(AutoCubeData autoCubeData) {
		Analyze analyzeExcel = new Analyze(autoCubeData);
		analyzeExcel.prepareAnalyzeTabularData();
		return analyzeExcel;
	}
	
	public boolean isOracleDB(){
		if  ((excelPathOrEssDatasoure != null) && (excelPathOrEssDatasoure.contains("jdbc:oracle"))){
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Clears err and starts a thread only once; later calls on the same instance do nothing more.
	 */
	public void start () {
		err = ""; 
		if (thread == null) {
			thread = new Thread (this, threadName);
			thread.start ();
		}
	}
	
	
	/**
	 * Read only by run, so it must be set before start; left at 0 it disables scaling of the
	 * dimension-row cap.
	 */
	public void setFactDimRatio(float defaultDimFactRatio) {
		factDimRatio = defaultDimFactRatio;
		
	}

	public void setDimAlwaysAllowedRows(int defaultDimAllowedRows) {
		dimAlwaysAllowedRows  = defaultDimAllowedRows;
		
	}

}
