package oracle.schema.analysis;

import java.util.ArrayList;

import oracle.schema.analysis.util.SQLOperations;

/**
 * The cube built from a table's model: it lists the columns that may be keys of other tables and
 * prints the cube.
 */
public class AutoCubeBuild {

	public AutoCubeData autoCubeData;

	public AutoCubeBuild(AutoCubeData autoCubeData) {
		this.autoCubeData = autoCubeData;
	}

	/**
	 * @param limitToDimSize leave out the columns with more than {@code maxDimSize} distinct values
	 * @return the names of the columns that may hold keys of other tables: not measures, not
	 *         unique, not the table's own key or its attributes
	 */
	public String[] getFKNames(boolean limitToDimSize, long maxDimSize) {
		ArrayList<Integer> ids = candidates(limitToDimSize, maxDimSize);
		String[] names = new String[ids.size()];
		for (int i = 0; i < names.length; i++) {
			// getFKColId gives the indexes of these names in the same order.
			names[i] = SQLOperations.addDoubleQuoteForOracle(autoCubeData.getHeaderText(ids.get(i)));
		}
		return names;
	}

	/**
	 * @return the indexes (from 1) of the columns that {@link #getFKNames} names, in its order
	 */
	public int[] getFKColId(boolean limitToDimSize, long maxDimSize) {
		// This repeats the selection of getFKNames, so the two line up only while the model is
		// unchanged between the calls.
		return candidates(limitToDimSize, maxDimSize).stream().mapToInt(Integer::intValue).toArray();
	}

	private ArrayList<Integer> candidates(boolean limitToDimSize, long maxDimSize) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		TableFormatScanner scan = autoCubeData.tableFormatScanner;
		ArrayList<Integer> own = new ArrayList<Integer>();
		// The lowest level holds the table's own key and its attributes, which are never foreign
		// keys.
		if (!autoCubeData.getLevels().isEmpty()) {
			own.addAll(autoCubeData.getLevels().get(autoCubeData.getLevels().size() - 1));
		}
		for (int c : autoCubeData.getFKColumns()) {
			long cd = scan.getUniqCount(c);
			// Skips columns with no values, and unique columns when there is more than one row,
			// since a single row makes every column unique. A maxDimSize of 0 or less means no
			// size limit.
			if (own.contains(c) || cd == 0 || (cd == autoCubeData.nr && autoCubeData.nr > 1)
					|| (limitToDimSize && maxDimSize > 0 && cd > maxDimSize)) {
				continue;
			}
			ids.add(c);
		}
		return ids;
	}

	public String printCube(boolean html) {
		return printCube(html, false);
	}

	/**
	 * @param html lines end in {@code <br>}
	 * @param duplicateDimensions a dimension joined more than once is printed at each join
	 */
	public String printCube(boolean html, boolean duplicateDimensions) {
		String nl = html ? "<br>\n" : "\n";
		StringBuilder sb = new StringBuilder();
		AutoCubeData d = autoCubeData;
		// nr is the row count taken from the scan.
		sb.append("Cube ").append(d.getTableName()).append(" (").append(d.nr).append(" rows)").append(nl);
		for (int c : d.getMeasures()) {
			sb.append("  Measure ").append(d.getHeaderText(c)).append(nl);
		}
		ArrayList<String> printed = new ArrayList<String>();
		for (AutoCubeDim dim : d.autoCubeDimList) {
			// Dimensions are matched by name, so without duplicateDimensions only the first join
			// of each name is printed.
			if (!duplicateDimensions && printed.contains(dim.dimName)) {
				continue;
			}
			printed.add(dim.dimName);
			sb.append("  Dimension ").append(dim.dimName).append(" on ").append(dim.dimJoin).append(": ")
					.append(String.join(" > ", dim.genNames)).append(nl);
		}
		if (!d.getLevels().isEmpty()) {
			sb.append("  Hierarchy: ");
			for (int l = 0; l < d.getLevels().size(); l++) {
				ArrayList<Integer> level = d.getLevels().get(l);
				// The first column of a level is its key. The rest, if any, follow in brackets,
				// e.g. Year > Month [Month_Name].
				sb.append(l > 0 ? " > " : "").append(d.getHeaderText(level.get(0)));
				for (int a = 1; a < level.size(); a++) {
					sb.append(a == 1 ? " [" : ", ").append(d.getHeaderText(level.get(a))).append(a == level.size() - 1 ? "]" : "");
				}
			}
			sb.append(nl);
		}
		for (ArrayList<ArrayList<Integer>> hierarchy : d.getOwnHierarchies()) {
			sb.append("  Own dimension:");
			for (int l = 0; l < hierarchy.size(); l++) {
				// For own hierarchies, only each level's key column is printed.
				sb.append(l > 0 ? " > " : " ").append(d.getHeaderText(hierarchy.get(l).get(0)));
			}
			sb.append(nl);
		}
		return sb.toString();
	}
}
