/*
 * Deletes one row from a tabular object and replies with a JSON object holding the rowsDeleted
 * count. service accepts only JDBCTabularGeneratorMetadata and asks ObjectStatements for the
 * delete call metadata. It runs the call with request binds and commits before writing the body.
 * Constraint violations and other SQL errors are mapped separately, as in the other object
 * generators.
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

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

@Provides
@Named("object/action;type=delete")
public class ObjectItemDeleteGenerator implements ResourceGenerator {

	private final Connection conn;
	private final JDBCResources jdbc;
    private final ObjectStatements stmts;
	
    /**
     * Creates the JSON writer used for the response body.
     */
    private final JSONStreams json;
    
	@Inject
	ObjectItemDeleteGenerator(final Connection conn, final JDBCResources jdbc, final JSONStreams json, final ObjectStatements stmts) {
	    this.conn = conn;
	    this.jdbc = jdbc;
	    this.json = json;
	    this.stmts = stmts;
	}

	@Override
	public void service(final ResourceGeneratorMetadata metadata, final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
	    // Any other metadata type raises IllegalArgumentException before the database is touched.
	    if(metadata instanceof JDBCTabularGeneratorMetadata) {
	        final JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata)metadata;
	        
	        ResourceGeneratorMetadata deleteStmtMetadata = stmts.deleteItem(objectMetadata);
	        
            try (final BindableCall call = jdbc.call(deleteStmtMetadata, request)) {
                final BindableCallResults results = call.execute();
                // The commit happens before the body is written, so a failure while writing does
                // not undo the delete.
                conn.commit();
                
                // Set before getWriter is called so the writer is created for the JSON media type.
                response.setContentType(ContentTypes.JSON.mediaType());
                
                final JSONWriter json = this.json.jsonWriter(response.getWriter());
                json.startObject();
                json.propertyName("rowsDeleted");
                // Only the first entry of rowsAffected is reported; whatever count the call
                // returns is sent as-is, with no not-found error here.
                json.value(results.rowsAffected()[0]);
                json.endObject();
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
