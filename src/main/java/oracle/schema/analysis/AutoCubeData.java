package oracle.schema.analysis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import oracle.schema.analysis.util.SQLOperations;

/**
 * The cube model of one scanned table: its columns with their types, the measures and the
 * dimension keys of a fact, or the levels of a dimension, and the dimensions joined to a fact.
 * Columns are numbered from 1.
 */
public class AutoCubeData {

	/**
	 * How the columns that are neither measures nor keys become dimensions.
	 */
	public enum DimDesignationMode {
		DIM_DESIGNATION_MODE_ATTRIBS_AS_MULTILEVEL_DIMS,
		DIM_DESIGNATION_MODE_ATTRIBS_AS_FLAT_DIMS,
		DIM_DESIGNATION_MODE_ALL_FLAT,
		DIM_DESIGNATION_MODE_OAV,
		DIM_DESIGNATION_MODE_OAV_DIM,
		DIM_DESIGNATION_MODE_OAV_SNOWFLAKE_DIM,
		CONVERT_TO_CSV,
		DIM_DESIGNATION_MODE_ATTRIBS_AS_ATTRIBS
	}

	/**
	 * Columns are numbered 1 to nf.
	 */
	public int nf;
	public long nr;
	public long nrh;
	public TableFormatScanner tableFormatScanner;
	public DimDesignationMode dimDesignationMode = DimDesignationMode.DIM_DESIGNATION_MODE_OAV;
	public DimDesignationMode origDimDesignationMode = DimDesignationMode.DIM_DESIGNATION_MODE_OAV;
	public AutoCubeBuild autoCubeBuild;
	public ArrayList<AutoCubeDim> autoCubeDimList = new ArrayList<AutoCubeDim>();
	/** a few of each column's values, by column index */
	public ArrayList<ArrayList<String>> columnsValues;
	public boolean supportOAV = true;

	/**
	 * Read by column number from 1, so entry 0 is never read here.
	 */
	private ColumnType[] columnTypes;
	private String file;
	private String excelSheetName;
	private String tableName;
	private String query;
	private double accuracy;
	private long maxAlowedDimRows;
	private int columnsCounts;
	private int columnOffset;
	private int keyColumn;

	private final ArrayList<Integer> measures = new ArrayList<Integer>();
	private final ArrayList<Integer> fkColumns = new ArrayList<Integer>();
	private final ArrayList<Integer> attributes = new ArrayList<Integer>();
	private ArrayList<ArrayList<Integer>> levels = new ArrayList<ArrayList<Integer>>();
	private ArrayList<ArrayList<ArrayList<Integer>>> ownHierarchies = new ArrayList<ArrayList<ArrayList<Integer>>>();
	private final ArrayList<String> names = new ArrayList<String>();

	public AutoCubeData(TableFormatScanner tableFormatScanner, ColumnType[] columnTypes, String file, String sheetName) {
		this.tableFormatScanner = tableFormatScanner;
		this.columnTypes = columnTypes;
		this.file = file;
		this.excelSheetName = sheetName;
		this.nf = tableFormatScanner.nf;
		this.nr = tableFormatScanner.nr;
		this.nrh = tableFormatScanner.nrh;
		// Column names are copied once here, and getHeaderText reads this copy, not the scanner.
		this.columnsValues = tableFormatScanner.getSampleValues();
		for (int c = 1; c <= nf; c++) {
			names.add(tableFormatScanner.getHeaderText(c));
		}
	}

	/**
	 * Designates the columns from the analysis: a fact's measures and dimension keys, a
	 * dimension's levels.
	 */
	public AutoCubeBuild generateCubeData(Analyze analyze, TableFormatScanner tableFormatScanner, boolean createResultFile) {
		// The outer list is copied, so a later analysis run, which clears its own list, leaves
		// these levels intact. The inner lists are still shared.
		levels = new ArrayList<ArrayList<Integer>>(analyze.getLevels());
		measures.clear();
		fkColumns.clear();
		// Measures are chosen by type, and every other nonempty column becomes a key candidate.
		// Attributes are not touched in this form.
		for (int c = 1; c <= nf; c++) {
			ColumnType type = getColumnType(c);
			if (type.isMeasure()) {
				measures.add(c);
			} else if (type != ColumnType.EMPTY) {
				fkColumns.add(c);
			}
		}
		autoCubeBuild = new AutoCubeBuild(this);
		return autoCubeBuild;
	}

	/**
	 * Designates the given columns as the fact's dimension keys; the other numbers are its
	 * measures, the rest its own attributes.
	 */
	public AutoCubeBuild generateCubeData(ArrayList<String> fkColumnNames) {
		// Both the listed names and the headers go through the same quote removal, so they compare
		// in one form.
		Set<String> keys = new HashSet<String>();
		for (String name : fkColumnNames) {
			keys.add(SQLOperations.removeDoubleQuoteForPrepareStatement(name));
		}
		measures.clear();
		fkColumns.clear();
		attributes.clear();
		for (int c = 1; c <= nf; c++) {
			ColumnType type = getColumnType(c);
			// Keys are checked first, so a listed column is a key even when its type is a measure.
			if (keys.contains(SQLOperations.removeDoubleQuoteForPrepareStatement(getHeaderText(c)))) {
				fkColumns.add(c);
			} else if (type.isMeasure()) {
				measures.add(c);
			} else if (type != ColumnType.EMPTY) {
				attributes.add(c);
			}
		}
		autoCubeBuild = new AutoCubeBuild(this);
		return autoCubeBuild;
	}

