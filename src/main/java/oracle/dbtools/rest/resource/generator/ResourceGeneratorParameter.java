package oracle.dbtools.rest.resource.generator;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.rest.resource.modules.ResourceParameter;

/**
 * A parameter of a resource's SQL.
 */
public interface ResourceGeneratorParameter {

	String name();

	/**
	 * Declares the parameter on a statement being built.
	 */
	Statement.Builder add(Statement.Builder stmt);

	/**
	 * Puts the value into the parameter values, under the parameter's name.
	 */
	void bind(Map<String, Object> params, Object value);

	/**
	 * @return the name the parameter goes by in the request: a header, a query or template
	 *         parameter
	 */
	default String aliasing() {
		// By default the request uses the bind name.
		return name();
	}

	/**
	 * By default a parameter comes from the URI and is input only.
	 */
	default Kind kind() {
		return Kind.URI;
	}

	default ParameterAccess access() {
		return ParameterAccess.IN;
	}

	/**
	 * Where a parameter's value comes from or goes to: the request URI (its template and query
	 * parameters), a request header, or a response header.
	 */
	enum Kind {
		URI, HEADER, RESPONSE;

		/**
		 * @return the kind of that name, in any case; URI for none
		 */
		public static Kind value(String name) {
			// Null or empty gives URI. Other names are trimmed and upper-cased, so " header "
			// gives HEADER. Any other name makes valueOf throw IllegalArgumentException.
			return name == null || name.isEmpty() ? URI : valueOf(name.trim().toUpperCase(Locale.ROOT));
		}

		/**
		 * @return the name of the type as the REST metadata keeps it ({@code STRING}, {@code INT},
		 *         {@code DOUBLE}, {@code BOOLEAN}, {@code LONG}, {@code TIMESTAMP},
		 *         {@code RESULTSET}); a database type name is turned into the nearest of these
		 */
		public static String databaseTypeName(String type, ResourceParameter.TypeSystem system) {
			// A null type means STRING, and names are trimmed and upper-cased before mapping.
			// Under DATABASE, "varchar2" gives STRING, NUMBER gives DOUBLE and DATE gives
			// TIMESTAMP. Any other name passes through unchanged.
			final String name = type == null ? "STRING" : type.trim().toUpperCase(Locale.ROOT);
			if (system == ResourceParameter.TypeSystem.DATABASE) {
				switch (name) {
				case "VARCHAR2":
				case "VARCHAR":
				case "CHAR":
				case "CLOB":
					return "STRING";
				case "NUMBER":
					return "DOUBLE";
				case "DATE":
					return "TIMESTAMP";
				default:
					break;
				}
			}
			return name;
		}

		/**
		 * @return the Java type of a type name of the REST metadata
		 * @throws IllegalArgumentException for another name
		 */
		public static Class<?> databaseType(String type) {
			// Mapped as MODULE, so database names are not translated here: "NUMBER" is rejected,
			// while "int" gives Long. A null type gives String.
			switch (databaseTypeName(type, ResourceParameter.TypeSystem.MODULE)) {
			case "STRING":
				return String.class;
			case "INT":
			case "LONG":
				return Long.class;
			case "DOUBLE":
				return BigDecimal.class;
			case "BOOLEAN":
				return Boolean.class;
			case "TIMESTAMP":
				return Timestamp.class;
			case "RESULTSET":
				return ResultSet.class;
			default:
				// The message is the type as the caller gave it.
				throw new IllegalArgumentException(type);
			}
		}
	}
}
