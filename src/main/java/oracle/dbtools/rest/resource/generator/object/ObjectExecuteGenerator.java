/*
 * Runs a callable database object for a request and renders its output parameters as the response.
 * service accepts only JDBCCallableGeneratorMetadata. It asks ObjectStatements for the metadata of
 * the execute call, binds that call from the request, runs it and collects the outbound
 * parameters. It then passes them to an item resource built by itemResource. The shared Connection
 * is committed only after the response has been generated. Integrity-constraint violations and
 * other SQL errors each go to their own error mapping.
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

import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;
import oracle.dbtools.rest.resource.generator.json.JDBCResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCCallableItemResource;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResourcesProvider;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCCallableGeneratorMetadata;

@Provides
@Named("object/execute")
public class ObjectExecuteGenerator implements ResourceGenerator {

	private final JDBCResources jdbc;
    private final ObjectStatements stmts;
    /**
     * Connection the call runs on; this class commits it after a successful call and render.
     */
    private final Connection conn;
    
    /**
     * Supplies the builder for the item resource that renders the call results.
     */
    private final JDBCCollectionResources resources;
	
	@Inject
	ObjectExecuteGenerator(final Connection conn, final JDBCResources jdbc,
	        final JDBCCollectionResources resources, final ObjectStatements stmts) {
		this.conn = conn;
	    this.jdbc = jdbc;
	    this.stmts = stmts;
	    this.resources = resources;
	}

	@Override
	public void service(final ResourceGeneratorMetadata metadata, final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
	    // Any other metadata type raises IllegalArgumentException before the database is touched.
	    if(metadata instanceof JDBCCallableGeneratorMetadata) {
	        final JDBCCallableGeneratorMetadata objectMetadata = (JDBCCallableGeneratorMetadata)metadata;
	        
	        // The call, the outbound-parameter mapping and the item resource all use this derived
	        // metadata rather than the incoming one.
	        ResourceGeneratorMetadata executeStmtMetadata = stmts.execute(objectMetadata);
	        
            try (BindableCall call = jdbc.call(executeStmtMetadata, request); ) {

                final BindableCallResults results = call.execute();
                final JDBCResourcesProvider.CallResults outbound = jdbc.outboundParameters(executeStmtMetadata, results);
                
                final JDBCCallableItemResource item = itemResource(executeStmtMetadata);
                
                item.generate(request, response, outbound);
                // The commit comes after generate, so an exception while writing the response
                // skips it.
                conn.commit();
                
            } catch(SQLIntegrityConstraintViolationException e) {
	                throw IntegrityConstraintViolations.handle(e);
	        } catch (SQLException e) {
	            throw ResourceGeneratorErrors.getInstance().handle(e);
	        }
	    } else {
	        throw new IllegalArgumentException();
	    }
	}
    
    /**
     * Builds the renderer with the metadata's editable flag. For JDBCResourceGeneratorMetadata it
     * also copies the metadata flag, ignored fields and key-field settings. For other metadata
     * those settings are left at the builder's defaults.
     */
    protected JDBCCallableItemResource itemResource(final ResourceGeneratorMetadata metadata) {
        final JDBCCallableItemResource.Builder item = resources.callItem();
        item.editable(metadata.editable());
        
        if(metadata instanceof JDBCResourceGeneratorMetadata) {
            final JDBCResourceGeneratorMetadata jdbcMetadata = (JDBCResourceGeneratorMetadata)metadata;
            item.hasMetadata(jdbcMetadata.hasMetadata());
            item.ignoreFields(jdbcMetadata.ignoredFields());
            item.includeKeyFields(jdbcMetadata.includeKeyFields());
            item.keyFields(jdbcMetadata.keyFields());
        }

        return item.build();
    }

}
