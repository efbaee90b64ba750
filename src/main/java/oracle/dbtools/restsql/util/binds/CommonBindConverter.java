/*
 * Converts each SQLBind into the engine's Bind, keyed by its upper-cased name in insertion order;
 * a later bind whose name differs only in case replaces the earlier one. Only the first value is
 * bound, and null when there is none.
 */
package oracle.dbtools.restsql.util.binds;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.rest.script.model.bind.SQLBind;

/**
 * The binds of a request as the script engine's bind variables, by upper-case name.
 */
public class CommonBindConverter {

	public CommonBindConverter(final List<SQLBind> binds) {
		this.binds = binds;
	}

	public Map<String, Bind> convertToMap() {
		final Map<String, Bind> map = new LinkedHashMap<>();
		for (final SQLBind bind : binds) {
			final Bind variable = new Bind(bind.getName().toUpperCase(),
					bind.hasValue() ? bind.getInDataValues().get(0) : null, mode(bind.getMode()));
			map.put(bind.getName().toUpperCase(), variable);
		}
		return map;
	}

	/**
	 * INOUT maps to INOUT, OUT and RETURNING map to OUT, and every other mode maps to IN.
	 */
	private static Bind.Mode mode(final SQLBind.BindMode mode) {
		if (mode == SQLBind.BindMode.INOUT) {
			return Bind.Mode.INOUT;
		}
		return mode == SQLBind.BindMode.OUT || mode == SQLBind.BindMode.RETURNING ? Bind.Mode.OUT : Bind.Mode.IN;
	}

	private final List<SQLBind> binds;
}
