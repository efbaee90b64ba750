package oracle.schema.analysis;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.readers.UnifiedReader;
import oracle.schema.analysis.util.PropEnv;

/**
 * Scans a table's rows (up to {@code sampleSizeInRows}) and finds, column by column, what it holds
 * and how the columns relate. Columns are numbered from 1.
 * <ul>
 * <li>{@code o2m[p][c]}: p is one to c's many, every value of c comes with a single value of p and
 * p has fewer distinct values (p is a level above c);</li>
 * <li>{@code o2o[c]}: the first column that c is one to one with (0 if none).</li>
 * </ul>
 */
public class TableFormatScanner {

	private static final Pattern KEY_NAME = Pattern.compile("(.*_)?(ID|KEY|CODE|NO|NUM|NBR|NUMBER)|(ID|KEY)_.*|.*ID");

	private static final int SAMPLE_ROWS = PropEnv.getPropEnv("sampleSizeInRows", 50000);

	/** columns */
	public int nf;
	/** rows read */
	public long nr;
	/** header rows */
	public long nrh;
	public boolean[][] o2m;
	public int[] o2o;
	/** the analysis that the matrices belong to: this scanner */
	public TableFormatScanner saxExcelAnalysis = this;
	public UnifiedReader excelReader;

	private ArrayList<String> headerText = new ArrayList<String>();
	private int[] sqlTypes;
	private int[][] codes;
	private int[] uniqCount;
	private int[] nullCount;
	private ColumnType[] columnTypes;
	private ArrayList<ArrayList<String>> sampleValues = new ArrayList<ArrayList<String>>();

	public TableFormatScanner(UnifiedReader reader) {
		this.excelReader = reader;
	}

	/**
	 * Reads the header and the rows, and works out the distinct counts and the relations.
	 */
	public void loadExcel(UnifiedReader reader) throws SQLException {
		excelReader = reader;
		headerText = reader.getHeaderRow();
		sqlTypes = reader.getColumnTypes();
		nf = headerText.size();
		nrh = 1;
		ArrayList<HashMap<String, Integer>> dictionaries = new ArrayList<HashMap<String, Integer>>();
		ArrayList<int[]> rows = new ArrayList<int[]>();
		nullCount = new int[nf + 1];
		for (int c = 0; c <= nf; c++) {
			dictionaries.add(new HashMap<String, Integer>());
			sampleValues.add(new ArrayList<String>());
		}
		String[] row;
		while (rows.size() < SAMPLE_ROWS && (row = reader.nextRow()) != null) {
			int[] coded = new int[nf + 1];
			for (int c = 1; c <= nf; c++) {
				String value = row[c - 1];
				if (value == null) {
					nullCount[c]++;
				}
				HashMap<String, Integer> dictionary = dictionaries.get(c);
				Integer code = dictionary.get(value);
				if (code == null) {
					code = dictionary.size();
					dictionary.put(value, code);
					if (value != null && sampleValues.get(c).size() < 10) {
						sampleValues.get(c).add(value);
					}
				}
				coded[c] = code;
			}
			rows.add(coded);
		}
		nr = rows.size();
		codes = rows.toArray(new int[0][]);
		uniqCount = new int[nf + 1];
		for (int c = 1; c <= nf; c++) {
			uniqCount[c] = dictionaries.get(c).size() - (dictionaries.get(c).containsKey(null) ? 1 : 0);
		}
		findRelations();
		AnalysisLogger.logDebug("Scanned " + nr + " rows of " + nf + " columns");
	}

	private void findRelations() {
		o2m = new boolean[nf + 1][nf + 1];
		o2o = new int[nf + 1];
		for (int p = 1; p <= nf; p++) {
			for (int c = 1; c <= nf; c++) {
				if (p != c && uniqCount[p] > 0 && uniqCount[c] > 0 && determines(c, p)) {
					if (uniqCount[p] < uniqCount[c]) {
						o2m[p][c] = true;
					} else if (uniqCount[p] == uniqCount[c] && p < c && o2o[c] == 0) {
						o2o[c] = o2o[p] == 0 ? p : o2o[p];
					}
				}
			}
		}
	}

	/**
	 * @return whether each value of column {@code c} comes with a single value of column {@code p}
	 */
	private boolean determines(int c, int p) {
		int[] seen = new int[uniqCount[c] + 2];
		java.util.Arrays.fill(seen, -1);
		for (int[] row : codes) {
			int key = row[c];
			if (key >= seen.length) {
				return false;
			}
			if (seen[key] == -1) {
				seen[key] = row[p];
			} else if (seen[key] != row[p]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the type of each column (from index 1), from the database's type, the values and
	 *         the name
	 */
	public ColumnType[] setAndRetrieveColumnsType() {
		columnTypes = new ColumnType[nf + 1];
		columnTypes[0] = ColumnType.EMPTY;
		for (int c = 1; c <= nf; c++) {
			columnTypes[c] = typeOf(c);
		}
		return columnTypes;
	}

	private ColumnType typeOf(int c) {
		if (uniqCount == null || uniqCount[c] == 0) {
			return ColumnType.EMPTY;
		}
		int sqlType = sqlTypes == null ? Types.VARCHAR : sqlTypes[c - 1];
		switch (sqlType) {
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return ColumnType.DATE;
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			String name = getHeaderText(c).replace("\"", "").toUpperCase(Locale.ROOT);
			if (KEY_NAME.matcher(name).matches() && wholeNumbers(c)) {
				return ColumnType.KEY;
			}
			return ColumnType.NUMBER;
		default:
			return ColumnType.TEXT;
		}
	}

	/**
	 * @return whether the column's values (those sampled) are whole numbers
	 */
	public boolean wholeNumbers(int c) {
		for (String value : sampleValues.get(c)) {
			try {
				if (new BigDecimal(value).stripTrailingZeros().scale() > 0) {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	public ColumnType[] getColumnTypes() {
		return columnTypes;
	}

	public int getColumns() {
		return nf;
	}

	public int getColumnOffset() {
		return 0;
	}

	/**
	 * @return whether every header carries a forced designation: headers read from a database
	 *         carry none
	 */
	public boolean loadHeaderRowAreAllHardHints() {
		return false;
	}

	public String getHeaderText(int column) {
		return column >= 1 && column <= headerText.size() ? headerText.get(column - 1) : "";
	}

	/**
	 * @param headerText the column names, the first column's first
	 */
	public void setHeaderText(ArrayList<String> headerText) {
		this.headerText = headerText;
	}

	public ArrayList<String> getHeaderText() {
		return headerText;
	}

	public int getUniqCount(int column) {
		return uniqCount == null ? 0 : uniqCount[column];
	}

	public int getNullCount(int column) {
		return nullCount == null ? 0 : nullCount[column];
	}

	public ArrayList<ArrayList<String>> getSampleValues() {
		return sampleValues;
	}

	/**
	 * @return the matrix as text, a row a column: '1' where the row's column is one to the
	 *         column's many
	 */
	public String toString(boolean[][] matrix) {
		StringBuilder sb = new StringBuilder();
		if (matrix == null) {
			return "";
		}
		for (int p = 1; p < matrix.length; p++) {
			sb.append(getHeaderText(p)).append('\t');
			for (int c = 1; c < matrix.length; c++) {
				sb.append(matrix[p][c] ? '1' : '.');
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
