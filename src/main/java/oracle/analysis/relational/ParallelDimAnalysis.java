package oracle.analysis.relational;

import oracle.analysis.jdbc.JdbcReader;
import oracle.schema.analysis.Analyze;
import oracle.schema.analysis.AutoCubeBuild;
import oracle.schema.analysis.AutoCubeData;
import oracle.schema.analysis.TableFormatScanner;
import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.readers.UnifiedReader;
import oracle.schema.analysis.util.JoinString;

/**
 * Analyses one dimension table on its own thread: scans its rows and builds its hierarchy above
 * the column that the fact joins to.
 */
public class ParallelDimAnalysis extends Thread {

	public final String dimJoin;
	public final String dimTable;
	/** the table is not analysed: it is too large to be a dimension */
	public final boolean skip;
	/** this analysis's foreign key candidates were taken over by the schema analysis */
	public boolean wasCopied;
	public AutoCubeBuild autoCubeBuild;
	public String relations = "";

	private final SchemaBrowseData data;
	private final String query;
	private String progressIndicatorName = "";

	/**
	 * @param dimJoin the join {@code FACT.COL=DIM.COL}
	 * @param filter the query's condition on the dimension table, or "" for all its rows
	 */
	public ParallelDimAnalysis(String dimJoin, String filter, SchemaBrowseData data) {
		// The thread is named after its join so it can be identified in logs and thread dumps.
		super("ParallelDimAnalysis " + dimJoin);
		this.dimJoin = dimJoin;
		this.data = data;
		this.dimTable = JoinString.getTable2(dimJoin);
		// Exclusion is decided once, at construction. A table excluded later is still analysed.
		this.skip = data.excludedDimTableList.contains(dimTable);
		// The filter text is appended as given, after " where ".
		this.query = "select * from " + data.qualified(dimTable)
				+ (filter == null || filter.isEmpty() ? "" : " where " + filter);
	}

	@Override
	public void start() {
		// A skipped table never starts its thread, so autoCubeBuild stays null. Joining the
		// unstarted thread returns at once.
		if (!skip) {
			super.start();
		}
	}

	@Override
	public void run() {
		// The reader is created outside the try so that finally can finish it after a failure.
		JdbcReader source = new JdbcReader(query, data.conn, null);
		try {
			UnifiedReader reader = new UnifiedReader(source);
			TableFormatScanner scan = new TableFormatScanner(reader);
			scan.loadExcel(reader);
			AutoCubeData autoCubeData = new AutoCubeData(scan, scan.setAndRetrieveColumnsType(), dimTable, "dimension");
			autoCubeData.setTableName(dimTable);
			autoCubeData.setAccuracy(data.getAccuracy());
			// The dimension's key is the join's right-hand column.
			autoCubeData.setKeyColumn(JoinString.getColumn2(dimJoin));
			autoCubeData.dimDesignationMode = AutoCubeData.DimDesignationMode.DIM_DESIGNATION_MODE_ATTRIBS_AS_MULTILEVEL_DIMS;
			Analyze analyze = new Analyze(autoCubeData);
			analyze.prepareAnalyzeTabularData();
			autoCubeBuild = autoCubeData.generateCubeData(analyze, scan, false);
			relations = analyze.allRelationships(autoCubeBuild);
			// The query is recorded only after the analysis succeeds.
			data.cleanQuery.put(dimTable, query);
		} catch (Exception e) {
			AnalysisLogger.logError("Analysis of " + dimTable + " failed: " + e.getMessage());
			// On failure getAutoCubeBuild returns null, and that is how callers see the error.
			autoCubeBuild = null;
		} finally {
			try {
				source.finish();
			} catch (Exception e) {
				AnalysisLogger.logError(e.getMessage());
			}
		}
	}

	public AutoCubeBuild getAutoCubeBuild() {
		return autoCubeBuild;
	}

	/**
	 * @return the errors of the in-database analysis package: this analysis runs in Java only
	 */
	public int getPlqsqlErrCount() {
		return 0;
	}

	public void setProgressIndicatorName(String progressIndicatorName) {
		this.progressIndicatorName = progressIndicatorName;
	}

	public String getProgressIndicatorName() {
		return progressIndicatorName;
	}
}
