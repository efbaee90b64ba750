/*
 * Renders only the first row of a query result as a single JSON object, through the row writer
 * that LegacyQueryResource builds, so the paging column is left out and hyperlinks resolve against
 * the request's URI; later rows are never read.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.rest.resource.jdbc.writer.JSONDefaultWriter;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

/**
 * Writes the first row of a query as one JSON object; a query without rows is a missing item.
 */
@Provides
public class LegacyQueryOneRowResource {

	@Inject
	public LegacyQueryOneRowResource(JSONStreams json, JDBCPagination pagination) {
		this.json = json;
		this.pagination = pagination;
	}

	public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet rs)
			throws IOException, SQLException {
		// This check comes before the content type is set, so an empty result becomes a not-found
		// error before anything is written.
		if (!rs.next()) {
			throw new JDBCItemDoesNotExistException();
		}
		response.setContentType(ContentTypes.JSON.mediaType());
		final JSONWriter out = json.jsonWriter(response.getWriter());
		final JSONDefaultWriter item = LegacyQueryResource.writer(request, out, pagination);
		// Reads the current row's columns into a map and writes that map as one item.
		item.writeItem(item.getContext().getDependencies().resultSets.columns(rs));
		out.flush();
	}

	private final JSONStreams json;
	private final JDBCPagination pagination;
}
