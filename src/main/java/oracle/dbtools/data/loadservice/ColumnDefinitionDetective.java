package oracle.dbtools.data.loadservice;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.DataType;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.validators.DateValidator;

/**
 *  Detects column <code>type</code>, <code>precision</code>, and <code>scale</code> by scanning
 *  the data. For text values, finds the longest length, and for numbers finds the highest
 *  precision and the largest scale. Numbers and dates must be consistent throughout, but text
 *  data may contain a mix of nulls and text throughout.
 *
 * <p>Tries to detect the data type as either NUMBER or temporal (if and only if
 * it is not a NUMBER).
 *
 * <p>If the column focused may be a NUMBER, a Locale must provide the decimal separator
 *  and consequently possibly grouping character.
 */
public class ColumnDefinitionDetective
{

	/**
	 * A text prefix that looks like a URI is good evidence it doesn't contain
	 * a date.
	 */
	private static Pattern _uriPattern = Pattern.compile("^[a-z0-9-\\.\\+]{2,10}:$");
	private Locale _locale;
	private NumberFormat _fmt;
	private DateValidator _dateValidator = new DateValidator();

	/**
	 *  Constructor that uses default <code>Locale</code>. Use only if determining if the column
	 *  is temporal (not NUMBER).
	 */
	public ColumnDefinitionDetective()
	{
		this(null, null);
	}


	/**
	 *  Constructor that includes the <code>Locale</code>. Use if the column focused may be a
	 *  NUMBER
	 *  @param locale <code>Locale</code> to be used for detecting.
	 *  @param nlsDecimalSeparator decimal separator overriding the locale's one, or <code>null</code>.
	 */
	public ColumnDefinitionDetective(Locale locale, Character nlsDecimalSeparator)
	{
		_locale = locale;
		if (_locale != null)
		{
			_fmt = (DecimalFormat) DecimalFormat.getInstance(_locale);
			_dateValidator.setLocale(_locale);
		}
		else
		{
			_fmt = (DecimalFormat) DecimalFormat.getInstance();
		}

		if (nlsDecimalSeparator != null && _fmt instanceof DecimalFormat)
		{
			DecimalFormatSymbols symbols = ((DecimalFormat)_fmt).getDecimalFormatSymbols();
			symbols.setDecimalSeparator(nlsDecimalSeparator);
			((DecimalFormat)_fmt).setDecimalFormatSymbols(symbols);
		}
	}


	/**
	 *  Use if dates or times exist in the file. Format order is important, when the
	 *  formats might be ambiguous.
	 *  @param dateMasks Date format masks to be used.
	 *  @param timestampMasks Times without time zone format masks to be used.
	 *  @param timestamptzMasks Times with time zone format masks to be used.
	 */
	public void setMasks(String[] dateMasks, String[] timestampMasks, String[] timestamptzMasks)
	{
		_dateMasks = dateMasks;
		_timestampMasks = timestampMasks;
		_timestamptzMasks = timestamptzMasks;
	}

