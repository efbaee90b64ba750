package oracle.dbtools.common.stmt;

import oracle.dbtools.raptor.datatypes.DataType;

/**
 * A SQL statement: its text, its {@code :name} parameters (iterated by name) and the columns whose
 * generated values it returns.
 */
public interface Statement extends Iterable<String> {

	/**
	 * A declared parameter of a statement.
	 */
	interface Parameter {
		/**
		 * @return the access, IN when not declared
		 */
		ParameterAccess access();

		/**
		 * @return the data type, or null when the parameter is typed by class
		 */
		DataType datatype();

		/**
		 * @return true when a value is bound into the statement
		 */
		boolean inbound();

		/**
		 * @return the class of the parameter's values as the caller sees them
		 */
		Class<?> logicalType();

		String name();

		/**
		 * @return true when the statement returns a value through the parameter
		 */
		boolean outbound();

		/**
		 * @return the class of the parameter's values as the database driver sees them
		 */
		Class<?> physicalType();
	}

	/**
	 * How the statement's text is read.
	 */
	enum Type {
		/** SQL with {@code :name} binds; the parameters are made to match the names in the text */
		SQL,
		/** text handed to the JDBC driver as is; the parameters are kept as declared */
		JDBC
	}

	/**
	 * Builds a {@link Statement}; the text is appended piece by piece.
	 */
	interface Builder {
		Builder append(char c);

		Builder append(CharSequence text);

		/**
		 * start is inclusive and end exclusive, as in CharSequence.subSequence.
		 */
		Builder append(CharSequence text, int start, int end);

		Statement build();

		/**
		 * @param text replaces the whole text
		 */
		Builder content(CharSequence text);

		Builder generatedColumns(Iterable<String> columns);

		Builder generatedColumns(String... columns);

		/**
		 * Declares an IN parameter of class String.
		 */
		Builder parameter(String name);

		Builder parameter(String name, Class<?> type);

		Builder parameter(String name, Class<?> logicaltype, Class<?> physicaltype);

		Builder parameter(String name, Class<?> logicaltype, Class<?> physicaltype, ParameterAccess access);

		Builder parameter(String name, Class<?> type, ParameterAccess access);

		Builder parameter(String name, DataType datatype);

		Builder parameter(String name, DataType datatype, ParameterAccess access);

		/**
		 * The parameter is stored under the given name, which need not equal parameter.name().
		 */
		Builder parameter(String name, Parameter parameter);

		Builder parameters(Iterable<? extends Parameter> parameters);

		/**
		 * Null or empty text is ignored.
		 */
		Builder prepend(CharSequence text);

		Type type();
	}

	Iterable<String> generatedColumns();

	/**
	 * The builder starts from this statement's text, parameters and generated columns.
	 */
	Builder modify();

	/**
	 * @return the parameters through which the statement returns values
	 */
	Iterable<Parameter> outbound();

	/**
	 * @throws IllegalArgumentException when no parameter has the name
	 */
	Parameter parameter(String name);

	String text();

	Type type();

	/**
	 * @return true when the statement has every one of the parameters
	 */
	boolean usesParameter(String... names);

	/**
	 * Unquoted names match in any letter case; a double-quoted name matches only the same quoted
	 * name.
	 */
	boolean usesParameter(String name);

	/**
	 * @return the statement's text on one line, line breaks shown as {@code \n}, for messages
	 */
	static String encode(Statement stmt) {
		// Carriage returns are dropped before line feeds are escaped, so a CRLF line end becomes a
		// single \n.
		return stmt.text().replace("\r", "").replace("\n", "\\n");
	}
}
