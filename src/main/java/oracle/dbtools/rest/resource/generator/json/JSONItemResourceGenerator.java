/*
 * Serves the json/item source type; it has no ResourceGeneratorPagination, so ResourceGenerators
 * reports it as not paged. Tabular metadata of a table or view becomes, through
 * ObjectStatements.selectItem, a query of its columns filtered by key. Other metadata passes
 * unchanged to the base class, which is set up for a single item.
 */
package oracle.dbtools.rest.resource.generator.json;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.rest.resource.ResourceType;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorDescription;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.object.ObjectStatements;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;
import oracle.dbtools.rest.script.SQLDependencies;

/**
 * A JSON item: the first row of a query, or the row of the table or view that the source names
 * whose key columns the binds of their names (the template's parameters) give; no row is a missing
 * item.
 */
@Provides
@Named("json/item")
@ResourceGeneratorDescription(
        label = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_ITEM_LABEL"),
        description = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_ITEM_DESCRIPTION"),
        example = "select * from emp where empno = :id"
)
public class JSONItemResourceGenerator extends JSONResourceGeneratorBase {

    @Inject
    JSONItemResourceGenerator(final JDBCResources jdbc, final JDBCCollectionResources resources,
            final Pagination pagination, final SQLDependencies sqlDeps, final ObjectStatements stmts) {
        // ResourceType.ITEM marks this resource as giving one item.
        super(jdbc, resources, pagination, ResourceType.ITEM, sqlDeps);
        this.stmts = stmts;
    }

    @Override
    public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // For example, object EMP with columns EMPNO and ENAME and key field EMPNO gives select
        // "EMPNO", "ENAME" from "EMP" where "EMPNO" = :empno; with no key field every column is
        // compared to its lower-case bind.
        super.service(metadata instanceof JDBCTabularGeneratorMetadata
                ? stmts.selectItem((JDBCTabularGeneratorMetadata) metadata) : metadata, request, response);
    }

    private final ObjectStatements stmts;
}