	/**
	 *  Scans rows in the parsed data file, and adjusts the <code>Column</code> <code>type</code>,
	 *  <code>precision</code>, and <code>scale</code> accordingly.
	 *  @param dataList The <code>List</code> of data returned by the parser.
	 *  @param field <code>LoadField</code> to analyze.
	 *  @param isHeader <code>true</code> if the first row is a header row.
	 */
	public void detect(List<Object[]> dataList, LoadField field, boolean isHeader)
	{
		// initialize
		boolean canBeNumber = true;    // until proven different
		boolean canBeTemporal = true;  // until proven different

		Column column = field.getColumn();
		// The source column index is read once; rows shorter than it, or with null there, are
		// treated as empty and never disqualify NUMBER or a date type.
		int columnIndex = field.getColumn().getSourceColID();
		Column dColumn = new Column();
		dColumn.setSourceColID(column.getSourceColID());
		int defPrecision = column.getPrecision();
		int intPrecision = 0;
		int maxLength = 0;
		// A nonzero precision on entry counts as a caller default, restored whenever the column
		// ends up as text.
		boolean isDefPrecision = column.getPrecision() != 0;
		boolean _isHeader = isHeader;

		temporalInit();

		Iterator<Object[]> it = dataList.iterator();

		// Precision is rebuilt from the data below, so the incoming value survives only in
		// defPrecision.
		column.setPrecision(0);

		String data;

		// process datalist
		while (it.hasNext() && (canBeNumber || canBeTemporal || !isDefPrecision))
		{
			// dColumn is scratch state for a single value; clearing it stops one row's precision,
			// scale or mask from leaking into the next.
			dColumn.setPrecision(0);
			dColumn.setScale(0);
			dColumn.setFormat("");

			if (_isHeader)
			{
				it.next();
				_isHeader = false;
			}
			else
			{
				Object[] row = it.next();

				data = null;
				if (columnIndex < row.length && row[columnIndex] != null)
					data = row[columnIndex].toString();

				if (data != null && data.length() > 0)
				{
					if (maxLength < data.length())
						maxLength = data.length();
					// is this a number?
					if (canBeNumber && isNumber(data, dColumn, true) )
					{
						// Integer digits are tracked apart from scale so that "123.4" and "1.2345"
						// give 3 integer digits and scale 4, i.e. precision 7, not 5.
						if ((dColumn.getPrecision()-dColumn.getScale()) > (column.getPrecision()-column.getScale())
								&& intPrecision < (dColumn.getPrecision()-dColumn.getScale()))
						{
							intPrecision = dColumn.getPrecision()-dColumn.getScale();
						}
						if (column.getScale() < dColumn.getScale())
						{
							column.setScale(dColumn.getScale());
						}
					}
					else
					{
						// One non-numeric value rules out NUMBER for the whole column; from then
						// on precision is the longest text length seen.
						canBeNumber = false;
						// adjust precision only when needed
						if (column.getPrecision() < maxLength)
							column.setPrecision(maxLength);
					}

					// determine if a date or timestamp
					if ( !(!canBeNumber && canBeTemporal && isTemporal(data, dColumn, dataList, isHeader)) )
					{
						canBeTemporal = false;
					}
				}
			}

			//Keep default precision
			if (!canBeNumber && !canBeTemporal && isDefPrecision)
			{
				column.setPrecision(defPrecision);
			}

		}

		// If a number, the precision is the counted integer digits plus the scale.
		if (canBeNumber)
		{
			// Example: largest integer part 3 digits, largest scale 2, gives NUMBER(5,2).
			column.setPrecision(intPrecision + column.getScale());
			// All values empty or all zero leaves precision and scale at 0; such a column falls
			// back to text.
			if ( (column.getPrecision() == 0) && (column.getScale() == 0) )
				canBeNumber = false;

		}

		// set the newly detected column attributes
		if (canBeNumber)
		{
			column.setType(DataType.NUMBER.toString());
		}
		else if ( canBeTemporal && (dColumn.getType() != null) )
		{
			column.setType(dColumn.getType());
			column.setFormat(_format);
		}

		// not a number nor a date, so it's a character string
		else
		{
			column.setType(DataType.VARCHAR2.toString());
			column.setScale(0);
			if (isDefPrecision)
				column.setPrecision(defPrecision);

		}

		field.setDetectedType(column.getType());
		field.setDetectedPrecision(column.getPrecision());
		field.setDetectedScale(column.getScale());

	}


	/**
	 *  Scans rows in the parsed data file to determine the format mask for DATE or Timestamp
	 *  columns.
	 *  @param dataList The <code>List</code> of data returned by the parser.
	 *  @param column <code>Column</code> to adjust.
	 *  @param isHeader <code>true</code> if the first row is a header row.
	 */
	public void detectFormat(List<Object[]> dataList, Column column, boolean isHeader)
	{
		boolean _isHeader = isHeader;
		String columnFormat = column.getFormat();
		temporalInit();

		int columnIndex = column.getSourceColID();
		String data;

		Iterator<Object[]> it = dataList.iterator();
		String[] masks;

		if (column.getType().equals(DataType.DATE.toString()))
		{
			masks = _dateMasks;
		}
		else if(column.getType().equals(DataType.TIMESTAMP.toString()))
		{
			masks = _timestampMasks;
		}
		else if(column.getType().equals(DataType.TIMESTAMPTZ.toString()))
		{
			masks = _timestamptzMasks;
		}
		else if(column.getType().equals(DataType.TIMESTAMPLTZ.toString()))
		{
			masks = _timestampMasks;
		}
		else
		{
			return;
		}

		// Masks are tried in array order, so earlier masks win when several fit the same value.
		int formatIndex = 0; // 0 is first format index
		while (it.hasNext())
		{
			if (formatIndex == -1)
			{
				// could not find a match
				break;
			}
			if (_isHeader)
			{
				it.next();
				_isHeader = false;
			}
			else
			{
				Object[] row = it.next();

				if (columnIndex < row.length && row[columnIndex] != null)
				{
					data = row[columnIndex].toString();

					while (formatIndex != -1)
					{
						formatIndex = findValidFormat(data, column, masks, formatIndex);
						if (formatIndex != -1)
						{
							column.setFormat(masks[formatIndex]);
							// A mask is kept only if it fits every row, not just the one that
							// found it.
							if ( isFormatValid(dataList, column, isHeader) )
								return;
							formatIndex++;
							if (formatIndex >=  masks.length)
							{
								formatIndex = -1;
								// When no mask fits, the format the column came in with is put
								// back.
								column.setFormat(columnFormat);
							}

						}
					}
				}
			}
		}

		column.setFormat(columnFormat);


	}


