package oracle.dbtools.crest.model;

/**
 * How a redaction policy masks a value: by its function type (0: partial masking with function
 * parameters, else a regular expression with its pattern, replacement, position, occurrence and
 * match parameter), for a kind of data type.
 */
public class MaskTemplate extends ModelIDObject {

	private int functionType;

	private int dataType;

	/**
	 * Text fields start empty rather than null.
	 */
	private String functionParameters = ""; //$NON-NLS-1$

	private String pattern = ""; //$NON-NLS-1$

	private String replaceString = ""; //$NON-NLS-1$

	/**
	 * Defaults kept as text: position 1, and occurrence 0, which in REGEXP_REPLACE replaces every
	 * match.
	 */
	private String position = "1"; //$NON-NLS-1$

	private String occurrence = "0"; //$NON-NLS-1$

	private String matchParameter = ""; //$NON-NLS-1$

	public int getFunctionType() {
		return functionType;
	}

	public void setFunctionType(int functionType) {
		this.functionType = functionType;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getFunctionParameters() {
		return functionParameters;
	}

	/**
	 * Takes the function parameters as the database keeps them, e.g. {@code VVVFVVVVV,VVV-VVVV,*,1,3}.
	 */
	public void parseFunctionParameters(String value) {
		// Null becomes empty and surrounding spaces are trimmed, so getFunctionParameters never
		// returns null.
		functionParameters = value == null ? "" : value.trim();
	}

	public String getPattern() {
		return pattern;
	}

	public String getReplaceString() {
		return replaceString;
	}

	public String getPosition() {
		return position;
	}

	public String getOccurrence() {
		return occurrence;
	}

	public String getMatchParameter() {
		return matchParameter;
	}
}
