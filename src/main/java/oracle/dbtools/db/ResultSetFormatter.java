package oracle.dbtools.db;

/**
 * The limits on the lines and rows written when a script's query results are formatted. They
 * apply to every formatting in the program.
 */
public final class ResultSetFormatter {

	private ResultSetFormatter() {
	}

	public static int getMaxLines() {
		return maxLines;
	}

	public static void setMaxLines(int lines) {
		maxLines = lines;
	}

	public static int getMaxRows() {
		return maxRows;
	}

	public static void setMaxRows(int rows) {
		maxRows = rows;
	}

	/**
	 * Volatile, so a limit set on one thread is seen by all; Integer.MAX_VALUE stands for no
	 * practical limit.
	 */
	private static volatile int maxLines = Integer.MAX_VALUE;
	private static volatile int maxRows = Integer.MAX_VALUE;
}
