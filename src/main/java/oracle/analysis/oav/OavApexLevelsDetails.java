package oracle.analysis.oav;

import java.util.List;

/**
 * The levels of a hierarchy, from the top down.
 */
public class OavApexLevelsDetails {

  private List<OavApexHierLevel> hierLevels;

  /**
   * Returns the stored list as is; null until set.
   */
  public List<OavApexHierLevel> getHierLevels() {
    return hierLevels;
  }

  public void setHierLevels(List<OavApexHierLevel> hierLevels) {
    this.hierLevels = hierLevels;
  }
}
