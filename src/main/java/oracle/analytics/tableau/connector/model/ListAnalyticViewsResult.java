/*
 * Accumulates analytic views in insertion order, creating each from a name.
 */
package oracle.analytics.tableau.connector.model;

import java.util.ArrayList;
import java.util.List;

public class ListAnalyticViewsResult {

  private final List<AnalyticView> views = new ArrayList<>();

  public void addAnalyticView(final String avName) {
    getViews().add(new AnalyticView(avName));
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<AnalyticView> getViews() {
    return views;
  }
}
