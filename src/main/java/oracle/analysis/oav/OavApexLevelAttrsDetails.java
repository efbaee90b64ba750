/*
 * Wraps the list of attributes belonging to a hierarchy level.
 */
package oracle.analysis.oav;

import java.util.ArrayList;
import java.util.List;

public class OavApexLevelAttrsDetails {
  
  private List<OavApexHierLevelAttribute> hierLevelAttributes;

  public OavApexLevelAttrsDetails() {
  }

  /**
   * Requires src's list to be non-null, since its size is read first. Each attribute is copied
   * through its own copy constructor, so the copy shares no attribute objects.
   */
  public OavApexLevelAttrsDetails(OavApexLevelAttrsDetails src) {
    hierLevelAttributes = new ArrayList<>(src.hierLevelAttributes.size());
    for (OavApexHierLevelAttribute hierLevelAttribute : src.hierLevelAttributes) {
      hierLevelAttributes.add(new OavApexHierLevelAttribute(hierLevelAttribute));
    }
  }

  public List<OavApexHierLevelAttribute> getHierLevelAttributes() {
    return hierLevelAttributes;
  }

  public void setHierLevelAttributes(List<OavApexHierLevelAttribute> hierLevelAttributes) {
    this.hierLevelAttributes = hierLevelAttributes;
  }
}
