/*
 * Stand-in for a value of the program's JSON reader: a member's name (as written, quotes kept; null
 * for array elements and the top value) and either the text of a plain value (strings keep their
 * quotes and escapes) or the members of an object or elements of an array.
 */
package oracle.dbtools.parser.json;

import java.util.List;

public class NamedValue {
    public String name;
    public String atomic;
    public List<NamedValue> composite;
    /** Whether the composite value is an array (else an object). */
    public boolean array;

    /** The value as text: a plain value as written, an object as {name=value,...}, an array as [value,...]. */
    public String valueString() {
        if (composite == null) {
            return atomic;
        }
        StringBuilder ret = new StringBuilder(array ? "[" : "{");
        for (NamedValue el : composite) {
            if (ret.length() > 1) {
                ret.append(',');
            }
            if (!array) {
                ret.append(el.name).append('=');
            }
            ret.append(el.valueString());
        }
        return ret.append(array ? ']' : '}').toString();
    }

    /** The member of this object with the given name (unquoted), or null. */
    public NamedValue get(String member) {
        if (composite != null) {
            for (NamedValue el : composite) {
                if (("\"" + member + "\"").equals(el.name)) {
                    return el;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return (name == null ? "" : name + ":") + valueString();
    }
}
