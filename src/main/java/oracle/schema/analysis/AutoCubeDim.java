package oracle.schema.analysis;

import java.util.ArrayList;

import oracle.schema.analysis.util.JoinString;
import oracle.schema.analysis.util.SQLOperations;

/**
 * A dimension of a cube: the dimension table's hierarchy (a generation a level, from the top
 * down), its join to the fact and its columns.
 */
public class AutoCubeDim {

	public String query;
	public String essbaseConnection;
	/** the levels' names, from the top down */
	public ArrayList<String> genNames;
	/** the levels' key columns, from the top down */
	public ArrayList<String> colNames;
	public ArrayList<String> headerText;
	/** the levels' columns (indexes from 1), their key first */
	public ArrayList<ArrayList<Integer>> dimGenColumns;
	/** the columns that are attributes of the dimension but of no level */
	public int[] attribute;
	public String dimJoin;
	public String dimName;
	/** the index (from 1) of the fact's column that holds this dimension's key */
	public int FKColumnNumber;
	public ArrayList<String> attNames;
	public ColumnType[] columnTypes;
	public int[] uniqCount;
	public int parentColumnId = 0;

	public AutoCubeDim() {
	}

	/**
	 * @param dimData the model of the dimension table
	 * @param dimJoin the join {@code FACT.COL=DIM.COL}
	 * @param fKColumnNumber the fact's column of the join
	 * @param query the query that reads the dimension table
	 */
	public AutoCubeDim(AutoCubeData dimData, String dimJoin, int fKColumnNumber, String query) {
		this.query = query;
		this.dimJoin = dimJoin;
		this.FKColumnNumber = fKColumnNumber;
		// With a join, the name is the second table of FACT.COL=DIM.COL. Without one, it is the
		// table's own name. Double quotes are removed in both cases.
		this.dimName = SQLOperations.removeDoubleQuoteForPrepareStatement(
				dimJoin == null || dimJoin.isEmpty() ? dimData.getTableName() : JoinString.getTable2(dimJoin));
		this.headerText = new ArrayList<String>(dimData.getHeaderText());
		this.columnTypes = dimData.getColumnTypes();
		// The array is sized nf+1 so columns can be indexed from 1. Slot 0 stays 0.
		this.uniqCount = new int[dimData.nf + 1];
		for (int c = 1; c <= dimData.nf; c++) {
			uniqCount[c] = dimData.tableFormatScanner.getUniqCount(c);
		}
		genNames = new ArrayList<String>();
		colNames = new ArrayList<String>();
		dimGenColumns = new ArrayList<ArrayList<Integer>>();
		// The first column of a level is its key. Its header names both the generation and the key
		// column, so genNames and colNames start out equal.
		for (ArrayList<Integer> level : dimData.getLevels()) {
			String key = dimData.getHeaderText(level.get(0));
			genNames.add(key);
			colNames.add(key);
			// Each level is copied, so changes to dimGenColumns leave dimData's levels untouched.
			dimGenColumns.add(new ArrayList<Integer>(level));
		}
		ArrayList<Integer> others = new ArrayList<Integer>();
		attNames = new ArrayList<String>();
		// A column becomes an attribute only when no level holds it and it is not EMPTY. attNames
		// follows the same order as attribute.
		for (int c = 1; c <= dimData.nf; c++) {
			boolean inLevel = false;
			for (ArrayList<Integer> level : dimGenColumns) {
				inLevel |= level.contains(c);
			}
			if (!inLevel && dimData.getColumnType(c) != ColumnType.EMPTY) {
				others.add(c);
				attNames.add(dimData.getHeaderText(c));
			}
		}
		attribute = others.stream().mapToInt(Integer::intValue).toArray();
	}

	public String getQuery() {
		return query;
	}

	public String getEssbaseConnection() {
		return essbaseConnection;
	}

	public ArrayList<String> getGenNames() {
		return genNames;
	}

	public ArrayList<String> getColNames() {
		return colNames;
	}

	public ArrayList<ArrayList<Integer>> getDimGenColumns() {
		return dimGenColumns;
	}

	public int[] getAttribute() {
		return attribute;
	}

	public String getDimJoin() {
		return dimJoin;
	}

	public String getDimName() {
		return dimName;
	}

	public int getFKColumnNumber() {
		return FKColumnNumber;
	}

	public ArrayList<String> getAttDimensionNames() {
		return attNames;
	}

	public ColumnType[] getColumnTypes() {
		return columnTypes;
	}

	public int[] getUniqCount() {
		return uniqCount;
	}

	/**
	 * @return the name of a column of the dimension table (index from 1)
	 */
	public String getHeaderText(int column) {
		// headerText is indexed from 0, so column 1 reads entry 0. Out-of-range columns give ""
		// instead of throwing.
		return column >= 1 && column <= headerText.size() ? headerText.get(column - 1) : "";
	}
}
