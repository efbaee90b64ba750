/*
 * Loads the stored metadata for a chosen REST handler from the ORDS_METADATA views and turns it
 * into ResourceGeneratorMetadata. generatorMetadata runs a prepared query by handler id on the
 * injected "ords" connection. buildMetadata then copies the etag setting, source type, allowed
 * origins, the parameters from a nested cursor, and the handler source text into a builder. SQL
 * and I/O failures are turned into servlet response exceptions.
 */
package oracle.dbtools.rest.resource.modules.jdbc;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadataImpl;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.jdbc.JDBCChosenResource;
import oracle.dbtools.rest.resource.jdbc.JDBCResource;

@Provides
public class JDBCModuleResources implements JDBCResource {
    
    /**
     * Prepared once in the constructor from CHOSEN_HANDLER, with a BigDecimal "id" parameter, and
     * reused for every lookup.
     */
    private final Statement chosenHandler;
    private final Connection conn;
    private final JDBCStatements jdbc;
    
    
    
    /**
     * Matches only handlers whose module is PUBLISHED. nvl makes the handler's items_per_page fall
     * back to the module's, and the handler's parameters come back as a nested cursor column.
     */
    private static final String CHOSEN_HANDLER = "select nvl(h.items_per_page,m.items_per_page) items_per_page, t.etag_type, t.etag_query, h.source_type, m.origins_allowed, "
                                                 + "cursor(select p.name, p.bind_variable_name, p.source_type,p.access_method, p.param_type from ORDS_METADATA.user_ords_parameters p where p.handler_id = h.id) parameters, "
                                                 + "h.source from ORDS_METADATA.user_ords_modules m, ORDS_METADATA.user_ords_templates t, ORDS_METADATA.user_ords_handlers h "
                                                 + "where m.status = 'PUBLISHED' and t.id = h.template_id and m.id = t.module_id and h.id = :id";

    @Inject
    public JDBCModuleResources(@Named("ords")Connection conn, JDBCStatements jdbc, Statements stmts) {
        this.conn = conn;
        this.jdbc = jdbc;
        this.chosenHandler = stmts.query().append(CHOSEN_HANDLER).parameter("id", BigDecimal.class).build();
    }

    /**
     * SQLException is mapped through JDBCServletResponseExceptions, and an IOException while
     * reading the source becomes an internal server error.
     */
    @Override
    public ResourceGeneratorMetadata generatorMetadata(JDBCChosenResource chosen) {
        try {
            return handlerMetadata(chosen);
        } catch (SQLException e) {
            throw JDBCServletResponseExceptions.handle(e);
        } catch (IOException e) {
            throw new InternalServerException(e, new Reason[0]);
        }
    }

    private ResourceGeneratorMetadata handlerMetadata(JDBCChosenResource hndlr) throws SQLException, IOException {


        RoutePattern pattern = hndlr.pattern();
        Number handlerId = hndlr.id();
        PaginationMetadata pagination = hndlr.pagination();
        boolean editable = hndlr.editable();
        // Query and result set are opened with try-with-resources, so both are closed even when no
        // handler is found.
        try (BindableQuery query = jdbc.query(conn,chosenHandler)) {
            Map<String, Object> parameters = Immutables.maps().builder().add("id", handlerId).build();
            query.bind(parameters);
            try (ResultSet rs = query.executeQuery()) {
                // Only the first row is used; when there is no row, the id matched no published
                // handler and ResourceHandlerNotFoundException is thrown.
                if (rs.next()) {
                   final ResourceGeneratorMetadata built = buildMetadata(pattern, editable, pagination, rs);
                   return built;   
                } else {
                    throw new ResourceHandlerNotFoundException(pattern, handlerId);
                }
            }    
       }
    }

    private ResourceGeneratorMetadata buildMetadata(RoutePattern pattern, boolean editable, PaginationMetadata pagination, ResultSet rs) throws SQLException, IOException {
        ResourceGeneratorMetadata.Builder builder = ResourceGeneratorMetadataImpl.builder();
        builder.pattern(pattern).editable(editable).pagination(pagination);
        Clob source = null;
        try {
            String etag = null;
            // etag_type picks the etag: HASH gives an empty string, QUERY gives the stored
            // etag_query text, and any other value, null included, leaves the etag null.
            String etagType = rs.getString("etag_type");
            if ("HASH".equals(etagType)) {
                etag = "";
            } else if("QUERY".equals(etagType)) {
                etag = rs.getString("etag_query");
            }
            builder.etag(etag);
            builder.sourceType(rs.getString("source_type"));
            // origins_allowed is stored as one comma-delimited string and is split into a list
            // here.
            builder.allowedOrigins(Text.commaDelimited(rs.getString("origins_allowed")));
            // The parameters cursor is read fully and closed before the source CLOB is fetched
            // from the outer row.
            try (ResultSet params = (ResultSet) rs.getObject("parameters")) {
                while (params.next()) {
                    addParameter(builder, params);
                }
            }
            // The whole CLOB is copied into memory as the handler content; the finally block
            // closes it whether or not the copy fails.
            source = rs.getClob("source");
            Reader r = source.getCharacterStream();
            StringBuilder text = new StringBuilder();
            StreamCopy.drain(r, text);
            builder.content(text.toString());
        } finally {
            Closeables.close(source);
        }
        return builder.build();
    }

    /**
     * Adds one parameter, trying the built-in kinds first through Kind.databaseType. When that
     * rejects the type name, it asks JDBCDataTypeFactory on the same connection and uses the
     * result only if it is non-null and supported. If that lookup fails or gives an unsupported
     * type, the original IllegalArgumentException is rethrown.
     */
    private void addParameter(ResourceGeneratorMetadata.Builder builder, ResultSet params) throws SQLException {
        String name = params.getString("bind_variable_name");
        String aliasing = params.getString("name");
        // source_type and access_method are parsed into enum-like values by Kind.value and
        // ParameterAccess.value.
        ResourceGeneratorParameter.Kind kind = ResourceGeneratorParameter.Kind.value(params.getString("source_type"));
        ParameterAccess access = ParameterAccess.value(params.getString("access_method"));
        String paramType = params.getString("param_type");
        try {
            builder.add(ResourceGeneratorParameterImpl.builder().name(name).aliasing(aliasing).kind(kind).access(access).type(ResourceGeneratorParameter.Kind.databaseType(paramType)).build());
        } catch (IllegalArgumentException e) {
            try {
                DataType dataType = JDBCDataTypeFactory.getInstance().getDataType(conn, paramType);
                if (dataType != null && dataType.isSupported()) {
                    builder.add(ResourceGeneratorParameterImpl.builder().name(name).aliasing(aliasing).kind(kind).access(access).type(dataType).build());
                } else {
                    throw e;
                }
            } catch (Exception ex) {
                throw e;
            }
        }
    }

}