	/**
	 *  Parses the data portion of a row as a number using the locale-dependent number format.
	 *  If it is a number, sets the precision and scale from its decimal representation.
	 *  @param data Text that holds the data value from the row.
	 *  @param column <code>Column</code> to adjust.
	 *  @param detectCode If <code>true</code>, integers of more than one digit with a leading
	 *  zero are treated as codes rather than numbers.
	 *  @return <code>boolean</code> <code>true</code> if <code>data</code> is a number.
	 */
	public boolean isNumber (String data, Column column, boolean detectCode)
	{
		String result = "";

		try
		{
			ParsePosition pp = new ParsePosition(0);
			// ParsePosition lets trailing text be detected; parse(String) alone would accept
			// "12abc" as 12.
			Number num = _fmt.parse(data.toString(), pp);

			if (num == null)
			{
				return false;
			}

			// The value goes through double, so digits beyond double precision are lost and large
			// values may come out in exponent form, which BigDecimal still accepts.
			result = result + num.doubleValue();

			// reject text the parser did not consume
			if (pp.getIndex() < data.length())
				return false;

			// Whole numbers from double end in ".0"; removing it stops 5 from being read as
			// precision 2, scale 1.
			if (result.endsWith(".0")) result = result.substring(0, result.length()-2);

			BigDecimal number;
			number = new BigDecimal(result);

			// With detectCode, values such as "007" count as codes and stay text, since parsing
			// would lose the leading zero. A lone "0", or "0.0", still passes.
			if (detectCode && number.scale() == 0 && data.length() > 1 && data.startsWith("0") && Character.isDigit(data.charAt(1)))
			{
				return false;
			}

			column.setType(DataType.NUMBER.toString());

			column.setPrecision(number.precision());
			column.setScale(number.scale());
		}
		catch (Exception e)
		{
			return false;
		}

		// result stays empty only if nothing was parsed; with a parsed value it is always
		// non-empty.
		return result.length() != 0;

	}


	public static final String[] DATE_MASKS = {
		"DD-MON-RR",
		"RRRR-MM-DD",
		"RR-MM-DD",
		"RRRR-MON-DD",
		"RR-MON-DD",
		"YYYY-MM-DD",
		"YY-MM-DD",
		"YYYY-MON-DD",
		"YY-MON-DD",
		"YYYY-MM-DD:HH24:MI:SS",
		"YYYY-MM-DD HH24:MI:SS",
		"MM/DD/RRRR",
		"MM/DD/YY",
		"MM/DD/YYYY",
		"MONTH DD, YYYY",
		"DD/MM/YYYY",
		"Day, Month, RRRR"
	};

	public static final String[] TIMESTAMP_MASKS = {
		"YYYY-MM-DD HH24:MI:SS.FF",
		"YYYY-MM-DD:HH24:MI:SS.FF",
		"YYYY-MM-DD HH24:MI:SS",
		"YYYY-MM-DD:HH24:MI:SS"
	};

	public static final String[] TIMESTAMPTZ_MASKS = {
		"YYYY-MM-DD HH24:MI:SS.FF TZH:TZM",
		"YYYY-MM-DD HH24:MI:SS.FF TZR"
	};

	/**
	 * Mask lists default to the shared constants; setMasks replaces them, so the order of the
	 * arrays given there decides which mask wins.
	 */
	String[] _dateMasks = DATE_MASKS;

	String[] _timestampMasks = TIMESTAMP_MASKS;
	String[] _timestamptzMasks = TIMESTAMPTZ_MASKS;

	String _temporalType;
	int _formatIndex;
	String _format;

	/**
	 * Resets the cached type, mask and search position; it must run before each column is scanned,
	 * or one column's mask would carry into the next.
	 */
	public void temporalInit()
	{
		_formatIndex = 0;
		_temporalType = null;
		_format = null;
	}

