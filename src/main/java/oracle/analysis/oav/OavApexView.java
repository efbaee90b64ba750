/*
 * Holder for a view's owner, name and column list, kept as references exactly as set.
 */
package oracle.analysis.oav;

import java.util.List;

public class OavApexView {
  private String viewOwner;
  
  private String viewName;
  
  private List<OavApexViewColumn> columns;
  

  public String getViewOwner() {
    return viewOwner;
  }

  public void setViewOwner(String owner) {
    this.viewOwner = owner;
  }

  public String getViewName() {
    return viewName;
  }

  public void setViewName(String name) {
    this.viewName = name;
  }

  public List<OavApexViewColumn> getColumns() {
    return columns;
  }

  public void setColumns(List<OavApexViewColumn> columns) {
    this.columns = columns;
  }
}
