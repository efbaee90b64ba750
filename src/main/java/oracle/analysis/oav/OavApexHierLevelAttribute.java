package oracle.analysis.oav;

import java.util.ArrayList;
import java.util.List;

/**
 * An attribute of a hierarchy level: its name, the column it comes from and its classifications.
 */
public class OavApexHierLevelAttribute {

  private String attributeName;
  private String column;
  private List<OavApexClassification> classifications;

  public OavApexHierLevelAttribute() {
  }

  /**
   * Copy constructor: the classification list gets a fresh container.
   */
  public OavApexHierLevelAttribute(OavApexHierLevelAttribute src) {
    this.attributeName = src.attributeName;
    this.column = src.column;
    // Only the list is new: its classification objects are shared, so changing one through the
    // copy changes it in the source too.
    this.classifications = (src.classifications == null ? null : new ArrayList<>(src.classifications));
  }

  public String getAttributeName() {
    return attributeName;
  }

  public void setAttributeName(String attributeName) {
    this.attributeName = attributeName;
  }

  public String getColumn() {
    return column;
  }

  public void setColumn(String column) {
    this.column = column;
  }

  /**
   * Returns the stored list itself, not a copy; null until set.
   */
  public List<OavApexClassification> getClassifications() {
    return classifications;
  }

  public void setClassifications(List<OavApexClassification> classifications) {
    this.classifications = classifications;
  }
}
