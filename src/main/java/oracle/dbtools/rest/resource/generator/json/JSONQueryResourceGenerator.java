/*
 * Serves a multi-row JSON query under "json/query" and declares page-offset pagination. It binds
 * and executes the query, then starts pagination state from the request and the metadata's
 * pagination settings. The result set and that state go to LegacyQueryResource, which writes the
 * response. Statement and result set are closed after generation, and SQL errors are converted by
 * ResourceGeneratorErrors.
 */
package oracle.dbtools.rest.resource.generator.json;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorDescription;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorPagination;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.LegacyQueryResource;

/**
 * JSON Query Resource Generator
 */
@Provides
@Named("json/query")
@ResourceGeneratorDescription(
        label = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_QUERY_LABEL"),
        description = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_QUERY_DESCRIPTION"),
        example = "select * from emp"
)
@ResourceGeneratorPagination(PaginationStrategy.PAGE_OFFSET)
public class JSONQueryResourceGenerator implements ResourceGenerator {
    
    /**
     * Construct JSON Query Resource Generator
     * 
     * @param jdbc JDBC Resources
     * @param generator Query resource generator
     * @param pagination Pagination
     */
    @Inject
    JSONQueryResourceGenerator(final JDBCResources jdbc, final LegacyQueryResource generator, final Pagination pagination) {
            this.jdbc = jdbc;
            this.generator = generator;
            this.pagination = pagination;
    }

    @Override
    public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try (BindableQuery stmt = jdbc.query(metadata, request); ResultSet rs = stmt.executeQuery()) {
            // The state is created after the query has already run and is only handed to the
            // generator, so page selection is applied there and not in this method.
            final PaginationState state = pagination.startPagination(request, metadata.pagination());
            // Must run while rs is still open, inside the try-with-resources block.
            generator.generate(request, response, rs,  state);
        } catch (SQLException e) {
            // Catches SQLExceptions from query binding, pagination start-up and generation alike.
            throw ResourceGeneratorErrors.getInstance().handle(e);
        }
    }

    private final LegacyQueryResource generator;

    private final JDBCResources jdbc;
    /**
     * Turns the request and the metadata's pagination settings into the state used for each page.
     */
    private final Pagination pagination;
}
