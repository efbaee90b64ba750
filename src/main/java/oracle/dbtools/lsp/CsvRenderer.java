package oracle.dbtools.lsp;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/** Renders a result set as comma-separated values: a header of column names, then a line a row. */
public class CsvRenderer extends GridRenderer {

    public CsvRenderer(BackgroundParser parser, OutputStream send) {
        super(parser, send);
    }

    @Override
    public String render(ResultSet rs, Connection conn) throws Exception {
        ResultSetMetaData rsmd = rs.getMetaData();
        int cols = rsmd.getColumnCount();
        StringBuilder ret = new StringBuilder();
        for (int i = 1; i <= cols; i++) {
            ret.append(i > 1 ? "," : "").append(quote(rsmd.getColumnName(i)));
        }
        ret.append('\n');
        int line = 0;
        while (rs.next()) {
            // The callback runs before the silent check, so it sees every row even when nothing is
            // written.
            jsCallback(rs, conn, ++line);
            if (isSilent) {
                continue;
            }
            for (int i = 1; i <= cols; i++) {
                String value = rs.getString(i);
                // SQL NULL becomes an empty field, so it prints the same as an empty string.
                ret.append(i > 1 ? "," : "").append(value == null ? "" : quote(value));
            }
            ret.append('\n');
        }
        return isSilent ? "silent mode\n" : ret.toString();
    }

    private static String quote(String value) {
        // Only values holding a comma, a quote or a newline are wrapped, with inner quotes
        // doubled. For example, a"b,c becomes "a""b,c".
        if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0) {
            return value;
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
