/*
 * Holds one view name, fixed at construction by same-package code only.
 */
package oracle.analytics.tableau.connector.model;

public class AnalyticView {

  private final String viewName;

  AnalyticView(final String viewName) {
    this.viewName = viewName;
  }

  public String getViewName() {
    return viewName;
  }
}
