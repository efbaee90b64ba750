/*
 * Writes query results as delimiter-separated text, one line per row, with an optional header line
 * of column names. start must run first: it records the column names and settles the delimiter and
 * enclosures, taking them from the script context's "sql.format.full" array (index 3 delimiter, 4
 * left enclosure, 5 right enclosure) when present and otherwise falling back to the shared default
 * delimiter. startRow opens a new value list, printColumn writes each cell and adds its text to
 * that list, and endRow ends the line. end hands the column names and the last row's values to
 * handleColumnNewVal.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;

import oracle.dbtools.raptor.utils.NLSUtils;

public class DelimitedFormatter extends ResultsFormatter{
	public final static String TYPE = "Delimited"; //$NON-NLS-1$
	public final static String EXT = "dsv";//$NON-NLS-1$
	public final static String DEFAULT_DELIMITER = ",";//$NON-NLS-1$
	
	// config keys
	public static final String KEY_HEADER = "EXPORT_DLM_HEADER"; //$NON-NLS-1$
	public static final String KEY_DELIMITER = "EXPORT_DLM_DELIMITER"; //$NON-NLS-1$
	public static final String KEY_REC_TERM = "EXPORT_DLM_REC_TERM"; //$NON-NLS-1$
	public static final String KEY_ENCLOSURES = "EXPORT_DLM_ENCLOSURES"; //$NON-NLS-1$
	public static final String KEY_ENCL_LEFT = "EXPORT_DLM_ENCL_LEFT"; //$NON-NLS-1$
	public static final String KEY_ENCL_RIGHT = "EXPORT_DLM_ENCL_RIGHT"; //$NON-NLS-1$
	public static final String KEY_ENCL_RIGHT_DOUBLE = "EXPORT_DLM_ENCL_RIGHT_DOUBLE"; //$NON-NLS-1$
	
	
	/**
	 * Static fallback delimiter shared by all instances, used whenever no delimiter has been set.
	 */
	private static String s_delim = DEFAULT_DELIMITER;
	
	
	private boolean _isHeader;
	private ArrayList<String> m_colnames=null;
	/**
	 * Replaced at each startRow, so after the last row it holds only that row's values, and it
	 * stays null if no row was started.
	 */
	private ArrayList<String> m_currRow = null;

	public DelimitedFormatter() {
		super(TYPE,Messages.getString(Messages.DelimitedFormatter_4),EXT);
	}
	public DelimitedFormatter(String name, String description ,String fileExtension) {
		super(name, description,fileExtension);
	}	
	
	@Override
	public void start() throws IOException {
	    
	    m_colnames = new ArrayList<String>();
	    for (int i = 0; i < getColumnCount(); i++) {
	        m_colnames.add(getColumnName(i));
	    }
	    
		
		if (getScriptContext() != null) {
			String[] formatterOptions =  (String[])getScriptContext().getProperty("sql.format.full"); //$NON-NLS-1$
			// Each option is read only if the array is long enough, so a short array leaves the
			// later settings as they were.
			if (formatterOptions != null && formatterOptions.length>3) {
				_delimiter = formatterOptions[3];
			}
			if (formatterOptions != null && formatterOptions.length>4) {
				_enclosureLeft = formatterOptions[4];
			}
			if (formatterOptions != null && formatterOptions.length>5) {
				_enclosureRight = formatterOptions[5];
			}
		}
		if (_delimiter == null) {
			_delimiter = s_delim;
		}
		// Header names are enclosed only when enclosing is on; with delimiter "," and enclosure
		// '"', columns A and B give "A","B".
		String enclosureLeft = _isEnclosed ? _enclosureLeft : "";
		String enclosureRight = _isEnclosed ? _enclosureRight : "";
		
		if (isHeader()) {
			int size = getColumnCount();
			for (int i = 0; i < size; i++) {
				String name = getColumnName(i);
				if (i < size - 1) {
					write(enclosureLeft + name + enclosureRight + _delimiter);
				} else {
					write(enclosureLeft + name + enclosureRight );
				}
			}
			write(getLineTerminator());
		}
	}

	@Override
	public void startRow() throws IOException {m_currRow = new ArrayList<String>();}
	@Override
	public void printColumn(Object col, int viewIndex, int modelIndex) throws IOException {
		String colm = "";
		String enclosureLeft = _enclosureLeft;
		String enclosureRight = _enclosureRight;
		// Falls back to the static default in case printColumn runs while _delimiter is still
		// unset.
		String delimiter = (_delimiter == null) ? s_delim : _delimiter;	
		
		int type = getDataType(viewIndex);
		boolean isEnclosureRightDouble = false;
		
		// Enclosures are used for character and CLOB columns; CHAR only when enclosing is on
		if (type==Types.CHAR && _isEnclosed || type==Types.LONGNVARCHAR || type==Types.LONGVARCHAR || type==Types.NCHAR
				|| type==Types.NVARCHAR || type==Types.VARCHAR || type==Types.CLOB) {
			if ( _isEnclosureRightDoubled ) {
				isEnclosureRightDouble = true;
			}
		} else { 
			enclosureLeft = "";
			enclosureRight = "";
		}
		
		// Handle BLOB columns
		Object val = (type==Types.BLOB) ? "(BLOB)" : NLSUtils.format(getConnection(),col); //$NON-NLS-1$

		if (val != null) {
			// A null column whose formatted text is not null is written bare, without enclosures.
			if (col != null) {
				String value = (isEnclosureRightDouble) ? enclosureRightDouble(val.toString()) : val.toString();
				colm = delimiter + enclosureLeft + value + enclosureRight;
			} else { 
				enclosureLeft = "";
				enclosureRight = "";
				colm = delimiter + val.toString();
			}
			// Records the cell text for end, which passes the last row's values on.
			m_currRow.add((String)val);
		} else {
			// A null formatted value still writes the delimiter and both enclosures, giving an
			// empty field.
			colm = delimiter + enclosureLeft + enclosureRight;
		}
		
		// The first column of a line is written without a leading delimiter
		if (viewIndex == 0) {
			// colm always starts with the delimiter. With a non-blank left enclosure, one extra
			// character is cut and the enclosure is put back in front: delimiter ",", enclosure
			// '"', value x gives colm ,"x", substring(2) gives x", and the output is "x".
			write(enclosureLeft + (enclosureLeft.trim().length() > 0?colm.substring(delimiter.length()+1):colm.substring(delimiter.length())));
		} else {			
			write(colm);			
		}
	}

	@Override
	public void endRow() throws IOException {
		write(getLineTerminator());
	}

	@Override
	public void end() throws IOException {
	    handleColumnNewVal(getScriptContext(), m_colnames, m_currRow);
	}

	@Override
	public void setTableName(String tName) {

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
	public boolean isDelimiterSupported() {
		return true;
	}
	@Override
	public boolean isDelimiterConfigurable() {
		return true;
	}
	@Override
	public boolean isEnclosuresSupported() {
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
	public String getLineTerminator() {
	  // _EOLChars is read after calling the parent method only when it is still null.
	  if (_EOLChars == null) {
		    super.getLineTerminator();
	    };
	    return _EOLChars;
	}
		
	@Override
	public Boolean isCandidateForSpoolMax() {return true;}

}
