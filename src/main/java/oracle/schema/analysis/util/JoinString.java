/*
 * Splits a join string of the form table1.column1=table2.column2 into its four names, or builds
 * one from four names. Parsing allows names in double quotes: when a side ends in a quote, the
 * split point is found by the matching opening quote instead of the nearest dot or equals sign.
 * For "X"."D.E", lastIndexOf(".") would land inside the column name, so the quote search moves it
 * to the dot before "D.E".
 */
package oracle.schema.analysis.util;

public class JoinString {

    private String table1;
    private String column1;
    private String table2;
    private String column2;
    private String join;

    /**
     * Traced on "A"."B"="C"."D": loc becomes 11 and loc2 becomes 7, giving column2 "D", table2
     * "C", then loc 3, giving column1 "B" and table1 "A", all with their quotes kept.
     */
    public JoinString(String join) {
        this.join = join;
        int loc = join.lastIndexOf(".");
        if (join.endsWith("\"")) {
            loc = join.substring(0, join.length() - 1).lastIndexOf("\"") - 1;
        }
        int loc2 = join.lastIndexOf("=");
        if (join.substring(0, loc).endsWith("\"")) {
            loc2 = join.substring(0, loc - 1).lastIndexOf("\"") - 1;
        }
        this.column2 = join.substring(loc + 1);
        this.table2 = join.substring(loc2 + 1, loc);

        loc = join.indexOf(".");
        if (join.startsWith("\"")) {
            loc = join.substring(1, loc2).indexOf("\"") + 2;
        }
        this.column1 = join.substring(loc + 1, loc2);
        this.table1 = join.substring(0, loc);
    }

    public JoinString(String table1, String column1, String table2, String column2) {

        this.table1 = SQLOperations.addDoubleQuoteForOracle(table1);
        this.column1 = SQLOperations.addDoubleQuoteForOracle(column1);
        this.table2 = SQLOperations.addDoubleQuoteForOracle(table2);
        this.column2 = SQLOperations.addDoubleQuoteForOracle(column2);

        this.join = this.table1 + "." + this.column1 + "=" + this.table2 + "." + this.column2;
    }

    /**
     * Each static getter builds a new JoinString, so every call parses the whole string again.
     */
    public static String getTableColumn1(String join) {
        JoinString js = new JoinString(join);
        return js.table1 + "." + js.column1;
    }

    public static String getTable1(String join) {
        JoinString js = new JoinString(join);
        return js.table1;
    }

    public static String getColumn1(String join) {
        JoinString js = new JoinString(join);
        return js.column1;
    }

    public static String getTableColumn2(String join) {
        JoinString js = new JoinString(join);
        return js.table2 + "." + js.column2;
    }

    public static String getTable2(String join) {
        JoinString js = new JoinString(join);
        return js.table2;
    }

    public static String getColumn2(String join) {
        JoinString js = new JoinString(join);
        return js.column2;
    }
}
