package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Prints rows as a table for an ANSI console: the column names in bold, each column as wide as its
 * widest value, numbers right-aligned, a blank line after the table unless the context's property
 * {@code ILISTPRINTER_MUTE_NEWLINE} is true. Nothing is printed when there are no rows.
 */
public class ListPrinter implements IListPrinter {

	private static final String BOLD = "\u001b[1m"; //$NON-NLS-1$
	private static final String RESET = "\u001b[0m"; //$NON-NLS-1$

	private ScriptRunnerContext ctx;

	@Override
	public void setScriptContext(ScriptRunnerContext ctx) {
		this.ctx = ctx;
	}

	@Override
	public void print(OutputStream out, Connection conn, List<List<?>> data, int pagesize, String nullDisplay,
			List<Boolean> numberCol) throws IOException {
		// A header row alone, or no rows at all, prints nothing, not even the blank line.
		if (data.size() < 2) {
			return;
		}
		int columns = data.get(0).size();
		// Widths count every row, header included, so a long column name widens its column.
		int[] widths = new int[columns];
		for (List<?> row : data) {
			// A short row is allowed. Cells beyond the header's column count are ignored.
			for (int c = 0; c < columns && c < row.size(); c++) {
				widths[c] = Math.max(widths[c], text(row.get(c), nullDisplay).length());
			}
		}
		StringBuilder b = new StringBuilder();
		for (int r = 0; r < data.size(); r++) {
			List<?> row = data.get(r);
			StringBuilder line = new StringBuilder();
			for (int c = 0; c < columns; c++) {
				// A missing cell prints as empty text padded to the column width.
				String value = c < row.size() ? text(row.get(c), nullDisplay) : ""; //$NON-NLS-1$
				String pad = " ".repeat(widths[c] - value.length()); //$NON-NLS-1$
				// The header is never right-aligned, and a column with no numberCol entry is
				// left-aligned.
				boolean right = r > 0 && c < numberCol.size() && Boolean.TRUE.equals(numberCol.get(c));
				line.append(c == 0 ? "" : "   ").append(right ? pad + value : value + pad); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Trailing padding is dropped before the bold codes wrap the header line.
			String text = line.toString().replaceAll("\\s+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
			b.append(r == 0 ? BOLD + text + RESET : text).append('\n');
		}
		if (ctx == null || !Boolean.TRUE.equals(ctx.getProperty("ILISTPRINTER_MUTE_NEWLINE"))) { //$NON-NLS-1$
			b.append('\n');
		}
		// Encoded in the script runner's output encoding, not the platform default.
		out.write(b.toString().getBytes(Charset.forName(ScriptRunnerContext.getOutputEncoding())));
		out.flush();
	}

	private static String text(Object value, String nullDisplay) {
		return value == null ? nullDisplay : value.toString();
	}
}
