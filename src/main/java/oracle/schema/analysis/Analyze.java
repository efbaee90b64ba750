package oracle.schema.analysis;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Works out a scanned table's structure from its column relations: the columns that are one to one
 * form a group (a level key with its attributes), and the groups that the table's key column
 * determines, each one to the many of the next, form its hierarchy.
 */
public class Analyze {

	/**
	 * This is the model whose scan, key column and column types drive the analysis.
	 */
	private final AutoCubeData autoCubeData;

	/**
	 * Filled by prepareAnalyzeTabularData, top level first, and emptied at the start of each run.
	 */
	private final ArrayList<ArrayList<Integer>> levels = new ArrayList<ArrayList<Integer>>();

	public Analyze(AutoCubeData autoCubeData) {
		this.autoCubeData = autoCubeData;
	}

	/**
	 * Builds the hierarchy above the key column, when the table has one: the levels from the top
	 * down, each the list of its columns, its key first. Numbers with fractions (prices, rates) are
	 * no levels. The columns that the key determines and
	 * that fit in no level are attributes of the lowest level.
	 */
	public void prepareAnalyzeTabularData() {
		levels.clear();
		TableFormatScanner scan = autoCubeData.tableFormatScanner;
		int key = autoCubeData.getKeyColumn();
		// With no scan, no relations, or no key column (0 when none is set), the levels stay
		// empty.
		if (scan == null || scan.o2m == null || key <= 0) {
			return;
		}
		ColumnType[] types = autoCubeData.getColumnTypes();
		// The bottom level is headed by the representative of the key column's one-to-one group,
		// which may be another column.
		int leaf = group(scan, key);
		ArrayList<Integer> candidates = new ArrayList<Integer>();
		for (int c = 1; c <= scan.nf; c++) {
			// A candidate heads its own one-to-one group, has more than one value, is 1:N to the
			// leaf, and is not a fractional number or an empty column.
			if (group(scan, c) == c && c != leaf && scan.getUniqCount(c) > 1 && scan.o2m[c][leaf]
					&& (types[c] != ColumnType.NUMBER || scan.wholeNumbers(c)) && types[c] != ColumnType.EMPTY) {
				candidates.add(c);
			}
		}
		// Most distinct values come first, and ties go by column index, so the chain climbs from
		// fine to coarse in a fixed order.
		candidates.sort(Comparator.comparingInt((Integer c) -> -scan.getUniqCount(c)).thenComparingInt(c -> c));
		ArrayList<Integer> chain = new ArrayList<Integer>();
		chain.add(leaf);
		int current = leaf;
		for (int c : candidates) {
			// This is greedy: a candidate joins only when it is 1:N to the last column added, so
			// each level rolls up into the next. A candidate that is skipped is not tried again.
			if (scan.o2m[c][current]) {
				chain.add(c);
				current = c;
			}
		}
		// The chain runs bottom up, so walking it backwards gives the levels top down. Only the
		// lowest level (i == 0) gets the key column first.
		for (int i = chain.size() - 1; i >= 0; i--) {
			levels.add(groupColumns(scan, types, chain.get(i), i == 0 ? key : 0));
		}
		// levels cannot be empty here, since the chain holds at least the leaf.
		ArrayList<Integer> lowest = levels.get(levels.size() - 1);
		for (int c = 1; c <= scan.nf; c++) {
			// This catches the columns 1:N to the leaf that did not join the chain or were
			// excluded as levels, such as fractional numbers.
			if (!inLevels(c) && types[c] != ColumnType.EMPTY && (group(scan, c) == leaf || scan.o2m[c][leaf])) {
				lowest.add(c);
			}
		}
	}

