package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.DataTypesUtil;

/**
 * Writes a query's rows in one form: {@link #format(ResultSet, String)} calls {@link #start()},
 * then for each row {@link #startRow()}, {@link #printColumn} for each column and
 * {@link #endRow()}, then {@link #end()}. Subclasses say which options they take.
 */
public abstract class ResultsFormatter {
	/**
	 * Null until a subclass or option sets it; getDelimiter then reports a comma.
	 */
	protected String _delimiter;
	protected String _enclosureLeft = "\""; //$NON-NLS-1$
	protected String _enclosureRight = "\""; //$NON-NLS-1$
	protected boolean _isEnclosed = true;
	/**
	 * Right enclosures inside enclosed values are doubled unless a subclass turns this off.
	 */
	protected boolean _isEnclosureRightDoubled = true;
	/** The line terminator, set the first time {@link #getLineTerminator()} is read. */
	protected String _EOLChars;

	private final String name;
	private final String description;
	private final String extension;
	private ScriptRunnerContext ctx;
	private Connection conn;
	private OutputStream out;
	private Writer outWriter;
	private ResultsFormatterWrapper wrapper;

	protected ResultsFormatter(String name, String description, String extension) {
		this.name = name;
		this.description = description;
		this.extension = extension;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getFileExtension() {
		return extension;
	}

	public abstract void start() throws IOException;

	public abstract void startRow() throws IOException;

	/** @param viewIndex the 0-based column */
	public abstract void printColumn(Object col, int viewIndex, int modelIndex) throws IOException;

	public abstract void endRow() throws IOException;

	public abstract void end() throws IOException;

	/** Writes the rows of the query (of that SQL) to the stream, in the context's settings. */
	public void format(ScriptRunnerContext ctx, Connection conn, ResultSet rs, String sql, OutputStream out)
			throws IOException, SQLException {
		this.ctx = ctx;
		this.conn = conn;
		this.out = out;
		// A fresh wrapper per call resets the row number and column metadata.
		this.wrapper = new ResultsFormatterWrapper(sql, rs.getMetaData());
		if (this instanceof IContextAwareFormatter) {
			((IContextAwareFormatter) this).setContext(ctx);
		}
		// The header flag is forced on for every call, overriding any earlier isHeader(false).
		isHeader(true);
		start();
		int columns = getColumnCount();
		long row = 0;
		while (rs.next()) {
			// Row numbers start at 1; formatters that test getRowNum() > 0 treat every row as
			// data.
			wrapper.setRowNum(++row);
			startRow();
			for (int i = 0; i < columns; i++) {
				// JDBC getObject is 1-based while the view and model indexes are 0-based and equal
				// here.
				printColumn(rs.getObject(i + 1), i, i);
			}
			endRow();
		}
		end();
		// Flushed once after end so the last buffered output reaches the stream.
		out.flush();
	}

	public void setTableName(String tableName) {
	}

	public boolean allowsLobs() {
		return false;
	}

	public boolean isHeaderOptionSupported() {
		return false;
	}

	public boolean isLineTerminatorSupported() {
		return false;
	}

	public boolean isDelimiterSupported() {
		return false;
	}

	public boolean isDelimiterConfigurable() {
		return false;
	}

	public boolean isEnclosuresSupported() {
		return false;
	}

	public void isHeader(boolean isHeader) {
	}

	public boolean isHeader() {
		return false;
	}

	public String getHeaderConfigKey() {
		return null;
	}

	public String getLineTerminatorConfigKey() {
		return null;
	}

	public String getDelimiterConfigKey() {
		return null;
	}

	public String getEnclosuresConfigKey() {
		return null;
	}

	public String getEnclosureLeftConfigKey() {
		return null;
	}

	public String getEnclosureRightConfigKey() {
		return null;
	}

	public String getEnclosureRightDoubleConfigKey() {
		return null;
	}

	public Boolean isCandidateForSpoolMax() {
		return false;
	}

	public boolean isInternalOnly() {
		return false;
	}

	public String getMimeType() {
		return "text/plain"; //$NON-NLS-1$
	}

	public boolean isTextEditorReadable() {
		return true;
	}

	public String getLineTerminator() {
		if (_EOLChars == null) {
			_EOLChars = FormatRegistry.getLineTerminator();
		}
		return _EOLChars;
	}

	public String getDefaultDelimiter() {
		return ","; //$NON-NLS-1$
	}

	/** @return the value with each right enclosure doubled, as "a""b" for a"b */
	protected String enclosureRightDouble(String value) {
		// An empty enclosure is skipped because String.replace with an empty target inserts the
		// replacement between every character.
		return _enclosureRight == null || _enclosureRight.isEmpty() ? value : value.replace(_enclosureRight, _enclosureRight + _enclosureRight);
	}

	public String getDelimiter() {
		return _delimiter != null ? _delimiter : ","; //$NON-NLS-1$
	}

	public String getEnclosureLeft() {
		return _enclosureLeft;
	}

	public String getEnclosureRight() {
		return _enclosureRight;
	}

	protected String getEncode() {
		return ScriptRunnerContext.getOutputEncoding();
	}

	public ScriptRunnerContext getScriptContext() {
		return ctx;
	}

	public void setScriptContext(ScriptRunnerContext ctx) {
		this.ctx = ctx;
	}

	public Connection getConnection() {
		return conn;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public Writer getOutWriter() {
		return outWriter;
	}

	protected ResultsFormatterWrapper getWrapper() {
		return wrapper;
	}

	protected ResultsFormatterWrapper getResultsFormatterWrapper() {
		return wrapper;
	}

	protected int getColumnCount() {
		try {
			return wrapper.getColumnCount();
		} catch (SQLException e) {
			// A metadata failure reports 0 columns, so column loops do nothing.
			return 0;
		}
	}

	/** @param i the 0-based column */
	protected String getColumnName(int i) {
		try {
			return wrapper.getColumnName(i);
		} catch (SQLException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/** @return the java.sql.Types code of the 0-based column */
	protected int getDataType(int i) {
		try {
			// JDBC metadata is 1-based, so column 0 is read at index 1.
			return wrapper.getMetaData().getColumnType(i + 1);
		} catch (SQLException e) {
			return java.sql.Types.OTHER;
		}
	}

	/** @return the database's type name of the 0-based column */
	protected String getDataTypeName(int i) {
		try {
			return wrapper.getMetaData().getColumnTypeName(i + 1);
		} catch (SQLException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/** @return the value as text ("" for null) */
	protected String getValue(Object col) {
		String val = DataTypesUtil.stringValue(col, conn);
		return val == null ? "" : val; //$NON-NLS-1$
	}

	/** @return the text with line breaks and tabs made spaces */
	protected String cleanString(String text) {
		// Each character is replaced on its own, so a\r\nb becomes a, two spaces, b.
		return text == null ? "" : text.replaceAll("[\r\n\t]", " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** Writes text in the output's encoding. */
	protected void write(String text) throws IOException {
		if (outWriter != null) {
			outWriter.write(text);
		} else {
			// Without a writer, each call encodes with the charset named by the output encoding;
			// an unknown name makes Charset.forName throw.
			out.write(text.getBytes(Charset.forName(getEncode())));
		}
	}

	/**
	 * After the rows: the substitution variables that COLUMN ... NEW_VALUE names (the context's
	 * map "script.runner.column.new_value", column to variable) take the last row's values.
	 */
	@SuppressWarnings("unchecked")
	protected void handleColumnNewVal(ScriptRunnerContext ctx, List<String> names, List<String> lastRow) {
		if (ctx == null || names == null || lastRow == null) {
			return;
		}
		java.util.Map<String, String> newValues = (java.util.Map<String, String>) ctx.getProperty("script.runner.column.new_value"); //$NON-NLS-1$
		if (newValues == null) {
			return;
		}
		// Pairs names and values by position and stops at the shorter list.
		for (int i = 0; i < names.size() && i < lastRow.size(); i++) {
			// Map keys are looked up in upper case, and variable names are stored in upper case.
			String variable = newValues.get(names.get(i).toUpperCase());
			if (variable != null) {
				ctx.getMap().put(variable.toUpperCase(), lastRow.get(i));
			}
		}
	}
}
