package oracle.dbtools.apex;

import java.io.InputStream;
import java.io.Reader;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;

/**
 * The calls of the database's web toolkit that the gateway makes, with their parameters by name.
 */
public enum OWAStatement {
	/**
	 * Hands the request's CGI environment ({@link OWA.Headers}) to the toolkit.
	 */
	INIT("begin sys.owa.init_cgi_env(:num_headers, :header_names, :header_values); end;") {
		@Override
		Statement.Builder parameters(Statement.Builder stmt) {
			// These names must match the bind names in the text. num_headers is the number of
			// names sent.
			return stmt.parameter("num_headers", Integer.class).parameter("header_names", String[].class)
					.parameter("header_values", String[].class);
		}
	},
	/**
	 * Reads the page the procedure wrote: its headers and body as {@code lob} (or {@code text}),
	 * and whether it is a file download ({@code is_file} 'true'), with the file's kind in
	 * {@code doc_info}: B for a BLOB, F for a BFILE.
	 */
	GET_PAGE("begin sys.owa.get_page(:lob, :text, :is_file, :doc_info); end;") {
		@Override
		Statement.Builder parameters(Statement.Builder stmt) {
			// All four are OUT. The page's lob is read as a Reader, and is_file and doc_info as
			// strings.
			return stmt.parameter("lob", Reader.class, ParameterAccess.OUT)
					.parameter("text", String.class, ParameterAccess.OUT)
					.parameter("is_file", String.class, ParameterAccess.OUT)
					.parameter("doc_info", String.class, ParameterAccess.OUT);
		}
	},
	/**
	 * The BLOB of the file download, as {@code content}.
	 */
	DOWNLOAD_BLOB("begin sys.wpg_docload.get_download_blob(:content); end;") {
		@Override
		Statement.Builder parameters(Statement.Builder stmt) {
			return stmt.parameter("content", InputStream.class, ParameterAccess.OUT);
		}
	},
	/**
	 * The BFILE of the file download, as {@code content}.
	 */
	DOWNLOAD_BFILE("begin sys.wpg_docload.get_download_bfile(:content); end;") {
		@Override
		Statement.Builder parameters(Statement.Builder stmt) {
			return stmt.parameter("content", InputStream.class, ParameterAccess.OUT);
		}
	};

	OWAStatement(String text) {
		this.text = text;
	}

	public Statement stmt() {
		// Each call builds a new Statement from the text, with the binds the constant declares.
		return parameters(STATEMENTS.call().append(text)).build();
	}

	/**
	 * Each constant declares its binds by the names used in its text.
	 */
	abstract Statement.Builder parameters(Statement.Builder stmt);

	private final String text;

	private static final Statements STATEMENTS = new Statements(FallbackLog.log());
}
