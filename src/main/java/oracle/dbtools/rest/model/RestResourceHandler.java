package oracle.dbtools.rest.model;

import java.util.ArrayList;
import java.util.List;

/** A handler of a URI template: its HTTP method, source type and source, media types, parameters. */
public class RestResourceHandler {

    /** The HTTP methods a handler answers. */
    public enum HTTP_METHOD_TYPE {
        /**
         * This declaration order is the order of RestTemplate's handler map: GET, POST, PUT,
         * DELETE.
         */
        GET, POST, PUT, DELETE;

        public String getType() {
            return name();
        }
    }

    /**
     * Also the key of this handler in RestTemplate's handler map.
     */
    private HTTP_METHOD_TYPE methodType;
    private String sourceType;
    private String sql;
    private Long paginationSize;
    /**
     * Null until set, unlike the parameter list, which starts empty.
     */
    private List<String> mimeTypes;
    private String comments;
    private List<RestHandlerParameter> parameters = new ArrayList<>();

    public HTTP_METHOD_TYPE getMethodType() { return methodType; }
    public void setMethodType(HTTP_METHOD_TYPE type) { methodType = type; }
    /** @return the source type (json/collection, plsql/block, ...), or null for the method's default */
    public String getSourceType() { return sourceType; }
    public void setSourceType(String type) { sourceType = type; }
    public String getSQL() { return sql; }
    public void setSQL(String sql) { this.sql = sql; }
    public Long getPaginationSize() { return paginationSize; }
    public void setPaginationSize(Long size) { paginationSize = size; }
    public List<String> getMimeTypes() { return mimeTypes; }
    public void setMimeTypes(List<String> types) { mimeTypes = types; }
    public String getComments() { return comments; }
    public void setComments(String comments) { this.comments = comments; }
    public List<RestHandlerParameter> getParameters() { return parameters; }
    /**
     * Keeps the given list itself rather than copying its entries.
     */
    public void setParameters(List<RestHandlerParameter> parameters) { this.parameters = parameters; }
}
