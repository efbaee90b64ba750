package oracle.dbtools.rest.model;

import java.util.TreeMap;

/**
 * A URI template of a module with its handlers, one for each HTTP method.
 */
public class RestTemplate {

    private String uriPattern;
    private int priority;
    private TreeMap<RestResourceHandler.HTTP_METHOD_TYPE, RestResourceHandler> handlers = new TreeMap<>();
    private String entityTag;
    private String entityTagQuery;
    private String comments;

    public String getURIPattern() {
        return uriPattern;
    }

    public void setURIPattern(String uriPattern) {
        this.uriPattern = uriPattern;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public TreeMap<RestResourceHandler.HTTP_METHOD_TYPE, RestResourceHandler> getResourceHandlers() {
        return handlers;
    }

    public void setResourceHandlers(TreeMap<RestResourceHandler.HTTP_METHOD_TYPE, RestResourceHandler> handlers) {
        this.handlers = handlers;
    }

    public String getEntityTag() {
        return entityTag;
    }

    public void setEntityTag(String entityTag) {
        this.entityTag = entityTag;
    }

    public String getEntityTagQuery() {
        return entityTagQuery;
    }

    public void setEntityTagQuery(String entityTagQuery) {
        this.entityTagQuery = entityTagQuery;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
