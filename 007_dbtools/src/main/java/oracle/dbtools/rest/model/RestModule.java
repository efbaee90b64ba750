package oracle.dbtools.rest.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A REST module: its name, base path (URI prefix), templates and settings.
 */
public class RestModule {

    private String name;
    private String uriPrefix;
    private List<RestTemplate> templates = new ArrayList<>();
    private boolean published;
    private Long paginationSize;
    private String comments;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getURIPrefix() {
        return uriPrefix;
    }

    public void setURIPrefix(String uriPrefix) {
        this.uriPrefix = uriPrefix;
    }

    public List<RestTemplate> getTemplates() {
        return templates;
    }

    public void setTemplates(List<RestTemplate> templates) {
        this.templates = templates;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public Long getPaginationSize() {
        return paginationSize;
    }

    public void setPaginationSize(Long paginationSize) {
        this.paginationSize = paginationSize;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
