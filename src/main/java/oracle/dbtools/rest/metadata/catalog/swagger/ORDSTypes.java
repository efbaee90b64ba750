package oracle.dbtools.rest.metadata.catalog.swagger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Parameter;

/**
 * The types of the parameters and columns of a module's handlers. A parameter's own types
 * (STRING, INT, DOUBLE, ...; an implicit bind has none and is a string) are simple and stand in a
 * document as they are; any other type, such as a column's database type, is described once among
 * the document's definitions.
 */
@Provides
public class ORDSTypes {

	public boolean isSimpleType(Parameter param) {
		// The match ignores case, in the root locale, so the user's locale cannot change it. A
		// null type counts as simple.
		return param.paramType == null || SIMPLE.contains(param.paramType.toUpperCase(Locale.ROOT));
	}

	/**
	 * @return the regular expression that a value of the simple type matches, null for any text
	 */
	public String getSimpleTypePattern(String paramType) {
		// Null maps to "" because a switch on a null String throws NullPointerException.
		switch (paramType == null ? "" : paramType.toUpperCase(Locale.ROOT)) {
		case "INT":
		case "INTEGER":
		case "LONG":
			// "+12" and "-007" match; "1.0" does not.
			return "^[+-]?[0-9]+$";
		case "DOUBLE":
			// Accepts "3", "3.", ".5" and "-2.25"; a lone "." fails.
			return "^[+-]?([0-9]+\\.?[0-9]*|\\.[0-9]+)$";
		case "BOOLEAN":
			return "^(true|false)$";
		default:
			return null;
		}
	}

	/**
	 * @return the database's name of a type as a definition's name ({@code TIMESTAMP WITH TIME ZONE}
	 *         gives {@code TIMESTAMP_WITH_TIME_ZONE})
	 */
	public String normalizeComplexType(String typeName) {
		// Trims first, so " date " gives "DATE"; only spaces become underscores.
		return typeName == null ? null : typeName.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
	}

	private static final Set<String> SIMPLE = new HashSet<>(
			Arrays.asList("STRING", "INT", "INTEGER", "LONG", "DOUBLE", "BOOLEAN", "TIMESTAMP"));
}