	/**
	 * Makes the query that reads the cube's columns from its table.
	 */
	public void generateQuery() {
		StringBuilder sb = new StringBuilder("select ");
		for (int c = 1; c <= nf; c++) {
			// Call after setTableName. The select lists every column in index order.
			sb.append(c > 1 ? ", " : "").append(SQLOperations.addDoubleQuoteForOracle(getHeaderText(c)));
		}
		query = sb.append(" from ").append(SQLOperations.addDoubleQuoteForOracle(tableName)).toString();
	}

	/**
	 * Moves the columns that are neither keys of the fact's dimensions nor its measures to its own
	 * attributes, and builds the hierarchies of these.
	 */
	public void resturcturEFKCWithNonFKC() {
		// Only the columns some dimension joins on stay as keys. The rest fall to the attributes
		// below.
		Set<Integer> joined = new HashSet<Integer>();
		for (AutoCubeDim dim : autoCubeDimList) {
			joined.add(dim.FKColumnNumber);
		}
		fkColumns.retainAll(joined);
		for (int c = 1; c <= nf; c++) {
			// Existing attributes are kept. Measures and empty columns never become attributes.
			if (!fkColumns.contains(c) && !measures.contains(c) && !attributes.contains(c)
					&& getColumnType(c) != ColumnType.EMPTY) {
				attributes.add(c);
			}
		}
		// Rebuilt from the full attribute list on each call.
		ownHierarchies = new Analyze(this).ownHierarchies(attributes);
	}

	/**
	 * @return the hierarchies of the table's own attributes, each its levels from the top down
	 */
	public ArrayList<ArrayList<ArrayList<Integer>>> getOwnHierarchies() {
		return ownHierarchies;
	}

	/**
	 * Gives each dimension a name that no measure and no other dimension has, adding _2, _3, ….
	 */
	public void fixDuplicateNames() {
		Set<String> used = new HashSet<String>();
		// Measure names are reserved first, so a dimension never takes a measure's name. The
		// comparison ignores case.
		for (int c : measures) {
			used.add(getHeaderText(c).toUpperCase());
		}
		for (AutoCubeDim dim : autoCubeDimList) {
			String name = dim.dimName;
			// E.g. with a measure SALES and two dimensions named SALES, the dimensions become
			// SALES_2 and SALES_3.
			for (int i = 2; used.contains(name.toUpperCase()); i++) {
				name = dim.dimName + "_" + i;
			}
			dim.dimName = name;
			used.add(name.toUpperCase());
		}
	}

	public String getHeaderText(int column) {
		// Out-of-range columns, 0 included, give an empty name.
		return column >= 1 && column <= names.size() ? names.get(column - 1) : "";
	}

	public ArrayList<String> getHeaderText() {
		return names;
	}

	public ColumnType getColumnType(int column) {
		// A null type array or an index past its end reads as EMPTY.
		return columnTypes == null || column >= columnTypes.length ? ColumnType.EMPTY : columnTypes[column];
	}

	public ColumnType[] getColumnTypes() {
		return columnTypes;
	}

	/**
	 * @return the column's index (from 1), or 0 when the table has no such column
	 */
	public int findColumn(String name) {
		String plain = SQLOperations.removeDoubleQuoteForPrepareStatement(name);
		for (int c = 1; c <= nf; c++) {
			// This is an exact, case-sensitive match after quote removal, and the first match
			// wins.
			if (getHeaderText(c).equals(plain)) {
				return c;
			}
		}
		// A key column of 0 makes prepareAnalyzeTabularData skip the hierarchy.
		return 0;
	}

	/**
	 * Names the column whose values are the dimension's members: the bottom of its hierarchy.
	 */
	public void setKeyColumn(String name) {
		keyColumn = findColumn(name);
	}

	public int getKeyColumn() {
		return keyColumn;
	}

	/**
	 * These getters return the model's own lists, not copies, so changes by callers change the
	 * model.
	 */
	public ArrayList<Integer> getMeasures() {
		return measures;
	}

	public ArrayList<Integer> getFKColumns() {
		return fkColumns;
	}

	public ArrayList<Integer> getAttributes() {
		return attributes;
	}

	/**
	 * @return the hierarchy's levels from the top down, each the list of its columns, its key
	 *         first
	 */
	public ArrayList<ArrayList<Integer>> getLevels() {
		return levels;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getQuery() {
		return query;
	}

	public String getFile() {
		return file;
	}

	public String getExcelSheetName() {
		return excelSheetName;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public long getMaxAlowedDimRows() {
		return maxAlowedDimRows;
	}

	public void setMaxAlowedDimRows(long maxAlowedDimRows) {
		this.maxAlowedDimRows = maxAlowedDimRows;
	}

	public void setColumnsCounts(int columnsCounts) {
		this.columnsCounts = columnsCounts;
	}

	public void setColumnOffset(int columnOffset) {
		this.columnOffset = columnOffset;
	}

	public int getColumnOffset() {
		return columnOffset;
	}
}
