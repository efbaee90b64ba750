/*
 * Provides the shared service path for JSON generators whose output is either a collection or a
 * single item, chosen by the resourceType a subclass passes in. XML handler content is first
 * turned into metadata from the script. The query is then bound and executed, and the result set
 * goes to a collection or item resource built from that metadata. JDBCResourceGeneratorMetadata
 * adds metadata, ignored-field and key-field settings to either builder. Subclasses may override
 * collectionResource or itemResource to change how the output is built.
 */
package oracle.dbtools.rest.resource.generator.json;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.rest.resource.ResourceType;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.XMLResourceUtility;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResource;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCItemResource;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.modules.ResourceHandlerContent;
import oracle.dbtools.rest.script.SQLDependencies;

/**
 * Base class for a JSON portion of the REST handler
 */
public abstract class JSONResourceGeneratorBase implements ResourceGenerator {
    
    /**
     * @param jdbc JDBC Resources
     * @param resources JDBC Collection Resources
     * @param pagination Pagination
     * @param resourceType Resource Type
     * @param sqlDeps SQL Dependencies
     */
    protected JSONResourceGeneratorBase(
        final JDBCResources jdbc,
        final JDBCCollectionResources resources,
        final Pagination pagination,
        final ResourceType resourceType, final SQLDependencies sqlDeps) {
        this.jdbc = jdbc;
        this.resources = resources;
        this.pagination = pagination;
        this.resourceType = resourceType;
        this.sqlDeps = sqlDeps;
    }

    @Override
    public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        // Kept in a local variable so that, after any XML conversion, the derived metadata drives
        // the query, the pagination and the builders alike.
        ResourceGeneratorMetadata specificMetadata = metadata;
        
        //XML content is turned into metadata from the script
        if (specificMetadata.content().contentKind() == (ResourceHandlerContent.ContentKind.XML)) {
         // sqlDeps and the request are passed so the script can be turned into metadata before
         // anything is bound.
         specificMetadata = XMLResourceUtility.createMetadataFromScriptXML(specificMetadata, sqlDeps, request);
        } 

        try (BindableQuery stmt = jdbc.query(specificMetadata, request)) {
            // If resourceType matches neither case, no query runs and no response body is written;
            // the statement is still closed.
            switch(resourceType) {
            case COLLECTION:
                // Pagination starts before the query executes, unlike JSONQueryResourceGenerator,
                // so a failure here means no query is run.
                final PaginationState state = pagination.startPagination(request, specificMetadata.pagination());
                try (ResultSet rs = stmt.executeQuery()) {
                    collectionResource(specificMetadata).generate(request, response, rs, state);
                }
                break;
            case ITEM:
                try (ResultSet rs = stmt.executeQuery()) {
                    itemResource(specificMetadata).generate(request, response, rs);
                }
                break;
            }
        } catch (SQLException e) {
            // Any SQLException from binding, execution or generation in either branch is converted
            // here.
            throw ResourceGeneratorErrors.getInstance().handle(e);
        }
    }
        
    /**
     * Construct a collection resource using the given metadata.
     * 
     * @param metadata Metadata
     * 
     * @return Collection Resource
     */
    protected JDBCCollectionResource collectionResource(final ResourceGeneratorMetadata metadata) {
        // A fresh builder is made on each call, and the page size comes from the metadata's
        // pagination limit.
        JDBCCollectionResource.Builder collection = resources.collection();
        collection
            .editable(metadata.editable())
            .pageSize(metadata.pagination().limit())
            .describedBy(metadata.describedBy())
            .resourceBundle(metadata.resourceBundle());
        // Other metadata types leave metadata, ignored-field and key-field settings at the
        // builder's defaults.
        if (metadata instanceof JDBCResourceGeneratorMetadata) {
            JDBCResourceGeneratorMetadata jdbcMetadata = (JDBCResourceGeneratorMetadata) metadata;
            collection.hasMetadata(jdbcMetadata.hasMetadata());
            collection.ignoreFields(jdbcMetadata.ignoredFields());
            collection.includeKeyFields(jdbcMetadata.includeKeyFields());
            collection.keyFields(jdbcMetadata.keyFields());
        }
        return collection.build();
    }

    /**
     * Construct an item resource using the given metadata.
     * 
     * @param metadata Metadata
     * 
     * @return Item Resource
     */
    protected JDBCItemResource itemResource(final ResourceGeneratorMetadata metadata) {
        // Unlike collections, items get no page size or describedBy, only the editable flag and
        // the resource bundle.
        JDBCItemResource.Builder item = resources.item();
        item.editable(metadata.editable());
        item.resourceBundle(metadata.resourceBundle());
        if (metadata instanceof JDBCResourceGeneratorMetadata) {
            JDBCResourceGeneratorMetadata jdbcMetadata = (JDBCResourceGeneratorMetadata) metadata;
            item.hasMetadata(jdbcMetadata.hasMetadata());
            item.ignoreFields(jdbcMetadata.ignoredFields());
            item.includeKeyFields(jdbcMetadata.includeKeyFields());
            item.keyFields(jdbcMetadata.keyFields());
        }
        return item.build();
    }
    
    private final JDBCResources jdbc;
    private final Pagination pagination;
    private final JDBCCollectionResources resources;
    /**
     * Fixed per subclass at construction; it selects the branch in service.
     */
    private final ResourceType resourceType;
    /**
     * Used only to convert XML content into metadata.
     */
    private final SQLDependencies sqlDeps;
}
