/*
 * Stand-in for the program's reader of the variables of a JavaScript text: the names declared with
 * var, let or const, and the Java class of those set to "new a.b.C(...)", "Java.type('a.b.C')" or
 * "new T(...)" where T holds such a type.
 */
package oracle.dbtools.parser.js;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Token;

public class Variables {
    private final Map<String, String> types = new LinkedHashMap<>();
    private final Map<String, String> javaTypes = new LinkedHashMap<>();

    public void eval(Parsed target) {
        List<LexerToken> src = target.getSrc();
        for (int i = 0; i + 1 < src.size(); i++) {
            String kw = src.get(i).content;
            if (!("var".equals(kw) || "let".equals(kw) || "const".equals(kw)) || src.get(i + 1).type != Token.IDENTIFIER) {
                continue;
            }
            String name = src.get(i + 1).content;
            types.put(name, null);
            int j = i + 2;
            if (j >= src.size() || !"=".equals(src.get(j).content)) {
                continue;
            }
            j++;
            if (j + 4 < src.size() && "Java".equals(src.get(j).content) && "type".equals(src.get(j + 2).content)
                    && src.get(j + 4).type == Token.QUOTED_STRING) {
                String lit = src.get(j + 4).content;
                javaTypes.put(name, lit.substring(1, lit.length() - 1));
            } else if (j < src.size() && "new".equals(src.get(j).content)) {
                StringBuilder cls = new StringBuilder();
                for (int k = j + 1; k < src.size() && !"(".equals(src.get(k).content); k++) {
                    cls.append(src.get(k).content);
                }
                String c = cls.toString();
                types.put(name, javaTypes.containsKey(c) ? javaTypes.get(c) : c);
            }
        }
    }

    /** The declared names starting with the prefix. */
    public List<String> variablesStartingWith(String prefix) {
        List<String> ret = new LinkedList<>();
        for (String v : types.keySet()) {
            if (v.startsWith(prefix)) {
                ret.add(v);
            }
        }
        for (String v : javaTypes.keySet()) {
            if (v.startsWith(prefix) && !ret.contains(v)) {
                ret.add(v);
            }
        }
        return ret;
    }

    /** The Java class name of the variable's value, or null. */
    public String getType(String var) {
        return types.get(var);
    }
}