	/**
	 *  Scans the data portion of a row looking for a data that is consistent with a date or
	 *  timestamp. Once a type and format have been found, they are reused for later rows.
	 *  @param data Text that holds the data value from the row.
	 *  @param column <code>Column</code> to adjust.
	 *  @param dataList The <code>List</code> of data returned by the parser.
	 *  @param _isHeader <code>true</code> if the first row is a header row.
	 *  @return <code>boolean</code> <code>true</code> if <code>data</code> is a date.
	 */
	public boolean isTemporal (String data, Column column, List<Object[]> dataList, boolean _isHeader)
	{
		try
		{

			// first check the obvious no
			Matcher matcher = _uriPattern.matcher(data);
			// Text starting like a URI scheme, e.g. "http:", is rejected before any mask is tried.
			if (matcher.find())
			{
				return false;
			}

			// gross filter on the data itself
			boolean mayContainTime = true;

			// should be from a flat file, so should be consistent for all rows

			if (_temporalType == null)
			{
				if (data.contains(":")) mayContainTime = true;
				if (data.contains("-")
						|| data.contains("/")
						|| data.contains(",")
						|| mayContainTime)
				{
					// DATE masks are tried before TIMESTAMP masks, so a value fitting both becomes
					// DATE.
					while (_formatIndex != -1)
					{
						_temporalType = DataType.DATE.toString();
						column.setType(_temporalType);

						_formatIndex = findValidFormat(data, column, _dateMasks, _formatIndex);
						if (_formatIndex != -1)
						{
							column.setType(_temporalType);
							_format = _dateMasks[_formatIndex];
							column.setFormat(_format);
							if ( isFormatValid(dataList, column, _isHeader) )
								return true;
							_formatIndex++;
							if (_formatIndex >=  _dateMasks.length)
							{
								_formatIndex = -1;
							}
						}
					}
				}
				if (mayContainTime)
				{
					_formatIndex = 0;
					while (_formatIndex != -1)
					{
						_temporalType = DataType.TIMESTAMP.toString();
						column.setType(_temporalType);

						_formatIndex = findValidFormat(data, column, _timestampMasks, _formatIndex);
						if (_formatIndex != -1)
						{
							column.setType(_temporalType);
							_format = _timestampMasks[_formatIndex];
							column.setFormat(_format);
							if (isFormatValid(dataList, column, _isHeader) )
								return true;
							_formatIndex++;
							if (_formatIndex >=  _timestampMasks.length)
							{
								_formatIndex = -1;
							}
						}
					}
					return false;
				}
			}
			else
			{
				// Once a type and mask are found, later rows reuse them without checking;
				// isFormatValid has already tested every row against that mask.
				column.setType(_temporalType);
				column.setFormat(_format);
				return true;
			}
		}
		catch (Exception e)
		{
			return false;
		}

		return false;

	}


	/**
	 * Simple function to validate that the supplied format mask works for that number of rows.
	 * In practice, we might grab a parametrized number of rows, but here use the entire ArrayList.
	 * @param dataList ArrayList of rows.
	 * @param column
	 * @return true if ArrayList all works for the <code>column</code>.
	 */
	public boolean isFormatValid(List<Object[]> dataList, Column column, boolean _isHeader)
	{
		// Every row is checked even after a failure, so the cost is always a full pass over
		// dataList.
		boolean rtn = true;
		Iterator<Object[]> it = dataList.iterator();
		String data;
		Object[] row;
		int columnIndex = column.getSourceColID();
		int formatIndex = -1;

		while (it.hasNext())
		{
			if (_isHeader)
			{
				it.next();
				_isHeader = false;
			}
			else
			{
				row = it.next();

				if (columnIndex < row.length && row[columnIndex] != null)
				{
					data = row[columnIndex].toString();
					// Null cells and cells past the end of a short row are skipped and never make
					// a mask invalid.
					if (!_dateValidator.validateData(column, data))
					{
						rtn = false;
					}
				}
			}

		}


		return rtn;
	}



