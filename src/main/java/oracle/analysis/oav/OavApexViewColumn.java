/*
 * Pairs a source column name with its list of expansions, stored and returned as given.
 */
package oracle.analysis.oav;

import java.util.List;

public class OavApexViewColumn {
  
  private String sourceColumn; 
  
  private List<OavApexViewExpansion> expansion;

  public String getSourceColumn() {
    return sourceColumn;
  }

  public void setSourceColumn(String source) {
    this.sourceColumn = source;
  }

  public List<OavApexViewExpansion> getExpansion() {
    return expansion;
  }

  public void setExpansion(List<OavApexViewExpansion> expansion) {
    this.expansion = expansion;
  }  
}