	/**
	 * Builds hierarchies of the table's own columns (as those of a flat table that holds its
	 * dimensions): the column with the most distinct values not yet placed is the bottom of the
	 * next hierarchy, and the columns one to its many, and so on up, are its levels. Columns with
	 * a single value are no levels.
	 *
	 * @return the hierarchies, each its levels from the top down, each the list of its columns
	 */
	public ArrayList<ArrayList<ArrayList<Integer>>> ownHierarchies(ArrayList<Integer> columns) {
		ArrayList<ArrayList<ArrayList<Integer>>> hierarchies = new ArrayList<ArrayList<ArrayList<Integer>>>();
		TableFormatScanner scan = autoCubeData.tableFormatScanner;
		if (scan == null || scan.o2m == null) {
			return hierarchies;
		}
		ArrayList<Integer> groups = new ArrayList<Integer>();
		for (int c : columns) {
			// Only the representatives of one-to-one groups with more than one value can head or
			// join a hierarchy.
			if (group(scan, c) == c && scan.getUniqCount(c) > 1) {
				groups.add(c);
			}
		}
		// Same order as in prepareAnalyzeTabularData: most distinct values first, then column
		// index.
		groups.sort(Comparator.comparingInt((Integer c) -> -scan.getUniqCount(c)).thenComparingInt(c -> c));
		ArrayList<Integer> placed = new ArrayList<Integer>();
		for (int leaf : groups) {
			// A column already placed in an earlier hierarchy does not start a new one.
			if (placed.contains(leaf)) {
				continue;
			}
			ArrayList<Integer> chain = new ArrayList<Integer>();
			chain.add(leaf);
			for (int c : groups) {
				// Unlike prepareAnalyzeTabularData, any type may join here. Each column joins only
				// when it is 1:N to the last one added.
				if (!placed.contains(c) && !chain.contains(c) && scan.o2m[c][chain.get(chain.size() - 1)]) {
					chain.add(c);
				}
			}
			// The whole chain is marked as placed, so no column is in two hierarchies.
			placed.addAll(chain);
			ArrayList<ArrayList<Integer>> levels = new ArrayList<ArrayList<Integer>>();
			for (int i = chain.size() - 1; i >= 0; i--) {
				ArrayList<Integer> level = groupColumns(scan, autoCubeData.getColumnTypes(), chain.get(i), 0);
				// Drops group members that are not among the given columns.
				level.retainAll(columns);
				levels.add(level);
			}
			hierarchies.add(levels);
		}
		return hierarchies;
	}

	private static int group(TableFormatScanner scan, int c) {
		// An o2o entry of 0 means the column represents its own group. Any other value names the
		// representative.
		return scan.o2o[c] == 0 ? c : scan.o2o[c];
	}

	/**
	 * @return the columns of a group, its key first: the given key, else a KEY column, else the
	 *         group's first column
	 */
	private static ArrayList<Integer> groupColumns(TableFormatScanner scan, ColumnType[] types, int rep, int key) {
		// Group members in index order, leaving out empty columns.
		ArrayList<Integer> columns = new ArrayList<Integer>();
		for (int c = 1; c <= scan.nf; c++) {
			if (group(scan, c) == rep && types[c] != ColumnType.EMPTY) {
				columns.add(c);
			}
		}
		// A given key wins over a KEY-typed column, and only the first KEY column counts.
		Integer first = key > 0 ? Integer.valueOf(key) : null;
		for (int c : columns) {
			if (first == null && types[c] == ColumnType.KEY) {
				first = c;
			}
		}
		if (first != null) {
			// This is remove(Object), not remove(int), because first is an Integer. A key outside
			// the group is simply added at the front.
			columns.remove(first);
			columns.add(0, first);
		}
		return columns;
	}

	private boolean inLevels(int column) {
		for (ArrayList<Integer> level : levels) {
			if (level.contains(column)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the levels from the top down, each the list of its columns, its key first
	 */
	public ArrayList<ArrayList<Integer>> getLevels() {
		return levels;
	}

	/**
	 * @return the relations found between the columns, a line each: one to many (1:N), one to one
	 *         (1:1)
	 */
	public String allRelationships(AutoCubeBuild autoCubeBuild) {
		TableFormatScanner scan = autoCubeBuild.autoCubeData.tableFormatScanner;
		StringBuilder sb = new StringBuilder();
		if (scan == null || scan.o2m == null) {
			return "";
		}
		for (int p = 1; p <= scan.nf; p++) {
			// A column tied 1:1 to another is listed once, with its representative named first.
			if (scan.o2o[p] != 0) {
				sb.append(scan.getHeaderText(scan.o2o[p])).append(" 1:1 ").append(scan.getHeaderText(p)).append('\n');
			}
			for (int c = 1; c <= scan.nf; c++) {
				// Only relations to representatives are listed, so a 1:N to a grouped column is
				// not printed.
				if (scan.o2m[p][c] && scan.o2o[c] == 0) {
					sb.append(scan.getHeaderText(p)).append(" 1:N ").append(scan.getHeaderText(c)).append('\n');
				}
			}
		}
		return sb.toString();
	}
}