	/**
	 * Loops through the array until it finds a date format that works for the
	 * input <code>String</code>, if any. Otherwise, returns -1.
	 *
	 * @param data
	 * @param column
	 * @param formats
	 * @return array index of the found valid format
	 */
	public int findValidFormat(String data, Column column, String[] formats)
	{
		int i;

		for (i = 0; i < formats.length; i++)
		{
			// The mask is tried by writing it into the column, so the column keeps the last mask
			// tried even when -1 is returned.
			column.setFormat(formats[i]);
			if (_dateValidator.validateData(column, data))
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Loops through the array, starting at index <code>i</code>, until it finds a date format
	 * that works for the input <code>String</code>, if any. Otherwise, returns -1.
	 *
	 * @param data
	 * @param column
	 * @param formats
	 * @param i index of the first format to try
	 * @return array index of the found valid format
	 */
	public int findValidFormat(String data, Column column, String[] formats, int i)
	{

		for (; i < formats.length; i++)
		{
			column.setFormat(formats[i]);
			if (_dateValidator.validateData(column, data))
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Based on the column type, rounds up the precision to a common value.
	 * @param precision the original precision value
	 * @param type the column type
	 * @return the rounded up precision value
	 */
	public static int getRoundedPrecision(int precision, String type)
	{
		int rtn;

		// Text lengths are rounded up into fixed sizes, e.g. 17..100 becomes 128. Lengths over
		// 1500 (VARCHAR2) or 1000 (CHAR) map straight to the type maximum.
		if(type.equals(DataType.VARCHAR2.toString()) || type.equals(DataType.NVARCHAR2.toString()))
		{
			if(isBetween(precision, 0, 16))
			{
				rtn = 26;
			}
			else if(isBetween(precision, 17, 100))
			{
				rtn = 128;
			}
			else if(isBetween(precision, 101, 200))
			{
				rtn = 256;
			}
			else if(isBetween(precision, 201, 1000))
			{
				rtn = 1024;
			}
			else if(isBetween(precision, 1001, 1500))
			{
				rtn = 2048;
			}
			else
			{
				rtn = 4000;
			}

		}
		else if(type.equals(DataType.CHAR.toString()) || type.equals(DataType.NCHAR.toString()))
		{

			if(isBetween(precision, 0, 16))
			{
				rtn = 26;
			}
			else if(isBetween(precision, 17, 100))
			{
				rtn = 128;
			}
			else if(isBetween(precision, 101, 200))
			{
				rtn = 256;
			}
			else if(isBetween(precision, 201, 1000))
			{
				rtn = 1024;
			}
			else
			{
				rtn = 2000;
			}

		}
		else if(type.equals(DataType.NUMBER.toString()))
		{
			// Two extra digits are added as headroom and capped at 38, e.g. 10 becomes 12 and 36
			// becomes 38.
			rtn = precision < 36 ? precision + 2: 38;
		}
		else if(type.equals(DataType.FLOAT.toString()))
		{
			// The same headroom for FLOAT, capped at 126.
			rtn = precision < 124 ? precision + 2: 126;
		}
		else
		{
			rtn = precision;
		}



		return rtn;
	}


	public static boolean isBetween(int x, int lower, int upper)
	{
		return lower <= x && x <= upper;
	}



	/**
	 * Based on the column type, returns a default precision value.
	 * @param precision the original precision value
	 * @param type the column type
	 * @return the default precision value
	 */
	public static int getDefaultPrecision(int precision, String type)
	{
		int rtn;
		// Zero precision for text types means unknown, so the type maximum is used; NUMBER and
		// FLOAT always get their maximum.
		if(precision == 0 && (type.equals(DataType.VARCHAR2.toString()) || type.equals(DataType.NVARCHAR2.toString())))
		{
			rtn = 4000;
		}
		else if(precision == 0 && (type.equals(DataType.CHAR.toString()) || type.equals(DataType.NCHAR.toString())))
		{
			rtn = 2000;
		}
		else if(type.equals(DataType.NUMBER.toString()))
		{
			rtn = 38;
		}
		else if(type.equals(DataType.FLOAT.toString()))
		{
			rtn = 126;
		}
		else
			rtn = precision;

		return rtn;
	}

	/**
	 * Based on the column type, returns the maximum possible precision allowed.
	 * @param precision the original precision value
	 * @param type the column type
	 * @return the maximum precision allowed
	 */
	public static int getMaxPrecision(int precision, String type)
	{
		int rtn;
		// NCHAR takes the 4000 limit here, while getDefaultPrecision gives it 2000.
		if(type.equals(DataType.VARCHAR2.toString()) || type.equals(DataType.NCHAR.toString()) || type.equals(DataType.NVARCHAR2.toString()))
		{
			rtn = 4000;
		}
		else if(type.equals(DataType.NUMBER.toString()))
		{
			rtn = 38;
		}
		else if(type.equals(DataType.FLOAT.toString()))
		{
			rtn = 126;
		}
		else if(type.equals(DataType.CHAR.toString()))
		{
			rtn = 2000;
		}
		else
		{
			rtn = precision;
		}

		return rtn;
	}

}
