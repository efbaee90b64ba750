/*
 * Holds a REST module's settings as plain properties, each with a getter and a setter, and keeps
 * its templates in a list.
 */
package oracle.dbtools.rest.model;

import java.util.ArrayList;
import java.util.List;

/** A REST module: name, base path, whether it is published, page size, comments and templates. */
public class RestModule {
    private String name;
    private String uriPrefix;
    private boolean published;
    /**
     * Boxed, so it stays null until a size is set.
     */
    private Long paginationSize;
    private String comments;
    /**
     * Starts as an empty list; getTemplates returns this list itself and setTemplates stores the
     * given list, so changes through either are seen by the module.
     */
    private List<RestTemplate> templates = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getURIPrefix() { return uriPrefix; }
    public void setURIPrefix(String prefix) { uriPrefix = prefix; }
    public boolean isPublished() { return published; }
    public void setPublished(boolean published) { this.published = published; }
    public Long getPaginationSize() { return paginationSize; }
    public void setPaginationSize(Long size) { paginationSize = size; }
    public String getComments() { return comments; }
    public void setComments(String comments) { this.comments = comments; }
    public List<RestTemplate> getTemplates() { return templates; }
    public void setTemplates(List<RestTemplate> templates) { this.templates = templates; }
}
