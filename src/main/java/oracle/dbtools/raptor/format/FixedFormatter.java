/*
 * Writes query results as fixed-width text: each cell, header names included, is left-justified
 * and padded with spaces to 30 characters. Cell text is wrapped in double quotes after
 * cleanString. The exception is a null column that still yields text, which is written bare. CLOB
 * values are read as strings, limited by the script context's "script.runner.setlong" value when
 * it is set. endRow ends each line, and start writes the header line only when the header option
 * is on.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Clob;

import oracle.dbtools.raptor.utils.DataTypesUtil;

public class FixedFormatter extends ResultsFormatter {
	
	// ----------------------------------------------------------------
    // Config Keys
    // ----------------------------------------------------------------
	public final static String TYPE =	 "fixed"; //$NON-NLS-1$
	public final static String EXT = "txt"; //$NON-NLS-1$
	public static final String KEY_HEADER = "EXPORT_FIX_HEADER"; //$NON-NLS-1$
	public static final String KEY_REC_TERM = "EXPORT_FIX_REC_TERM"; //$NON-NLS-1$
	
	private static final int FIXED_PAD_LENGTH = 30;

	private boolean _isHeader;

	public FixedFormatter() {
		super(TYPE, Messages.getString("FixedFormatter.1"), EXT); //$NON-NLS-1$
		// Each construction sets the registry's line terminator to the platform line separator.
		FormatRegistry.setLineTerminator(System.getProperty("line.separator")); // default line.separator
	}
	
	@Override
	public void end() throws IOException {
	}

	@Override
	public void endRow() throws IOException {
		write(getLineTerminator());

	}

	@Override
	public void printColumn(Object col, int viewIndex, int modelIndex) throws IOException {
		
		Object val = null;	
		if (col instanceof Clob) {
			Integer size = null;
			if (getScriptContext() != null) {
				size = (Integer) getScriptContext().getProperty("script.runner.setlong"); //$NON-NLS-1$
			}
			if (size != null) {
				// The limit comes from "script.runner.setlong"; without it the CLOB is read by the
				// overload that takes no size.
				val =  DataTypesUtil.stringValue(col,getConnection(),size.intValue());
			} else {
				val =  DataTypesUtil.stringValue(col,getConnection());
			}
		} else {
			val =  getValue(col);
		}
		String colm = "";
	
		// A null column is written unquoted when getValue still returns text for it; any other
		// value is cleaned and quoted, and a null value becomes "".
		if (col==null && val!=null){
			colm = val.toString();
		} else {
			String cleanString = (val!=null)?cleanString(val.toString()):"";
			colm = "\"" + cleanString + "\"";
		}
		// Cells longer than 30 characters are not cut, so the columns after them shift to the
		// right.
		write(rightpad(colm,FIXED_PAD_LENGTH));
	}

	@Override
	public void setTableName(String name) {
		
	}

	@Override
	public void start() throws IOException {
		int pad = FIXED_PAD_LENGTH;
		int columnCount =  getColumnCount();
		
		if (isHeader()) {
			for (int i = 0; i < columnCount; i++) {		
				String cleanString = cleanString(getColumnName(i));
				cleanString.length();
				String name = "\""+ cleanString + "\"";		
				write(rightpad(name, pad));
			}
			write(getLineTerminator());
		}
	}
	
	private String rightpad(String name, int pad) {
		String returnStr = (name!=null)?name.trim():name;
		// "%1$-30s" left-justifies and pads to width 30, so a 4-character value such as "ab" with
		// its quotes gets 26 trailing spaces. A null name is written as "" padded the same way.
		String formatStr = "%1$-" + pad + "s";
		if (name != null) {
			returnStr = String.format(formatStr, name);

		} else {
			returnStr = String.format(formatStr,"\"\"");
		}

		return returnStr;
	}

	@Override
	public void startRow() throws IOException {
		
	}
	@Override
	public boolean allowsLobs() {
		return true;
	}
	@Override
	public boolean isHeaderOptionSupported() {
		return true;
	}
	@Override
	public boolean isLineTerminatorSupported() {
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
	public String getHeaderConfigKey() {return KEY_HEADER;}
	@Override
	public String getLineTerminatorConfigKey() {return KEY_REC_TERM;}


	@Override
	public Boolean isCandidateForSpoolMax() {return true;}
	
}
