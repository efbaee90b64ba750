/*
 * Drives the database OWA gateway over one connection. init pushes the request's headers into the
 * OWA CGI environment. renderResponse then fetches the generated page, parses the header lines at
 * its start, applies them to the servlet response and streams the body. That body is either the
 * rest of the page or a BLOB or BFILE download. Both methods do nothing when the connection type
 * is OTHER. HeaderIterator reads lines only up to the first blank one, so the same stream is left
 * positioned at the body.
 */
package oracle.dbtools.rest.owa;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.apex.HeaderUtils;
import oracle.dbtools.apex.OWA;
import oracle.dbtools.apex.OWAHeaders;
import oracle.dbtools.apex.OWAStatement;
import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.pools.ConnectionType;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.AbstractIterator;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.ReaderStream;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.UniqueHttpResponseHeader;
import oracle.dbtools.http.cookies.HttpCookieHeaders;
import oracle.dbtools.http.entities.Entities;
import oracle.dbtools.http.entities.EntityHeader;
import oracle.dbtools.http.entities.EntityHeaders;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.ServletResponseState;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorConnections;

@Provides
public class OracleWebAgent {

	/**
	 * available is fixed here from the connection type. When tracing is on, one StringBuilder is
	 * kept for the agent's lifetime, and every traceOWAInit call appends to it.
	 */
	@Inject
	public OracleWebAgent(final Log log, final ResourceGeneratorConnections con, final JDBCStatements jdbc, final IOStreams streams, 
			@Named("owa.trace.sql") final boolean trace, final HttpCookieHeaders cookieHeaders) {
		this.log = log;
		this.available = ConnectionType.OTHER != ConnectionType.type(con.getConnection());
		this.conn = con.getConnection();
		this.jdbc = jdbc;
		this.streams = streams;
		this.trace = trace ? new StringBuilder() : null;
		this.cookieHeaders = cookieHeaders;
	}

	/**
	 * Uses cookie headers built from an empty configuration map.
	 */
	public OracleWebAgent(final Log log, final ResourceGeneratorConnections con, final JDBCStatements jdbc, final IOStreams streams, 
				@Named("owa.trace.sql") final boolean trace) {
		this(log, con, jdbc, streams, trace, new HttpCookieHeaders(ConfigurationMap.empty()));
	}
	
	public boolean available() {
		return available;
	}
	
	public Connection connection() {
		return conn;
	}
	
	/**
	 * Returns a copy of the request carrying OWA_INIT_DONE_ATTR. Callers must pass that returned
	 * request on, since calling init again with the original request would rerun the INIT
	 * statement.
	 */
	public HttpServletRequest init(HttpServletRequest request) throws SQLException {
		final Boolean initAlreadyDone = (Boolean) request.getAttribute(OWA_INIT_DONE_ATTR);
		if (Boolean.TRUE == initAlreadyDone || !available) {
			return request;
		}
		
		final OWA.Headers hdrs = headers(request);

		traceOWAInit(hdrs);
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		
		// Header count and parallel name and value arrays are bound as the INIT statement's named
		// parameters.
		parameters.put("num_headers", hdrs.getSize());
		parameters.put("header_names", hdrs.getNames());
		parameters.put("header_values", hdrs.getValues());
		
		try (final BindableCall init = jdbc.call(conn, OWAStatement.INIT.stmt())) {
			init.bind(parameters);
			init.execute();
		}
		return HttpRequests.getInstance().modify(request).addAttribute(OWA_INIT_DONE_ATTR, Boolean.TRUE).build();
	}
	
	public OWA.Headers headers(final HttpServletRequest request) throws SQLException {
		final OWAHeaders headers = new OWAHeaders(conn.getMetaData().getUserName(), 
			LegacyHeaders.legacyHeaders(request),
			cookieHeaders);
		
		final OWA.Headers hdrs = headers.getHeaders(request);
	
		return hdrs;
	}

