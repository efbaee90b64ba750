/*
 * Holds one hierarchy level: its name and optional type, the columns that supply member name,
 * caption, description and sort order, key and alternate key attributes, a skip flag,
 * classifications and attribute details. The caption, description and sort getters fall back to
 * the member name column when their own column is unset, and the member name column falls back to
 * the level name. So every one of them yields a column name whenever levelName is set. The copy
 * constructor gives the copy its own lists and its own attribute details.
 */
package oracle.analysis.oav;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

public class OavApexHierLevel {
  private List<OavApexClassification> classifications;
  
  private String levelName;
  
  /**
   * Jackson leaves levelType out of the serialized output when it is null.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String levelType;

  private String memberNameColumn;
  
  private String memberCaptionColumn;
  
  private String memberDescriptionColumn;
  
  private boolean skipLevel;
  
  private List<String> levelKeyAttribute; 
  
  private List<String> levelAlternateKeyAttribute;
  
  private String sortColumn;

  private OavApexLevelAttrsDetails levelAttrsDetails;
  

  public OavApexHierLevel() {
  }

  /**
   * The list fields get new ArrayList copies, so adding or removing entries on the copy does not
   * touch the source. Classification elements are still shared between both objects. Null lists
   * stay null. Attribute details are copied through their own copy constructor.
   */
  public OavApexHierLevel(OavApexHierLevel src) {
    this.classifications = (src.classifications == null
        ? null
        : new ArrayList<>(src.classifications)); // TODO OavApexClassification deep copy
    this.levelName = src.levelName;
    this.levelType = src.levelType;
    this.memberNameColumn = src.memberNameColumn;
    this.memberCaptionColumn = src.memberCaptionColumn;
    this.memberDescriptionColumn = src.memberDescriptionColumn;
    this.skipLevel = src.skipLevel;
    this.levelKeyAttribute = (src.levelKeyAttribute == null
        ? null
        : new ArrayList<>(src.levelKeyAttribute));
    this.levelAlternateKeyAttribute = (src.levelAlternateKeyAttribute == null
        ? null
        : new ArrayList<>(src.levelAlternateKeyAttribute));
    this.sortColumn = src.sortColumn;
    this.levelAttrsDetails = (src.levelAttrsDetails == null
        ? null
        : new OavApexLevelAttrsDetails(src.levelAttrsDetails));
  }

 
  public void setLevelType(String levelType) {
    this.levelType = levelType;
  }

 
  public String getLevelType() {
    return levelType;
  }


  public List<OavApexClassification> getClassifications() {
    return classifications;
  }


  public void setClassifications(List<OavApexClassification> classifications) {
    this.classifications = classifications;
  }


  public String getLevelName() {
    return levelName;
  }


  public void setLevelName(String levelName) {
    this.levelName = levelName;
  }
  
  
  /**
   * Falls back to the level name, e.g. level "Month" with no member name column returns "Month".
   */
  public String getMemberNameColumn() {
    if (memberNameColumn == null) return levelName;
    return memberNameColumn;
  }

  public void setMemberNameColumn(String memberNameColumn) {
    this.memberNameColumn = memberNameColumn;
  }

  /**
   * The chain is caption, then member name, then level name. For example, with no caption,
   * memberNameColumn "MONTH_ID" and level "Month", this returns "MONTH_ID".
   */
  public String getMemberCaptionColumn() {
    if (memberCaptionColumn == null) {
      if (memberNameColumn == null) return levelName;
      return memberNameColumn;
    }
    return memberCaptionColumn;
  }

  public void setMemberCaptionColumn(String memberCaptionColumn) {
    this.memberCaptionColumn = memberCaptionColumn;
  }

  /**
   * Uses the same fallback chain as the caption getter, so an unset description column resolves to
   * the caption's default, not to the caption column itself.
   */
  public String getMemberDescriptionColumn() {
    if (memberDescriptionColumn == null) {
      if (memberNameColumn == null) return levelName;
      return memberNameColumn;
    }
    return memberDescriptionColumn;
  }

  public void setMemberDescriptionColumn(String memberDescriptionColumn) {
    this.memberDescriptionColumn = memberDescriptionColumn;
  }

  public List<String> getLevelKeyAttribute() {
    return levelKeyAttribute;
  }

  public void setLevelKeyAttribute(List<String> levelKeyAttribute) {
    this.levelKeyAttribute = levelKeyAttribute;
  }

  /**
   * An unset sort column sorts by the member name column, or by the level name when that is unset
   * too.
   */
  public String getSortColumn() {
    if (sortColumn == null) {
      if (memberNameColumn == null) return levelName;
      else return memberNameColumn;
    }
    return sortColumn;
  }

  public void setSortColumn(String sortColumn) {
    this.sortColumn = sortColumn;
  }

  public OavApexLevelAttrsDetails getLevelAttrsDetails() {
    return levelAttrsDetails;
  }

  public void setLevelAttrsDetails(OavApexLevelAttrsDetails levelAttrsDetails) {
    this.levelAttrsDetails = levelAttrsDetails;
  }  
 
  public List<String> getLevelAlternateKeyAttribute() {
    return levelAlternateKeyAttribute;
  }

  /**
   * Stores the caller's list reference, so later changes to that list show through this level.
   */
  public void setLevelAlternateKeyAttribute(List<String> levelAlternateKeys) {
    this.levelAlternateKeyAttribute = levelAlternateKeys;
  }

  public boolean isSkipLevel() {
    return skipLevel;
  }

  public void setSkipLevel(boolean skipLevel) {
    this.skipLevel = skipLevel;
  } 
}
