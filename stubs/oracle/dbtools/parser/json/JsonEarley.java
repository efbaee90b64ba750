/*
 * Stand-in for the program's JSON grammar: the base stand-in parser; a JSON text's syntax is
 * checked as the stand-in checks any text (balanced brackets, closed strings).
 */
package oracle.dbtools.parser.json;

import oracle.dbtools.parser.Earley;

public class JsonEarley extends Earley {
    private static JsonEarley instance;

    public static synchronized JsonEarley jsonParser() throws java.io.IOException {
        if (instance == null) {
            instance = new JsonEarley();
        }
        return instance;
    }
}