	/**
	 * Returns true if any header was read or any body byte copied. It returns false when
	 * unavailable or when the page yields neither.
	 */
	public boolean renderResponse(final HttpServletResponse response)
			throws SQLException, IOException {
		if (!available) {
			return false;
		}
		
		// Status already on the response is 200 unless the response is a ServletResponseState;
		// setStatus keeps it when OWA reports 200.
		final int existingStatus = existingStatus(response);
		
		try (final BindableCall page = jdbc.call(conn, OWAStatement.GET_PAGE.stmt())) {
			boolean hasResponse = false;
			
			page.bind(Collections.<String, Object> emptyMap());
			
			final Map<String, Object> results = page.execute();
			// Page content comes from the lob Reader when present, encoded with the default
			// charset, else from the text value.
			InputStream content = getStream(results);
			if (content == null)
			{
				content = StreamCopy.toInputStream((String) results.get("text"));
			}
			final EntityHeaders headers = consumeHeaders(content);
			// is_file "true" (case-insensitive under parseBoolean) means the body is a download
			// chosen by doc_info; header lines are still read from content first.
			final boolean isFile = Boolean.parseBoolean((String) results.get("is_file"));
			final String docInfo = isFile ? (String) results.get("doc_info") : null;
			
			try (final InputStream body = isFile ? download(jdbc, conn, docInfo) : content) {
				int status = 200;
				
				for (Map.Entry<? extends CharSequence, String> header : headers.entries()) {
					hasResponse = true;
					
					// The status header produced by HeaderIterator sets the status instead of
					// being sent. Headers known to UniqueHttpResponseHeader replace earlier values
					// through setHeader, and all others are added.
					if (InternalHeaders.STATUS_CODE.matches(header.getKey())) {
						status = HttpStatusCode.statusCode(header.getValue());
					} else {
						final String headerName = header.getKey().toString();
						
						if (null == UniqueHttpResponseHeader.from(headerName)) {
							response.addHeader(headerName, header.getValue());
						} else {
							response.setHeader(headerName, header.getValue());
						}
					}
				}
				
				// Status and headers are applied before copying the body, because writing output
				// can commit the response.
				setStatus(response, existingStatus, status);
				
				if (streams.copy(body, response.getOutputStream()) > 0L) {
					hasResponse = true;
				}
			}
			
			return hasResponse;
		} catch (final IOException e) {
			final String exceptionType = e.getClass().getName();
			
			// IOExceptions whose class name contains EofException become BadRequestException;
			// every other IOException becomes InternalServerException.
			if (exceptionType.contains("EofException")) {
				throw new BadRequestException(e);
			} 
			
			throw new InternalServerException(e);
		}
	}
	
	private int existingStatus(final HttpServletResponse response) {
		int existingStatus = 200;
		
		if (response instanceof ServletResponseState) {
			existingStatus = ((ServletResponseState)response).getStatus();
		}
		
		return existingStatus;
	}
	
	private InputStream getStream(final Map<String, Object> results) {
		final Reader charStream = (Reader) results.get("lob");
		
		if (null == charStream) {
			return null;
		}
		
		return ReaderStream.stream(charStream, Text.defaultCharset());
	}
	
	/**
	 * A 200 keeps the existing status, e.g. existing 404 with OWA 200 gives 404, while OWA 302
	 * gives 302. The 200 is also renderResponse's default when no Status header arrived.
	 */
	private void setStatus(final HttpServletResponse response, final int existingStatus, final int status) {
		if (200 == status) {
			response.setStatus(existingStatus);
		} else {
			response.setStatus(status);
		}
	}

	/**
	 * When tracing, logs at fine level a PL/SQL block mirroring the INIT call, using 1-based array
	 * indices and writing null values unquoted.
	 */
	private void traceOWAInit(final OWA.Headers headers) {
		if (null != trace) {
			trace.append("/\ndeclare\n\tl_names sys.owa.vc_arr;\n\tl_values sys.owa.vc_arr;\nbegin\n");

			final String[] names = headers.getNames();
			final String[] values = headers.getValues();
			final int size = names.length;
			
			for (int i = 0; i < size; i++) {
				final int index = i + 1;
				final String name = names[i];
				final String value = values[i];
				
				trace.append("\tl_names(")
					.append(index)
					.append(") := '")
					.append(name)
					.append("';\t\tl_values(")
					.append(index)
					.append(") := ");
				
				if (value == null) {
					trace.append("null");
				} else {
					trace.append("'")
						.append(value)
						.append("'");
				}
				
				trace.append(";\n");
			}

			trace.append("\tsys.owa.init_cgi_env (\n");
			trace.append("\t\tnum_params => l_names.count,\n");
			trace.append("\t\tparam_name => l_names,\n");
			trace.append("\t\tparam_val  => l_values );\n");
			trace.append("end;\n");
			trace.append("/\n");
			
			log.fine(trace.toString());
		}
	}

	/**
	 * Copies headers from the iterator into an immutable set, dropping X-ORACLE-IGNORE by name,
	 * case-insensitively. HeaderUtils-ignored names are already filtered inside HeaderIterator.
	 */
	private static EntityHeaders consumeHeaders(final InputStream content) throws IOException {
		final EntityHeaders.Builder headers = Entities.headers();
		
		for (final Iterator<EntityHeader> iter = headers(content); iter.hasNext(); ) {
			final EntityHeader header = iter.next();
			
			if (!X_ORACLE_IGNORE.equalsIgnoreCase(header.name())) {
				for (String value:header.values()) {
					headers.add(header.name(), value);
				}
			}
		}
		
		return headers.build();
	}
	
