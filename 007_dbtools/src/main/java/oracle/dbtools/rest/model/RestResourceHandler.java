package oracle.dbtools.rest.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The handler of one HTTP method of a template: its source type and SQL, the media types it
 * accepts and its parameters.
 */
public class RestResourceHandler {

    /** The HTTP methods a handler serves, in the order handlers are listed. */
    public enum HTTP_METHOD_TYPE {
        GET("GET"), POST("POST"), PUT("PUT"), DELETE("DELETE");

        private final String type;

        HTTP_METHOD_TYPE(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    private HTTP_METHOD_TYPE methodType;
    private String sourceType;
    private String sql;
    private Long paginationSize;
    private List<String> mimeTypes;
    private List<RestHandlerParameter> parameters = new ArrayList<>();
    private String comments;

    public HTTP_METHOD_TYPE getMethodType() {
        return methodType;
    }

    public void setMethodType(HTTP_METHOD_TYPE methodType) {
        this.methodType = methodType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSQL() {
        return sql;
    }

    public void setSQL(String sql) {
        this.sql = sql;
    }

    public Long getPaginationSize() {
        return paginationSize;
    }

    public void setPaginationSize(Long paginationSize) {
        this.paginationSize = paginationSize;
    }

    public List<String> getMimeTypes() {
        return mimeTypes;
    }

    public void setMimeTypes(List<String> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    public List<RestHandlerParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<RestHandlerParameter> parameters) {
        this.parameters = parameters;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
