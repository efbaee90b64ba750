/*
 * Holds one completion candidate: the text to insert and a kind from Type, which covers SQL
 * objects, Java elements and snippets. lspCode turns the kind into an LSP CompletionItemKind
 * number, and toJson emits label and kind as a JSON object that CompletionList.toJson joins into
 * an array.
 */
package oracle.dbtools.app;

import oracle.dbtools.lsp.Jsonable;
import oracle.dbtools.parser.json.Util;

public class CompletionItem implements Jsonable {
  public enum Type {
    TABLE, VIEW, COLUMN, USER, KEYWORD, TURLNET, SYNONYM, SEQUENCE, PROCEDURE, FUNCTION, PACKAGE, PACKAGE_BODY, INDEX, OTHER_DB_OBJECT,
    CONDITION,
    ARGUMENT,
    PARTIALLY_RECOGNIZED_SYNTAX,
    JAVA_PACKAGE, JAVA_CLASS, JAVA_METHOD, JAVA_VARIABLE, SNIPPET,
  };
  public String entry;
  public Type type;

  public CompletionItem(String entry, Type type) {
    this.entry = entry;
    this.type = type;
  }

  public String toString() {
    return entry + " " + type;
  }

  /**
   * Two items are equal when their entry strings match and their types are both null or equal;
   * JSCompleter relies on this through ret.contains to skip a method name already offered.
   */
  public boolean equals(Object obj) {
    CompletionItem cmp = (CompletionItem) obj;
    if (!(cmp.entry.equals(this.entry)))
      return false;

    if ((cmp.type == null) && (type != null))
      return false;

    if ((cmp.type != null) && (type == null))
      return false;

    if ((cmp.type != null) && (!cmp.type.equals(type)))
      return false;

    return true;
  }

  // LSP CompletionItemKind codes
  public int lspCode() {
    // Several kinds share a code: TABLE, VIEW, INDEX, OTHER_DB_OBJECT and JAVA_VARIABLE all give
    // 6, PROCEDURE, FUNCTION and JAVA_CLASS give 3, and CONDITION and SNIPPET give 15.
    switch (type) {
      case TABLE:
        return 6;
      case VIEW:
        return 6;
      case COLUMN:
        return 5;
      case USER:
        return 1;
      case KEYWORD:
        return 14;
      case SYNONYM:
        return 1;
      case PROCEDURE:
        return 3;
      case FUNCTION:
        return 3;
      case PACKAGE:
        return 9;
      case PACKAGE_BODY:
        return 9;
      case INDEX:
        return 6;
      case OTHER_DB_OBJECT:
        return 6;
      case CONDITION:
        return 15;
      case JAVA_PACKAGE:
        return 19;
      case JAVA_CLASS:
        return 3;
      case JAVA_METHOD:
        return 2;
      case JAVA_VARIABLE:
        return 6;
      case SNIPPET:
        return 15;
      // TURLNET, SEQUENCE, ARGUMENT and PARTIALLY_RECOGNIZED_SYNTAX have no case and land here
      // with 1, the same code as USER and SYNONYM.
      default:
        return 1;
    }
  }

  @Override
  public String toJson() {
    // The entry is passed through Util.sugarcoatText before it is quoted; a TABLE item yields an
    // object of the form {"label":"...","kind":6} with no spaces.
    return "{"+
            "\"label\":\"" + Util.sugarcoatText(entry) +"\","+
            "\"kind\":" + lspCode()+
           "}";
  }
}
