/*
 * Inserts one row into a tabular object and answers 201 Created with a forward to the new item.
 * service accepts only JDBCTabularGeneratorMetadata and asks ObjectStatements for the insert call
 * metadata. It runs the call with request binds and commits. The outbound parameters supply the
 * new row's key values. ResourceIdentifiers encodes those values into an id, which is resolved
 * against the request URI and set as an internal FORWARD header. The commit happens before the
 * location is built, so the insert stands even if building the location fails.
 */
package oracle.dbtools.rest.resource.generator.object;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.ResourceIdentifiers;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResourcesProvider;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

@Provides
@Named("object/action;type=create")
public class ObjectItemCreateGenerator implements ResourceGenerator {

    private final Connection conn;
	/**
	 * Encodes the new row's key values into the id used in its URI.
	 */
	private final ResourceIdentifiers ids;

	private final JDBCResources jdbc;
    private final ObjectStatements stmts;
	
	@Inject
	ObjectItemCreateGenerator(final Connection conn, final JDBCResources jdbc, final ObjectStatements stmts, final ResourceIdentifiers ids) {
        this.conn = conn;
	    this.jdbc = jdbc;
	    this.stmts = stmts;
		this.ids = ids;
	}

	@Override
	public void service(final ResourceGeneratorMetadata metadata, final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
	    if(metadata instanceof JDBCTabularGeneratorMetadata) {
	        final JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata)metadata;
	        
	        ResourceGeneratorMetadata insertStmtMetadata = stmts.insertItem(objectMetadata);
	        
            try (BindableCall call = jdbc.call(insertStmtMetadata, request); ) {

                final BindableCallResults results = call.execute();
                final JDBCResourcesProvider.CallResults outbound = jdbc.outboundParameters(insertStmtMetadata, results);
                // Committed before the key values are read, so a later failure in building the
                // location does not undo the insert.
                conn.commit();
                
                Set<String> keyFields = objectMetadata.keyFields();
                // With no declared key fields, the id falls back to the single field ROWID, looked
                // up among the outbound parameters as rowid.
                if(keyFields == null || keyFields.isEmpty()) {
                    final ImmutableSet.Builder<String> builder = Immutables.sets().builder();
                    keyFields = builder.add("ROWID").build();
                }
                
                // Key values come out in the iteration order of keyFields, so a composite id
                // depends on that order.
                final Iterable<?> keyValues = keyValues(keyFields, outbound.parameters());

                final String id = ids.encode(keyValues);
                final String location = UriRequest.uriRequest(request).resolveLocation(id);
                
                // The new item's location goes into the internal FORWARD header instead of being
                // written as a body.
                InternalHeaders.FORWARD.set(response, location);
                
                response.setStatus(HttpServletResponse.SC_CREATED);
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
     * Looks up each key field in the outbound parameters by its lower-cased name, giving null for
     * a missing name. Locale.ROOT keeps lower-casing independent of the default locale. For
     * example, keys {DEPT_ID, EMP_ID} with parameters {dept_id=10, emp_id=7} give the values 10,
     * 7.
     */
    private Iterable<?> keyValues(final Set<String> keyFields, final ImmutableMap<String, Object> values) {
        final List<Object> keyValues = new ArrayList<>();
        
        for(String keyField: keyFields) {
            keyValues.add(values.get(keyField.toLowerCase(Locale.ROOT)));
        }

        return Iterables.iterable(keyValues.listIterator());
    }
	
}
