/*
 * Collects query rows as strings and prints them to the console through a list printer shared by
 * all instances, one page at a time. start() resets state and records column names plus a NUMERIC
 * flag per column. For each row, startRow, printColumn and endRow build currRow, and endRow queues
 * it and prints the queue once it reaches the page size. end() prints whatever is still queued and
 * then pushes the last row's values into the script context's column map. The page size comes from
 * the "script.runner.setpagesize" property, and 0 or unset means every row is printed together in
 * end().
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.SetPause;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.dbtools.raptor.utils.IListPrinter;
import oracle.dbtools.raptor.utils.ListPrinter;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.dbtools.util.Logger;
import oracle.sql.NUMBER;

public class ANSIConsoleFormatter extends ResultsFormatter implements IContextAwareFormatter {

    /**
     * Format name passed to the superclass along with a ".log" extension.
     */
    public static final String TYPE = "ansiconsole";

    /**
     * Rows waiting to be printed; the header row is inserted at index 0 only inside printDataList,
     * which clears the list afterwards.
     */
    private List<List<?>> data = new ArrayList<List<?>>();

    /**
     * Previous row, kept so end() can fall back to it when currRow is empty.
     */
    private ArrayList<String> lastRow = null;    
    private ArrayList<String> currRow = null;
    private ArrayList<String> colNames;
    /**
     * Parallel to colNames: true where the column's JDBC type is Types.NUMERIC; handed to the list
     * printer with each page.
     */
    private ArrayList<Boolean> numberCol = new ArrayList<Boolean>();
    /**
     * Set by any printColumn call, so end() can tell a result with no rows from one with rows.
     */
    boolean hasData = false;

    /**
     * Static, so setContext and setListPrinter change the printer seen by every instance of this
     * formatter.
     */
    private static IListPrinter _listPrinter = new ListPrinter();
    /**
     * Running count of data rows printed; header rows are not counted.
     */
    private int _totalRows = 0;
    
    public ANSIConsoleFormatter() {
        super(TYPE, null, ".log");
    }

    @Override
    public void setContext(ScriptRunnerContext ctx) {
        _listPrinter.setScriptContext(ctx);
    }

    @Override
    public void start() throws IOException {
        data.clear();
        lastRow = null;
        hasData = false;
        _totalRows = 0;
        colNames =  new ArrayList<String>();
        numberCol.clear();
        for (int i = 0; i < getColumnCount(); i++) {
            colNames.add(getColumnName(i));
            numberCol.add(getDataType(i) == Types.NUMERIC);
        }
       // A blank line goes out before the results only in paged mode.
       if (getPageSize() != 0) 
           getScriptContext().write("\n");
    }

    @Override
    public void startRow() throws IOException {
        // Shifts the finished row into lastRow before starting an empty one.
        lastRow = currRow;
        currRow = new ArrayList<String>();
    }

    @Override
    public void printColumn(Object col, int viewIndex, int modelIndex) throws IOException {
        hasData = true;
        
        // Converts an Oracle NUMBER to BigDecimal so the Number branch below can format it; if the
        // conversion throws, the original value is kept.
        if (col != null && col instanceof NUMBER) {
            try {
                col = ((NUMBER)col).bigDecimalValue();
            } catch (SQLException e) { }
        }

        String val = null;
        
        // Entries from index 3 onward, except those starting with "-config", are concatenated into
        // the number pattern. For example {"x","y","z","#,##0.00"} yields "#,##0.00", while an
        // array of 3 or fewer entries leaves numFormat null.
        String[] formatterOptions = (String[])getScriptContext().getProperty("sql.format.full");
        String numFormat = null;
        if (formatterOptions != null && formatterOptions.length > 3) {
            String[] opts = new String[formatterOptions.length - 3];
            System.arraycopy(formatterOptions, 3, opts, 0, formatterOptions.length - 3);
            if (opts != null) {
                // -- remove the -config/
                for (String s : opts)
                    if (s != null && !s.startsWith("-config"))
                        numFormat = ((numFormat != null) ? numFormat : "") + s;
            }   
        }
        
        if (col instanceof Number) {
            if (numFormat != null) {
                // With "default", the grouping pattern has many optional fraction digits, so
                // 1234567.5 prints as 1,234,567.5 in an English locale.
                if (numFormat.equalsIgnoreCase("default")) {
                 
                    DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
                    formatter.applyPattern("###,###.###########################################################################");
                    val = formatter.format((Number)col);
                } else {
                    // A pattern that DecimalFormat rejects puts "INVALID FORMAT" in the cell
                    // instead of aborting the row.
                    try {
                        DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
                        formatter.applyPattern(numFormat);
                        val = formatter.format((Number)col);
                    } catch (Exception e) {
                        val = "INVALID FORMAT";
                    }
                }
                
            } 
            // Without a configured pattern, the number falls back to connection-aware NLS
            // formatting.
            if (val == null || numFormat == null) {
                val = NLSUtils.format(getConnection(), col);
            }
            currRow.add(val);
        }
        else if (col instanceof Clob) {
            // null takes default 
            Integer size = null;
            if (getScriptContext() != null)
                size = (Integer)getScriptContext().getProperty("script.runner.setlong");
            if (size != null)
                val = DataTypesUtil.stringValue(col, getConnection(), size);
            else
                val = DataTypesUtil.stringValue(col, getConnection());
            currRow.add(val);
        } else if (col instanceof Blob) {
            // null takes default 
            Integer size = null;
            if (getScriptContext() != null)
                size = (Integer)getScriptContext().getProperty("script.runner.setlong");
            Blob bb = (Blob)col;
            String ss = null;
            
            if (bb != null) {
                byte[] bdata = null;
                try {
                    // JDBC LOB positions are 1-based, so reading starts at 1 and takes either the
                    // setlong limit or the whole length, printed as uppercase hex. If reading
                    // throws, the warning is logged and ss stays null for stringValue.
                    int printSize = (size != null)? size : (int)bb.length();
                    bdata = bb.getBytes(1, printSize);
                    if (bdata == null) 
                        ss = "";
                    else
                        ss = new String(ScriptUtils.bytesToHex(bdata)).toUpperCase();
                } catch (SQLException e) {
                    Logger.warn(this.getClass(), e);
                }
            }
            if (size != null)
                val = DataTypesUtil.stringValue(ss, getConnection(), size);
            else
                val = DataTypesUtil.stringValue(ss, getConnection());
            currRow.add(val);
        } else if (col instanceof ResultSet) {
            // Nested cursors are shown as the literal text "Cursor".
            currRow.add("Cursor");
        } else {
            currRow.add(NLSUtils.format(getConnection(), col));
        }
    }

    @Override
    public void endRow() throws IOException {
        // queue up rows, x dislay at a time
        data.add(data.size(), currRow);
        int pagesize = getPageSize();
        // A page size of 0 is unpaged: the rows are printed together at the end.
        if (pagesize > 0 && data.size() >= pagesize) {
            // Pending output is flushed before the stream is handed to SetPause.directWriteOut and
            // the page is printed. With a page size of 10, the 10th endRow prints the header plus
            // 10 rows and empties the queue.
            getOutputStream().flush();
            SetPause.directWriteOut(getScriptContext(), new OutputStreamWriter(getOutputStream()));
            printDataList(pagesize, "");
        }
    }

    @Override
    public void end() throws IOException {
        int pagesize = getPageSize(); 

        // The flush and pause step only happens when rows are still queued.
        if (data != null && !data.isEmpty()) {
            getOutputStream().flush();
            SetPause.directWriteOut(getScriptContext(), new OutputStreamWriter(getOutputStream()));
        }
        // The mute-newline flag is forced to true just for the final print, and the finally block
        // restores the previous value even if printing throws. A flag that was originally absent
        // is removed rather than set to false.
        Boolean before = (Boolean) getScriptContext().getProperty("ILISTPRINTER_MUTE_NEWLINE");
        try {
            getScriptContext().putProperty("ILISTPRINTER_MUTE_NEWLINE", true);
            // Runs even with an empty queue, in which case only the header row is passed.
            printDataList(pagesize, "");
        } finally {
            //restore
            if (before == null)
                getScriptContext().removeProperty("ILISTPRINTER_MUTE_NEWLINE");
            else
                getScriptContext().putProperty("ILISTPRINTER_MUTE_NEWLINE", before);
        }
            
        // currRow can be empty if startRow ran without columns, so the previous row is used
        // instead.
        ArrayList<String> lastData = null;
        if (currRow != null && !currRow.isEmpty()) {
            lastData = currRow;
        } else {
            lastData = lastRow;
        }
        // Only when the context has a column map are names and values pushed through updateColumn,
        // each prefixed with an empty entry. Columns [A,B] with a last row [1,2] give names
        // ["",A,B] and values ["",1,2].
        if (getScriptContext() != null && getScriptContext().getColumnMap() != null && !getScriptContext().getColumnMap().isEmpty() && colNames != null) {
            ArrayList<String> colNamesPlus1 = new ArrayList<String>();
            colNamesPlus1.add("");
            for(String colName:colNames) colNamesPlus1.add(colName);
            if (!hasData) {
                // A query with no rows still updates the names, passing null values.
                getScriptContext().updateColumn(colNamesPlus1.toArray(new String[colNamesPlus1.size()]), null, null);
            } else {

                if (lastData != null   && getScriptContext() != null) {
                    // A row whose length differs from the column count is not pushed.
                    if (colNames.size() == lastData.size()) {
                        ArrayList<String> lastDataPlus1 = new ArrayList<String>();
                        lastDataPlus1.add("");
                        for(String value:lastData) lastDataPlus1.add(value);
                        getScriptContext().updateColumn(colNamesPlus1.toArray(new String[colNamesPlus1.size()]), lastDataPlus1.toArray(new String[lastDataPlus1.size()]), null);
                    } 
                }
            }
        }

    }

    /**
     * The row count is added before the header is inserted so the header isn't counted; the queue
     * is cleared afterwards for the next page.
     */
    private void printDataList(int pagesize, String nullDisplay) throws IOException {
            _totalRows += data.size();
            data.add(0, colNames);
            _listPrinter.print(getOutputStream(), getConnection(), data, pagesize, nullDisplay, numberCol);
            data.clear();
    }

    /**
     * A missing property unboxes null and throws, and a non-Integer value fails the cast; both are
     * caught and leave 0, meaning unpaged.
     */
    private int getPageSize() {
        int pagesize = 0;
        try {
            pagesize = (Integer) getScriptContext().getProperty("script.runner.setpagesize");
        } catch (Exception e) {
            ;
        }
        return pagesize;
    }

    @Override
    public boolean allowsLobs() {
        return true;
    }

    /*
     * this formatter does not care about table name
     */
    @Override
    public void setTableName(String tName) {

    }

    @Override
    public boolean isInternalOnly() {
        return true;
    }

    /**
     * Returns "" for a null or empty list; ["a","b"] with "," gives "a,b".
     */
    public static String join(List<String> s, String delimiter) {
        if (s== null||s.isEmpty())
            return "";
        Iterator<String> iter = s.iterator();
        StringBuilder builder = new StringBuilder(iter.next());
        while( iter.hasNext() )
        {
            builder.append(delimiter).append(iter.next());
        }
        return builder.toString();
    }

    /**
     * Replaces the printer shared by every instance, including ones already created.
     */
    public static void setListPrinter(IListPrinter listprinter) {
        _listPrinter = listprinter;
    }

    @Override
    public Boolean isCandidateForSpoolMax() {
        return true;
    }
}
