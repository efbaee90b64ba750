/*
 * Plain holder for a hierarchy's name, type, owner, source, classifications and levels details.
 * Every accessor stores or returns the reference exactly as given, with no copying and no
 * defaults. So a list passed to a setter stays shared with the caller.
 */
package oracle.analysis.oav;

import java.util.List;

public class OavApexHierarchy {
  private List<OavApexClassification> classifications;
  
  private String hierName;
  
  private String hierType;
  
  private String owner;
  
  private String source;

  private OavApexLevelsDetails levelsDetails;


  public List<OavApexClassification> getClassifications() {
    return classifications;
  }

  public void setClassifications(List<OavApexClassification> classifications) {
    this.classifications = classifications;
  }

  public String getHierName() {
    return hierName;
  }

  public void setHierName(String hierName) {
    this.hierName = hierName;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public OavApexLevelsDetails getLevelsDetails() {
    return levelsDetails;
  }

  public void setLevelsDetails(OavApexLevelsDetails hierarchiesDetails) {
    this.levelsDetails = hierarchiesDetails;
  }

  public String getHierType() {
    return hierType;
  }

  public void setHierType(String hierType) {
    this.hierType = hierType;
  }  
}