	/**
	 * The call stays open and is handed to Closeables.alsoClose with its content stream, because
	 * the stream still reads from it. renderResponse's try-with-resources closes the returned
	 * stream.
	 */
	private static InputStream download(final JDBCStatements jdbc, final Connection conn, final Statement stmt)
			throws SQLException {
		final BindableCall download = jdbc.call(conn, stmt);
		
		download.bind(Collections.<String, Object> emptyMap());
		
		final Map<String, Object> results = download.execute();
		final InputStream content = (InputStream) results.get("content");
		
		return Closeables.alsoClose(content, download);
	}

	/**
	 * "B" selects the BLOB download statement and "F" the BFILE one. Any other value throws
	 * IllegalArgumentException.
	 */
	private static InputStream download(final JDBCStatements jdbc, final Connection conn, final String docInfo)
			throws SQLException, IOException {
		if (docInfo.equals("B")) {
			return download(jdbc, conn, OWAStatement.DOWNLOAD_BLOB.stmt());
		} 
		
		if (docInfo.equals("F")) {
			return download(jdbc, conn, OWAStatement.DOWNLOAD_BFILE.stmt());
		}
		
		throw new IllegalArgumentException("docInfo type not understood" + docInfo);
	}

	private static Iterator<EntityHeader> headers(final InputStream content) {
		if (null == content) {
			throw new NullPointerException();
		}
		
		return new HeaderIterator(content);
	}
	
	private static boolean ignored(final EntityHeader header) {
		return HeaderUtils.isIgnored(header.name());
	}
	
	private final HttpCookieHeaders cookieHeaders;
	final Connection conn;
	private final boolean available;
	private final JDBCStatements jdbc;
	private final Log log;
	private final IOStreams streams;
	private final StringBuilder trace;
	
	/**
	 * The attribute key is namespaced by class name so it will not clash with other request
	 * attributes.
	 */
	private static final String OWA_INIT_DONE_ATTR = OracleWebAgent.class.getName() + ".initDone";
	private static final String X_ORACLE_IGNORE = "X-ORACLE-IGNORE";
	
	/**
	 * Parses "name: value" lines, skipping lines without a colon and ignored headers. It stops for
	 * good at the first empty line or at end of stream, since nextLine returns "" for both.
	 */
	private static final class HeaderIterator extends AbstractIterator<EntityHeader> {
		private HeaderIterator(final InputStream content) {
			this.content = content;
		}
		
		@Override
		protected EntityHeader advance() {
			EntityHeader header = null;
			
			if (!finished) {
				while (null == header) {
					final String line = nextLine();
					
					if (line.isEmpty()) {
						finished = true;
						
						return null;
					}
					
					final int delimiter = line.indexOf(':');
					
					if (-1 == delimiter) {
						continue;
					}
					
					String name = line.substring(0, delimiter).trim();
					String value = line.substring(delimiter + 1).trim();
					
					// A Status line is renamed to the internal status-code header, with its value
					// replaced by the code HttpStatusCode.statusCode derives from it.
					if (STATUS_PSEUDO_HEADER.equalsIgnoreCase(name)) {
						name = InternalHeaders.STATUS_CODE.toString();
						value = "" + HttpStatusCode.statusCode(value);
					}
					
					final EntityHeader hdr = Entities.header(name, value);
					
					if (!ignored(hdr)) {
						header = hdr;
					}
				}
			}
			
			return header;
		}

		/**
		 * Reads bytes up to a newline or end of stream, casting each byte to a char. Trimming also
		 * removes a trailing carriage return, and a whitespace-only line becomes empty and ends
		 * the headers.
		 */
		private String nextLine() {
			try {
				final StringBuilder line = new StringBuilder();
				boolean eol = false;
				int data = content.read();
				
				while (!eol) {
					if (-1 == data || '\n' == data) {
						eol = true;
					} else {
						line.append((char)data);
						data = content.read();
					}
				}
				
				return line.toString().trim();
			} catch (final IOException e) {
				// Rethrown as InternalServerException because advance declares no checked
				// exceptions.
				throw new InternalServerException(e);
			}
			
		}

		private final InputStream content;
		private boolean finished = false;
		
		private static final String STATUS_PSEUDO_HEADER = "Status";
	}
}
