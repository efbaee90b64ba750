package oracle.dbtools.raptor.datatypes;

/**
 * The form in which a {@link DataValue} hands out its value.
 */
public enum ValueType {
	/** the type's own Java form */
	DEFAULT,
	/** the form the JDBC driver binds and returns (e.g. a Blob, an InputStream, a BigDecimal) */
	JDBC,
	/** the database driver's internal form */
	DATUM
}
