/*
 * Renders a JDBC result set as one JSON text: a `results` array holding a single object whose
 * `columns` object maps each column name to its database type name, and whose `items` array holds
 * one object per row. `render` reads the metadata once, then walks the rows, calling `jsCallback`
 * on each. When `isSilent` is set, it builds no row text and returns a fixed placeholder instead.
 * `jsonEscape` escapes every value that gets quoted.
 */
package oracle.dbtools.lsp;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import oracle.dbtools.raptor.utils.DataTypesUtil;

class JsonRenderer extends GridRenderer {

    public JsonRenderer(BackgroundParser parser, OutputStream send) {
        super(parser, send);
    }

    @Override
    public String render(ResultSet rs, Connection conn) throws Exception {
        ResultSetMetaData rsmd = rs.getMetaData();
        StringBuilder ret = new StringBuilder("{\"results\":[{\"columns\":[{");
        int cols = rsmd.getColumnCount();
        for (int i = 1; i <= cols; i++) {
            if (1 < i)
                ret.append(",");
            ret.append("\"" + rsmd.getColumnName(i) + "\":");
            ret.append("\"" + rsmd.getColumnTypeName(i) + "\"");
        }
        ret.append("}],\"items\":\n[\n");
        int line = 0;

        // `rs.next()` runs before the counter test, so `line` is 1 on the first row and at most
        // 10000 rows are rendered. A 10001st row is still fetched, but the loop then stops.
        while (rs.next() && (line++) < 10000) {
            // The callback runs for every row, even in silent mode, and always before the row's
            // text is appended.
            jsCallback(rs, conn, line);
            if (isSilent)
                continue;

            // The comma goes before every row but the first, so the array has no trailing comma.
            if (1 < line)
                ret.append(",");
            ret.append("{");
            for (int i = 1; i <= cols; i++) {
                if (1 < i)
                    ret.append(",");
                Object o1 = rs.getObject(i);
                String s = DataTypesUtil.stringValueChecked(o1, conn);
                ret.append("\"" + rsmd.getColumnName(i) + "\":");
                char qt = (o1 == null || o1 instanceof Number || o1 instanceof Boolean) ? ' ' : '"';
                // Nulls, numbers and booleans are appended bare, padded with a space on each side;
                // all other values, and all VARCHAR2, CHAR and DATE values, are quoted and escaped.
                if ("VARCHAR2".equals(rsmd.getColumnTypeName(i))) {
                    qt = '"';
                }
                if ("CHAR".equals(rsmd.getColumnTypeName(i))) {
                    qt = '"';
                }
                if ("DATE".equals(rsmd.getColumnTypeName(i))) {
                    qt = '"';
                }
                // For example, a NUMBER 42 is appended as ` 42 `, while a VARCHAR2 value `a"b` is
                // appended as `"a\"b"`.
                ret.append(qt + (qt == '"' ? jsonEscape(s) : s) + qt);
            }
            ret.append("}\n");
        }
        ret.append("]}]}\n");
        // The JSON built above is thrown away in silent mode; only the rows' callbacks have an
        // effect.
        if (isSilent) {
            return "{\"json\": \"silent mode\"}\n";
        }
        return ret.toString();
    }

    private static String jsonEscape(String s) {
        // A null input comes back as null, with no escaping.
        if (s == null)
            return s;
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
            case '"': b.append("\\\""); break;
            case '\\': b.append("\\\\"); break;
            case '\n': b.append("\\n"); break;
            case '\r': b.append("\\r"); break;
            case '\t': b.append("\\t"); break;
            default:
                if (c < 0x20)
                    b.append(String.format("\\u%04x", (int) c));
                else
                    b.append(c);
            }
        }
        return b.toString();
    }

}
