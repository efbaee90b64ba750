package oracle.dbtools.restsql.util.binds;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.rest.script.model.bind.SQLBind;

/**
 * The binds of a request as the values a statement is bound with: each name with its first value
 * (null for a bind without one, e.g. an OUT bind).
 */
public class DataValueBindConverter {

	public DataValueBindConverter(final List<SQLBind> binds) {
		this.binds = binds;
	}

	public Map<String, DataValue> convertToMap() {
		final Map<String, DataValue> map = new LinkedHashMap<>();
		for (final SQLBind bind : binds) {
			// Only the first value is bound even when the bind holds more. A repeated name keeps
			// its first position with the later value.
			map.put(bind.getName(), bind.hasValue() ? bind.getInDataValues().get(0) : null);
		}
		return map;
	}

	private final List<SQLBind> binds;
}
