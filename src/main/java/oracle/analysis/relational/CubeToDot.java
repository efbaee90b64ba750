package oracle.analysis.relational;

import java.util.ArrayList;

import oracle.schema.analysis.AutoCubeData;
import oracle.schema.analysis.AutoCubeDim;
import oracle.schema.analysis.log.AnalysisLogger;

/**
 * The cube found as a graph in the DOT language: the fact table joined to its dimensions, each
 * with its hierarchy's levels. In a server the graph is only logged: it is written to no file and
 * shown in no browser.
 */
public class CubeToDot {

	/** the in-database analysis package's errors, printed with the graph */
	public static int plsqlErrors = 0;

	private final AutoCubeData autoCubeData;
	private final SchemaBrowseData data;
	private final ArrayList<String> joins;

	public CubeToDot(AutoCubeData autoCubeData, SchemaBrowseData data, ArrayList<String> joins) {
		this.autoCubeData = autoCubeData;
		this.data = data;
		this.joins = joins;
	}

	/**
	 * Logs how far the analysis has got.
	 */
	public static void displayInfoStatistics(SchemaBrowseData data) {
		AnalysisLogger.logDebug("Analysis of " + data.factTableName + ": " + data.FKColumnCount + " FK candidates, "
				+ data.PKColumnCount + " PK candidates, " + data.columnLoaded.get() + " loaded, "
				+ data.factAnalyzed.get() + " facts analysed");
	}

	/**
	 * Would write the graph to the user's file: a server has no user's folder, so it does nothing.
	 */
	public static void toUserFile(SchemaBrowseData data, String dot) {
	}

	/**
	 * Would show the graph in a browser: a server has no screen, so it does nothing.
	 */
	public static void displyInBrowser(String dot) {
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("digraph \"").append(autoCubeData.getTableName()).append("\" {\n");
		String fact = node(autoCubeData.getTableName());
		StringBuilder measures = new StringBuilder();
		for (int c : autoCubeData.getMeasures()) {
			// "\\n" puts a DOT line break in the label, one line per measure.
			measures.append("\\n").append(autoCubeData.getHeaderText(c));
		}
		sb.append("  ").append(fact).append(" [shape=box, label=\"").append(fact.replace("\"", "")).append(measures)
				.append("\"];\n");
		for (AutoCubeDim dim : autoCubeData.autoCubeDimList) {
			String previous = fact;
			// Levels are walked from the last genNames entry to the first, chaining the fact to
			// each in turn.
			for (int l = dim.genNames.size() - 1; l >= 0; l--) {
				String level = node(dim.dimName + "." + dim.genNames.get(l));
				sb.append("  ").append(previous).append(" -> ").append(level)
						.append(previous == fact ? " [label=" + node(dim.dimJoin) + "]" : "").append(";\n");
				previous = level;
			}
		}
		if (joins != null) {
			for (String join : joins) {
				// Joins are written as DOT comments, so they do not change the graph.
				sb.append("  // join ").append(join).append('\n');
			}
		}
		if (plsqlErrors > 0) {
			sb.append("  // in-database analysis errors: ").append(plsqlErrors).append('\n');
		}
		return sb.append("}\n").toString();
	}

	private static String node(String name) {
		// Double quotes are removed, not escaped; a null name becomes "null".
		return "\"" + String.valueOf(name).replace("\"", "") + "\"";
	}
}
