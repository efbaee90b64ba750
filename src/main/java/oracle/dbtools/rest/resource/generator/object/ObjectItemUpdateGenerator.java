/*
 * Upserts one row of a tabular object and forwards to that item's own URI. service accepts only
 * JDBCTabularGeneratorMetadata, asks ObjectStatements for the upsert call metadata, runs it with
 * request binds and commits. It then sets the internal FORWARD header to the request's absolute
 * location. No status or body is written here.
 */
package oracle.dbtools.rest.resource.generator.object;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

@Provides
@Named("object/action;type=update")
public class ObjectItemUpdateGenerator implements ResourceGenerator {

    private final Connection conn;

	private final JDBCResources jdbc;
    private final ObjectStatements stmts;
	
	@Inject
	ObjectItemUpdateGenerator(final Connection conn, final JDBCResources jdbc, final ObjectStatements stmts) {
        this.conn = conn;
	    this.jdbc = jdbc;
	    this.stmts = stmts;
	}

	@Override
	public void service(final ResourceGeneratorMetadata metadata, final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
	    if(metadata instanceof JDBCTabularGeneratorMetadata) {
	        final JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata)metadata;
	        
	        // The same upsert statement serves both insert and update of the addressed row.
	        ResourceGeneratorMetadata upsertStmtMetadata = stmts.upsertItem(objectMetadata);
	        
            try (final BindableCall call = jdbc.call(upsertStmtMetadata, request)) {
                // Call results are ignored; no affected-row count reaches the response.
                call.execute();
                // The commit happens before the forward is set, so the change stands even if later
                // steps fail.
                conn.commit();
                
                final UriRequest uri = UriRequest.uriRequest(request);
                // The item keeps its URI, so the forward target is the request's own absolute
                // location, not a newly encoded id as in create.
                InternalHeaders.FORWARD.set(response, uri.getAbsoluteLocation());
            } catch(SQLIntegrityConstraintViolationException e) {
                    // This subtype is caught before SQLException so that constraint violations get
                    // their own error mapping.
                    throw IntegrityConstraintViolations.handle(e);
            } catch (SQLException e) {
                throw ResourceGeneratorErrors.getInstance().handle(e);
            }
	    } else {
	        throw new IllegalArgumentException();
	    }
	}

}
