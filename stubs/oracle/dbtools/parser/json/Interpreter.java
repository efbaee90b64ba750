/*
 * Stand-in for the program's JSON reader: reads a JSON text into NamedValue trees.
 */
package oracle.dbtools.parser.json;

import java.util.ArrayList;

public class Interpreter {
    private String text;
    private int pos;

    public NamedValue eval(String json) {
        text = json;
        pos = 0;
        NamedValue ret = value(null);
        skip();
        if (pos < text.length()) {
            throw new IllegalArgumentException("Unexpected " + text.charAt(pos) + " at " + pos);
        }
        return ret;
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private NamedValue value(String name) {
        skip();
        if (pos >= text.length()) {
            throw new IllegalArgumentException("Unexpected end of JSON");
        }
        NamedValue ret = new NamedValue();
        ret.name = name;
        char c = text.charAt(pos);
        if (c == '{' || c == '[') {
            ret.array = c == '[';
            ret.composite = new ArrayList<>();
            pos++;
            skip();
            char close = ret.array ? ']' : '}';
            while (pos < text.length() && text.charAt(pos) != close) {
                String member = null;
                if (!ret.array) {
                    member = string();
                    skip();
                    expect(':');
                }
                ret.composite.add(value(member));
                skip();
                if (pos < text.length() && text.charAt(pos) == ',') {
                    pos++;
                    skip();
                }
            }
            expect(close);
        } else if (c == '"') {
            ret.atomic = string();
        } else {
            int start = pos;
            while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            ret.atomic = text.substring(start, pos);
        }
        return ret;
    }

    /** A string as written, quotes and escapes kept. */
    private String string() {
        int start = pos;
        expect('"');
        while (pos < text.length() && text.charAt(pos) != '"') {
            pos += text.charAt(pos) == '\\' ? 2 : 1;
        }
        expect('"');
        return text.substring(start, pos);
    }

    private void expect(char c) {
        if (pos >= text.length() || text.charAt(pos) != c) {
            throw new IllegalArgumentException("Expected " + c + " at " + pos);
        }
        pos++;
    }
}
