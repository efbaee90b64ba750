package oracle.analysis.oav;

/**
 * A classification of an analytic view object, such as its CAPTION or DESCRIPTION, with its value
 * and language (null for any).
 */
public class OavApexClassification {

  private String name;
  private String value;
  private String language;

  /**
   * Leaves every field null until set.
   */
  public OavApexClassification() {
  }

  /**
   * Leaves language null, which this class reads as any language.
   */
  public OavApexClassification(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }
}
