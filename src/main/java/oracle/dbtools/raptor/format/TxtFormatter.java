/*
 * Writes query results as delimiter-separated plain text, tab by default. If the header option is
 * set, start writes one line of column names, each wrapped in the enclosures. printColumn then
 * writes each value, putting the delimiter before every column after the first and wrapping only
 * character and CLOB values in enclosures; endRow ends the line with the line terminator. CLOB
 * values are read as text, capped by the script.runner.setlong property when the script context
 * holds it. The remaining overrides report the supported options and the keys their settings are
 * stored under.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Types;

import oracle.dbtools.raptor.utils.DataTypesUtil;

/**
 * A formatter that prints output as plain text.
 */
public class TxtFormatter extends ResultsFormatter {
    
    public static final String TYPE = "TEXT";
    
    public static final String EXT = "tsv";
    
    /**
     * Returned by getDefaultDelimiter; isDelimiterConfigurable reports false for this formatter.
     */
    public static final String DEFAULT_DELIMITER = "\t";
    
    /**
     * These keys are returned by the matching get...ConfigKey methods below.
     */
    public static final String KEY_HEADER = "EXPORT_TXT_HEADER";
    
    public static final String KEY_DELIMITER = "EXPORT_TXT_DELIMITER";
    
    public static final String KEY_REC_TERM = "EXPORT_TXT_REC_TERM";
    
    public static final String KEY_ENCLOSURES = "EXPORT_TXT_ENCLOSURES";
    public static final String KEY_ENCL_LEFT = "EXPORT_TXT_ENCL_LEFT";
    public static final String KEY_ENCL_RIGHT = "EXPORT_TXT_ENCL_RIGHT";
    public static final String KEY_ENCL_RIGHT_DOUBLE = "EXPORT_TXT_ENCL_RIGHT_DOUBLE";
    
    /**
     * Set through isHeader(boolean) and read in start to decide whether a header line is written.
     */
    private boolean _isHeader;
    
    public TxtFormatter() {
        super(TYPE, Messages.getString("TxtFormatter.0"), EXT); //$NON-NLS-1$
    }
    
    /**
     * Initialises the output.
     * @throws IOException 
     */
    @Override
    public void start() throws IOException {
        // Header names are enclosed whatever their column type: columns NAME and ID with
        // double-quote enclosures and a tab give "NAME", tab, "ID", then the line terminator.
        if (isHeader()) {
            
            int size = this.getColumnCount();
            
            for (int i = 0; i < size; i++) {
                
                String name = this.getColumnName(i);
                
                // The delimiter follows every name but the last, so the header has no trailing
                // delimiter.
                if (i < size - 1) {
                    
                    this.write(
                            this.getEnclosureLeft() + name + getEnclosureRight() + this.getDelimiter());
                }
                else {
                    this.write(
                            this.getEnclosureLeft() + name + getEnclosureRight());
                }
            }
            
            this.write(this.getLineTerminator());

        }
    }
    
    /* (non-Javadoc)
     * @see oracle.dbtools.raptor.format.ResultsFormatter#startRow()
     */
    @Override
    public void startRow() throws IOException {
               
    }
    
    /**
     * Outputs a column and its data.
     * @param col the column
     * @param viewIndex the view index
     * @param modelIndex the model index
     */
    @Override
    public void printColumn(Object col, int viewIndex, int modelIndex)
            throws IOException {
        String colm = "";
        String lEncl = null;
        String rEncl = null;
        int type = getDataType(viewIndex);
        // Only these character types and CLOB get enclosures; numbers, dates and other types are
        // written bare.
        if (type == Types.CHAR || type == Types.LONGNVARCHAR
                || type == Types.LONGVARCHAR
                || type == Types.NCHAR
                || type == Types.NVARCHAR || type == Types.VARCHAR
                || type == Types.CLOB) {
            lEncl = getEnclosureLeft();
            rEncl = getEnclosureRight();
        } else {
            lEncl = "";
            rEncl = "";
        }
        // The delimiter goes before each column whose viewIndex is above zero, so the first column
        // starts the line. With a tab and double quotes, VARCHAR abc at index 0 gives "abc",
        // NUMBER 5 at index 1 gives tab then 5, and a null VARCHAR at index 2 gives tab then "". A
        // negative viewIndex matches no branch and writes an empty string.
        if (col != null && viewIndex == 0) {
            colm = lEncl + cleanString(getValueClobCheck(col)) + rEncl;
        } else if (col == null && viewIndex == 0) {
            colm = lEncl + rEncl;
        } else if (col != null && viewIndex > 0) {
            colm = getDelimiter() + lEncl + cleanString(getValueClobCheck(col))
                    + rEncl;
        } else if (col == null && viewIndex > 0) {
            colm = getDelimiter() + lEncl + rEncl;
        }
        
        this.write(colm);
    }
    
    /**
     * For a Clob, the script.runner.setlong size is looked up only when a script context exists;
     * without a size the whole text is read.
     */
    String getValueClobCheck(Object obj) {
        String val = null;
        if (obj instanceof Clob) {
            Integer size = null;
            if (getScriptContext() != null) {
                size = (Integer)getScriptContext().getProperty("script.runner.setlong");
            }
            if (size != null) {
                val = DataTypesUtil.stringValue(obj, getConnection(), size);
            } else {
                val = DataTypesUtil.stringValue(obj, getConnection());
            }
        } else {
            // Any non-Clob value is converted through getValue and its string form.
            val = getValue(obj).toString();
        }
        return val;
    }
    
    /**
     * Completes output of a row.
     * @throws IOException 
     */
    @Override
    public void endRow() throws IOException{
        // Ends the row; no delimiter follows the last column because printColumn only puts
        // delimiters before columns.
        this.write(getLineTerminator());
    }
    
    /* (non-Javadoc)
     * @see oracle.dbtools.raptor.format.ResultsFormatter#end()
     */
    @Override
    public void end() throws IOException {
    }

    @Override
    public void setTableName(String tName) {
    }

    /**
     * Reports LOB columns as accepted, matching the Clob handling in getValueClobCheck.
     */
    @Override
    public boolean allowsLobs() {
        return true;
    }

    @Override
    public boolean isHeaderOptionSupported() {
        return true;
    }

    @Override
    public void isHeader(boolean isHeader) {
        _isHeader = isHeader;
    }

    @Override
    public boolean isHeader() {
        return _isHeader;
    }

    @Override
    public boolean isLineTerminatorSupported() {
        return true;
    }

    @Override
    public boolean isDelimiterSupported() {
        return true;
    }

    @Override
    public boolean isDelimiterConfigurable() {
        return false;
    }

    @Override
    public String getDefaultDelimiter() {
        return DEFAULT_DELIMITER;
    }

    @Override
    public boolean isEnclosuresSupported() {
        return true;
    }

    @Override
    public String getHeaderConfigKey() {
        return KEY_HEADER;
    }

    @Override
    public String getLineTerminatorConfigKey() {
        return KEY_REC_TERM;
    }

    @Override
    public String getDelimiterConfigKey() {
        return KEY_DELIMITER;
    }

    @Override
    public String getEnclosuresConfigKey() {
        return KEY_ENCLOSURES;
    }

    @Override
    public String getEnclosureLeftConfigKey() {
        return KEY_ENCL_LEFT;
    }
    
    @Override
    public String getEnclosureRightConfigKey() {
        return KEY_ENCL_RIGHT;
    }
    
    @Override
    public String getEnclosureRightDoubleConfigKey() {
        return KEY_ENCL_RIGHT_DOUBLE;
    }
    
    @Override
    public Boolean isCandidateForSpoolMax() {
        return true;
    }

}
