/*
 * Holds one URI template of a module for OpenAPI generation, with its attributes and its list of
 * handlers. deepCopy gives an independent copy whose handler list and handler objects are separate
 * from the original.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.rest.metadata.catalog.swagger.model.Handler;

/**
 * <h1>Template for the Open API metadata</h1>
 *
 */
public class Template {
  public Integer id;
  public String uriTemplate;
  public Integer priority;
  public String etagType;
  public String etagQuery;
  public String comments;
  public boolean isProtected = false;
  /**
   * Package-private and starts as an empty list, so a new Template never has a null handler list.
   */
  List<Handler> handlers = new ArrayList<>();

  /**
   * Returns a list of handlers
   *
   * @return the list of handlers
   */
  public List<Handler> getHandlers() {
    // Returns the live list, not a copy, so additions made by callers change this template.
    return handlers;
  }

  /**
   * Scalar fields are copied as references, which shares only immutable Integer and String values.
   * Each handler is copied through Handler.deepCopy, so editing the copy's handlers leaves the
   * original untouched.
   */
  public Template deepCopy() {

    Template newTemplate = new Template();
    newTemplate.comments = this.comments;
    newTemplate.etagQuery = this.etagQuery;
    newTemplate.etagType = this.etagType;
    newTemplate.id = this.id;
    newTemplate.priority = this.priority;
    newTemplate.uriTemplate = this.uriTemplate;
    newTemplate.isProtected = this.isProtected;

    // If handlers has been set to null or is empty, the copy keeps its own new empty list.
    if (handlers != null && handlers.size() > 0) {
      for (Handler h : handlers) {
        Handler newHandler = h.deepCopy();
        newTemplate.handlers.add(newHandler);
      }
    }
    return newTemplate;
  }
}
