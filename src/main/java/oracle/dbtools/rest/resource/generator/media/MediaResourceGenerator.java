/*
 * Streams the first row of a query as the HTTP response body. Column 1 gives the media type and
 * column 2 the content. An optional column 3 gives a file name that turns the response into an
 * attachment. service runs the query bound from the request and massage converts LOB and Datum
 * values. contentAsStream then turns the result into one InputStream, which is copied to the
 * response. Rows after the first are ignored, a query with no rows becomes an item-does-not-exist
 * error, and SQL errors are mapped through ResourceGeneratorErrors.
 */
package oracle.dbtools.rest.resource.generator.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLXML;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.ReaderStream;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.ContentDisposition;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorDescription;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCItemDoesNotExistException;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.sql.Datum;

@Provides
@Named("resource/lob")
@ResourceGeneratorDescription(
		label=@TranslatableText(type=ResourceGeneratorMessages.class, id="MEDIA_LABEL"),
		description=@TranslatableText(type=ResourceGeneratorMessages.class, id="MEDIA_DESCRIPTION"),
		example="select mime_type,content from media where path=:path"
)
public class MediaResourceGenerator implements ResourceGenerator {

	/**
	 * Builds the bound query from the generator metadata and the current request.
	 */
	private final JDBCResources jdbc;
	
	@Inject
	MediaResourceGenerator(final JDBCResources jdbc) {
		this.jdbc = jdbc;
	}

	@Override
	public void service(final ResourceGeneratorMetadata metadata, final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		// Statement and result set stay open until the body has been drained, so LOB streams taken
		// from the row are still readable while copying.
		try (final BindableQuery stmt = jdbc.query(metadata, request);
				ResultSet rs = stmt.executeQuery();) {

			// An empty result becomes a not-found error before any header or body is written.
			if (!rs.next()) throw new JDBCItemDoesNotExistException();
			final ResultSetMetaData rowMetadata = rs.getMetaData();
			
			final ContentType contentType = ContentType.contentType(rs.getString(1));
			
			String fileName = null;
			
			// The file name column is optional; with only two columns fileName stays null and no
			// Content-Disposition header is sent.
			if(rowMetadata.getColumnCount() >= 3) {
				fileName = rs.getString(3);
			}
			
			// Column 2 is converted first so that contentAsStream only has to handle streams,
			// readers, strings, SQLXML or null.
			final Object content = massage(rs, 2);
			
			// Closing this stream after the copy also releases the SQLXML source when
			// contentAsStream wrapped one.
			try (final InputStream bytes = contentAsStream(content)) {
				// Headers are set before draining because a servlet response cannot change headers
				// once the body has been committed.
				response.setHeader(HttpHeader.CONTENT_TYPE.text(), contentType.mediaType());
				// A null or empty file name serves the content inline with no attachment header.
				if(!NullOrEmpty.nullOrEmpty(fileName)){
					ContentDisposition.contentDispositionAttachmentHeader(response, fileName);
				}
				StreamCopy.drain(bytes, response.getOutputStream());
			}
		} catch (final SQLException e) {
			throw ResourceGeneratorErrors.getInstance().handle(e);
		}
	}
	
	/**
	 * Converts a column value into one InputStream: null gives an empty body, and an InputStream
	 * is passed through. A Reader or String becomes a byte stream, and SQLXML gives its binary
	 * stream. Any other type raises InternalServerException. The caller owns and must close the
	 * returned stream.
	 */
	private InputStream contentAsStream(final Object content) throws IOException, SQLException {
		InputStream bytes = null;
		try {
			if(content == null) {
				bytes = StreamCopy.emptyStream();
			} else if(content instanceof InputStream) {
				bytes = (InputStream) content;
			} else if(content instanceof Reader) {
				// Characters are encoded with Text.defaultCharset(), not with any charset named in
				// the column 1 media type.
				bytes = ReaderStream.stream((Reader) content, Text.defaultCharset());
			} else if(content instanceof String) {
				bytes = StreamCopy.toInputStream((String) content);
			} else if(content instanceof SQLXML) {
				final SQLXML xml = ((SQLXML) content);
				bytes = xml.getBinaryStream();
				// Wrapped so that closing the returned stream closes the SQLXML object as well.
				bytes = Closeables.alsoClose(bytes, xml);
			} else {
				throw new InternalServerException();
			}
		} catch(RuntimeException | IOException | SQLException e) {
			Closeables.close(bytes);
			throw e;
		}
		return bytes;
	}

	/**
	 * Reads one column and replaces a Blob with its binary stream and a Clob with its character
	 * stream. An Oracle Datum that can convert to String becomes its string value. Any other
	 * value, including null, is returned unchanged.
	 */
	private Object massage(final ResultSet rs, final int column) throws SQLException {
		Object value = rs.getObject(column);
		if(Blob.class.isInstance(value)) {
			value = ((Blob)value).getBinaryStream();
		} else if(Clob.class.isInstance(value)) {
			value = ((Clob)value).getCharacterStream();
		} else if (value instanceof Datum) {
			Datum datum = (Datum)value;
			if (datum.isConvertibleTo(String.class)) {
				value = datum.stringValue();
			}
		}
		return value;
	}

}
