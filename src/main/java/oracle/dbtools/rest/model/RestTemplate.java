/*
 * Holds a URI template's settings and its handlers in a map keyed by HTTP method, so a template
 * has at most one handler per method. Getters and setters expose every property.
 */
package oracle.dbtools.rest.model;

import java.util.TreeMap;

/** A URI template of a REST module: its pattern, priority, entity tag and the handlers by method. */
public class RestTemplate {
    private String uriPattern;
    /**
     * Zero until set.
     */
    private int priority;
    private String entityTag;
    private String entityTagQuery;
    private String comments;
    /**
     * Enum keys sort in declaration order, so handlers iterate as GET, POST, PUT, DELETE.
     */
    private TreeMap<RestResourceHandler.HTTP_METHOD_TYPE, RestResourceHandler> resourceHandlers = new TreeMap<>();

    public String getURIPattern() { return uriPattern; }
    public void setURIPattern(String pattern) { uriPattern = pattern; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    /** @return HASH, QUERY or NONE */
    public String getEntityTag() { return entityTag; }
    public void setEntityTag(String tag) { entityTag = tag; }
    public String getEntityTagQuery() { return entityTagQuery; }
    public void setEntityTagQuery(String query) { entityTagQuery = query; }
    public String getComments() { return comments; }
    public void setComments(String comments) { this.comments = comments; }
    /**
     * Returns the map itself, so putting a handler into it changes the template.
     */
    public TreeMap<RestResourceHandler.HTTP_METHOD_TYPE, RestResourceHandler> getResourceHandlers() { return resourceHandlers; }
    public void setResourceHandlers(TreeMap<RestResourceHandler.HTTP_METHOD_TYPE, RestResourceHandler> handlers) { resourceHandlers = handlers; }
}
