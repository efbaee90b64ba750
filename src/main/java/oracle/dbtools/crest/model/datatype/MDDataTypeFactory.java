package oracle.dbtools.crest.model.datatype;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the native data types of one database type from their encoding: the type's name followed
 * by its parameters, e.g. {@code NUMBER (precision, scale)}.
 */
public class MDDataTypeFactory {

	private final String rdbmsName;

	public MDDataTypeFactory(String rdbmsName) {
		this.rdbmsName = rdbmsName;
	}

	/**
	 * @return the name and the parameters of an encoded type, e.g. [NUMBER, precision, scale]
	 */
	public static String[] tokenize(String encoded) {
		List<String> tokens = new ArrayList<String>();
		// Example: "NUMBER (10, 2)" gives [NUMBER, 10, 2], and "DATE" gives [DATE].
		int open = encoded.indexOf('(');
		tokens.add((open < 0 ? encoded : encoded.substring(0, open)).trim());
		if (open >= 0) {
			int close = encoded.lastIndexOf(')');
			// Without a closing parenthesis the rest of the text is taken. Blank parameters are
			// dropped, so "X()" gives [X].
			String params = encoded.substring(open + 1, close < open ? encoded.length() : close);
			for (String param : params.split(",")) {
				if (!param.trim().isEmpty()) {
					tokens.add(param.trim());
				}
			}
		}
		return tokens.toArray(new String[0]);
	}

	/**
	 * @param encoded the type's name and parameters as text, e.g. {@code NUMBER (10, 2)}
	 */
	public MDDataType createStringEncodedType(String encoded) {
		return createStringEncodedType(tokenize(encoded));
	}

	/**
	 * @param params the type's name followed by its parameters: values, or the parameters' names
	 *        where no value was given, which are left out (NUMBER with precision 10 and no scale
	 *        is NUMBER (10))
	 * @return the type: without parameters implicitly sized, with two a precision and scale, else
	 *         sized
	 */
	public MDDataType createStringEncodedType(String[] params) {
		int given = params.length;
		// Trailing tokens that do not start with a digit are parameter names without values and
		// are cut off. The name at index 0 is never checked.
		while (given > 1 && !Character.isDigit(params[given - 1].charAt(0))) {
			given--;
		}
		String[] values = new String[given];
		System.arraycopy(params, 0, values, 0, given);
		// The kind follows the count before cutting: [NUMBER, 10, scale] becomes a packed type
		// with values [NUMBER, 10], written NUMBER (10).
		if (params.length == 1) {
			return new MDImplicitSized(values);
		} else if (params.length == 3) {
			return new MDPackedSized(values);
		}
		return new MDDataType(values);
	}
}
