/*
 * Streams the JSON response while SQLExecutor runs a script. startScript opens the top-level
 * object with env and the items array, endSQLCmd writes one complete item per statement, and
 * endScript closes both and flushes. The process events and startSQLCmd write nothing, so items
 * follow the order of endSQLCmd calls. Text written to getOut() is held as bytes and reaches the
 * same writer as the JSON only when that stream is flushed, after the JSON written so far.
 */
package oracle.dbtools.restsql.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.JSONWrapBufferedOutputStream;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.dbtools.rest.resource.pagination.jdbc.PaginationSyntax;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.SQLCmd;
import oracle.dbtools.rest.script.model.SQLProcess;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.SQLResult;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.restsql.runner.SQLExecutor;

/**
 * Writes the response of a script as JSON: {@code {"env": {...}, "items": [...]}} with one item
 * per statement: its number, type, lines, text, the engine's output ({@code response}), the update
 * count ({@code result}), the rows of a query ({@code resultSet}: metadata, items, hasMore, limit,
 * offset, count) and, when it failed, errorCode, errorLine, errorMessage and errorDetails.
 */
public class JSONSQLWriter implements SQLResponseWriter {

	public JSONSQLWriter(final HttpServletRequest request, final HttpServletResponse response,
			final SQLDependencies sqlDeps, final Script.ResponseFormat format) throws IOException {
		this.sqlDeps = sqlDeps;
		// The JSON writer and TextStream both write to this one response writer.
		this.writer = response.getWriter();
		this.json = new JSONStreamsProvider().jsonWriter(writer);
		this.out = new TextStream();
	}

	@Override
	public OutputStream getOut() {
		return out;
	}

	@Override
	public void startScript(final Script script) throws IOException {
		// startScript must run before any endSQLCmd, because each item is written into the array
		// opened here.
		json.startObject();
		// The env object holds only the server's default time zone ID, read when the script
		// starts.
		json.propertyName("env").startObject().property("defaultTimeZone", TimeZone.getDefault().getID()).endObject();
		json.propertyName("items").startArray();
	}

	@Override
	public void endScript(final Script script) throws IOException {
		// Closes the items array and then the top-level object, mirroring the order startScript
		// opened them.
		json.endArray().endObject().flush();
		writer.flush();
	}

	@Override
	public void startSQLProcess() {
	}

	@Override
	public void endSQLProcess() {
	}

	@Override
	public void startSQLCmd(final SQLCmd sqlCmd, final SQLRequest sqlReq, final SQLProcess sqlProcess,
			final ScriptRunnerContext context, final SQLExecutor.ExecutionType executionType) {
	}

	@Override
	public void endSQLCmd(final SQLCmd sqlCmd, final SQLResult result, final SQLRequest sqlReq,
			final ScriptRunnerContext context, final HttpServletRequest request,
			final SQLExecutor.ExecutionType executionType) throws IOException {
		final ISQLCommand cmd = sqlCmd.getSQLCommand();
		json.startObject();
		// The id is incremented before it is written, so the first item is 1 and ids keep counting
		// across all processes of the script.
		json.propertyName("statementId").value(++statementId);
		json.property("statementType", statementType(cmd));
		json.propertyName("statementPos").startObject().propertyName("startLine").value(cmd.getStartLine())
				.propertyName("endLine").value(cmd.getEndLine()).endObject();
		json.property("statementText", cmd.getSQLOrig());
		// A null result writes no resultSet and a result of 0, and it still reports an error if
		// the context flags one.
		final Throwable failure = result == null ? null : result.getThrowable();
		// Rows are written only when the statement did not fail and produced a result set; an
		// SQLException while reading them is rethrown as an IOException.
		if (failure == null && result != null && result.getResultSet() != null) {
			try {
				resultSet(result.getResultSet(), sqlReq);
			} catch (SQLException e) {
				throw new IOException(e);
			}
		}
		// Lists the text lines the engine buffered for this statement, or an empty array when the
		// context's output stream is not a JSONWrapBufferedOutputStream.
		json.propertyName("response").startArray();
		for (final String text : response(context)) {
			json.value(text);
		}
		json.endArray();
		json.propertyName("result").value(updateCount(result));
		// A thrown failure takes precedence; otherwise the context's sqldev.error flag is reported
		// with its last code and message, and a code that is not a Number becomes 0.
		if (failure != null) {
			error(failure, cmd);
		} else if (Boolean.TRUE.equals(context.getProperty("sqldev.error"))) {
			final Object code = context.getProperty("sqldev.last.err.code");
			final Object message = context.getProperty("sqldev.last.err.message");
			error(code instanceof Number ? ((Number) code).intValue() : 0, message == null ? null : message.toString(),
					cmd);
		}
		json.endObject().flush();
	}

