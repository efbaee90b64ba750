/*
 * Serves a JSON query that returns a single row under "json/query;type=single". It runs the bound
 * query and hands the open result set to LegacyQueryOneRowResource, which writes the response.
 * This class only manages the statement and result-set lifetime and converts SQL errors.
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
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorDescription;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.LegacyQueryOneRowResource;

/**
 * JSON Single Row Query Resource Generator
 */
@Provides
@Named("json/query;type=single")
@ResourceGeneratorDescription(
        label = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_QUERY_SINGLE_LABEL"),
        description = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_QUERY_SINGLE_DESCRIPTION"),
        example = "select * from emp where empno = :id"
)
public class JSONQueryOneRowResourceGenerator implements ResourceGenerator {
    
    /**
     * Construct JSON Single Row Query Resource Generator
     * 
     * @param jdbc JDBC Resources
     * @param generator Single row resource generator
     */
    @Inject
    JSONQueryOneRowResourceGenerator(final JDBCResources jdbc, final LegacyQueryOneRowResource generator) {
        this.jdbc = jdbc;
        this.generator = generator;
    }

    @Override
    public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try (BindableQuery stmt = jdbc.query(metadata, request); ResultSet rs = stmt.executeQuery()) {
            // Generation runs inside the try block because the result set must still be open while
            // the generator reads it; it is closed once the generator returns.
            generator.generate(request, response, rs);
        } catch (SQLException e) {
            // SQLExceptions from binding, execution or generation are turned into the exception
            // thrown by ResourceGeneratorErrors.
            throw ResourceGeneratorErrors.getInstance().handle(e);
        }
    }
    
    /**
     * Chooses the response format; this class never inspects the rows itself.
     */
    private final LegacyQueryOneRowResource generator;
    private final JDBCResources jdbc;
}
