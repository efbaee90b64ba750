package oracle.analysis.oav;

/**
 * A column that a view column expands to: its name and the expression that computes it.
 */
public class OavApexViewExpansion {

  private String name;
  private String expression;

  /**
   * Both fields stay null until set, since no constructor takes them.
   */
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getExpression() {
    return expression;
  }

  public void setExpression(String expression) {
    this.expression = expression;
  }
}