	/**
	 * Columns that the pagination settings mark as ignored are left out of both metadata and rows,
	 * while each kept entry in columns is still its 1-based JDBC column number.
	 */
	private void resultSet(final ResultSet rs, final SQLRequest sqlReq) throws SQLException {
		final ResultSetMetaData md = rs.getMetaData();
		final List<Integer> columns = new ArrayList<>();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			if (!sqlDeps.pagination.ignore(md.getColumnLabel(i))) {
				columns.add(i);
			}
		}
		json.propertyName("resultSet").startObject();
		json.propertyName("metadata").startArray();
		for (final int i : columns) {
			json.startObject();
			json.property("columnName", md.getColumnLabel(i));
			// Row keys use the lower-cased label, so a column labelled ENAME appears as ename.
			json.property("jsonColumnName", md.getColumnLabel(i).toLowerCase(Locale.ROOT));
			json.property("columnTypeName", md.getColumnTypeName(i));
			json.propertyName("precision").value(md.getPrecision(i));
			json.propertyName("scale").value(md.getScale(i));
			json.propertyName("isNullable").value(md.isNullable(i));
			json.endObject();
		}
		json.endArray();
		final boolean paged = sqlReq.getLimit() != SQLRequest.NOLIMIT || sqlReq.getOffset() != SQLRequest.NOOFFSET;
		final long limit = sqlReq.getLimit().longValue();
		final long offset = sqlReq.getOffset().longValue();
		if (sqlDeps.pagination.syntax() == PaginationSyntax.NONE) {
			// the query was not rewritten: the rows before the page are skipped here
			for (long skipped = 0; skipped < offset && rs.next(); skipped++) {
			}
		}
		json.propertyName("items").startArray();
		long count = 0;
		// count < limit is tested before rs.next(), so the loop fetches no row past the page; with
		// limit 25 it writes at most 25 items.
		while (count < limit && rs.next()) {
			json.startObject();
			for (final int i : columns) {
				json.propertyName(md.getColumnLabel(i).toLowerCase(Locale.ROOT));
				value(rs.getObject(i));
			}
			json.endObject();
			count++;
		}
		json.endArray();
		// hasMore reads one more row, so 26 rows with limit 25 gives true and exactly 25 gives
		// false.
		json.propertyName("hasMore").value(rs.next());
		// limit and offset are echoed only when the request set either of them.
		if (paged) {
			json.propertyName("limit").value(limit);
			json.propertyName("offset").value(offset);
		}
		json.propertyName("count").value(count);
		json.endObject();
	}

	/**
	 * Numbers and booleans keep their JSON types, CLOBs become their full text, and BLOBs and byte
	 * arrays become Base64 text.
	 */
	private void value(final Object value) throws SQLException {
		if (value == null) {
			json.nullValue();
		} else if (value instanceof Number) {
			json.value((Number) value);
		} else if (value instanceof Boolean) {
			json.value(((Boolean) value).booleanValue());
		} else if (value instanceof Clob) {
			final Clob clob = (Clob) value;
			json.value(clob.getSubString(1, (int) clob.length()));
		} else if (value instanceof Blob) {
			final Blob blob = (Blob) value;
			json.value(Base64.getEncoder().encodeToString(blob.getBytes(1, (int) blob.length())));
		} else if (value instanceof byte[]) {
			json.value(Base64.getEncoder().encodeToString((byte[]) value));
		} else {
			// e.g. a JSON column's value as its JSON text
			json.value(DataTypesUtil.stringValue(value, null));
		}
	}

	private void error(final Throwable failure, final ISQLCommand cmd) {
		// Only a SQLException carries an error code; any other throwable reports 0 with its
		// message, or with toString() when the message is null.
		final int code = failure instanceof SQLException ? ((SQLException) failure).getErrorCode() : 0;
		error(code, failure.getMessage() == null ? failure.toString() : failure.getMessage(), cmd);
	}

	/**
	 * errorLine is the statement's start line, and errorDetails repeats the message.
	 */
	private void error(final int code, final String message, final ISQLCommand cmd) {
		json.propertyName("errorCode").value(code);
		json.propertyName("errorLine").value(cmd.getStartLine());
		json.property("errorMessage", message);
		json.property("errorDetails", message);
	}

	private static List<String> response(final ScriptRunnerContext context) {
		final Object stream = context.getOutputStream();
		return stream instanceof JSONWrapBufferedOutputStream ? ((JSONWrapBufferedOutputStream) stream).getResponse()
				: Collections.emptyList();
	}

	/**
	 * Sums the update counts of every execution, counting negative entries as 0, so counts [1, -2,
	 * 3] give 4.
	 */
	private static long updateCount(final SQLResult result) {
		long count = 0;
		if (result != null && result.getDMLResults() != null) {
			for (final int n : result.getDMLResults()) {
				count += Math.max(n, 0);
			}
		}
		return count;
	}

	/**
	 * The two statement kinds are checked before the results type; a missing results type, or one
	 * not listed, gives ignore.
	 */
	private static String statementType(final ISQLCommand cmd) {
		if (cmd.getStmtType() == SQLCommand.StmtType.G_C_SQLPLUS) {
			return "sqlplus";
		}
		if (cmd.getStmtType() == SQLCommand.StmtType.G_C_PLSQL) {
			return "plsql";
		}
		if (cmd.getResultsType() == null) {
			return "ignore";
		}
		switch (cmd.getResultsType()) {
		case G_R_QUERY:
			return "query";
		case G_R_DML:
			return "dml";
		case G_R_DDL:
			return "ddl";
		case G_R_PLSQL:
			return "plsql";
		case G_R_COMMIT:
			return "transaction-control";
		default:
			return "ignore";
		}
	}

	/**
	 * The response as a stream: the bytes written are taken as UTF-8 text and handed to the
	 * response's writer when flushed.
	 */
	private final class TextStream extends OutputStream {
		@Override
		public void write(final int b) {
			bytes.write(b);
		}

		@Override
		public void write(final byte[] b, final int off, final int len) {
			bytes.write(b, off, len);
		}

		@Override
		public void flush() throws IOException {
			// The JSON written so far is flushed first, so the buffered bytes land after it and
			// the document stays in order.
			json.flush();
			if (bytes.size() > 0) {
				// Bytes are decoded only at flush, so a multi-byte UTF-8 character split across
				// write calls is still decoded whole.
				writer.write(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
				bytes.reset();
			}
			writer.flush();
		}

		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	}

	private final SQLDependencies sqlDeps;
	private final Writer writer;
	private final JSONWriter json;
	private final OutputStream out;
	/**
	 * Counts the items written; since nothing here resets it, one writer serves one script.
	 */
	private int statementId;
}
