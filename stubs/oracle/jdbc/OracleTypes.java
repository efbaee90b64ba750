package oracle.jdbc;

import java.sql.Types;

/**
 * Stand-in for the database maker's type codes (oracle.jdbc.OracleTypes): the java.sql.Types
 * codes under the names callers use.
 */
public abstract class OracleTypes {

	public static final int ARRAY = Types.ARRAY;
	public static final int BIGINT = Types.BIGINT;
	public static final int BINARY = Types.BINARY;
	public static final int BIT = Types.BIT;
	public static final int BLOB = Types.BLOB;
	public static final int BOOLEAN = Types.BOOLEAN;
	public static final int CHAR = Types.CHAR;
	public static final int CLOB = Types.CLOB;
	public static final int DATE = Types.DATE;
	public static final int DECIMAL = Types.DECIMAL;
	public static final int DOUBLE = Types.DOUBLE;
	public static final int FLOAT = Types.FLOAT;
	public static final int INTEGER = Types.INTEGER;
	public static final int NCHAR = Types.NCHAR;
	public static final int NCLOB = Types.NCLOB;
	public static final int NULL = Types.NULL;
	public static final int NUMBER = Types.NUMERIC;
	public static final int NUMERIC = Types.NUMERIC;
	public static final int NVARCHAR = Types.NVARCHAR;
	public static final int OTHER = Types.OTHER;
	/**
	 * RAW is the VARBINARY code (-3) here, unlike the maker's driver, where OracleTypes.RAW is -2.
	 */
	public static final int RAW = Types.VARBINARY;
	public static final int STRUCT = Types.STRUCT;
	public static final int TIMESTAMP = Types.TIMESTAMP;
	/**
	 * TIMESTAMPTZ is the java.sql.Types code 2014 here, unlike the maker's driver, whose
	 * OracleTypes.TIMESTAMPTZ is -101.
	 */
	public static final int TIMESTAMPTZ = Types.TIMESTAMP_WITH_TIMEZONE;
	public static final int VARBINARY = Types.VARBINARY;
	public static final int VARCHAR = Types.VARCHAR;

	private OracleTypes() {
	}
}
