package oracle.dbtools.restsql.util.binds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.rest.script.model.bind.SQLBind;

/**
 * The binds of a batch request: each bind holds one value per execution of the batch.
 */
public class BatchDataValueBindConverter {

	public BatchDataValueBindConverter(final List<SQLBind> binds) {
		this.binds = binds;
	}

	/**
	 * @return each name with all its values
	 */
	public Map<String, List<DataValue>> convertToMap() {
		// Order follows the binds; a repeated name keeps its first position but holds the later
		// bind's values.
		final Map<String, List<DataValue>> map = new LinkedHashMap<>();
		for (final SQLBind bind : binds) {
			map.put(bind.getName(), bind.getInDataValues());
		}
		return map;
	}

	/**
	 * @return one map of names to values per execution; a bind with fewer values keeps its last
	 */
	public List<Map<String, DataValue>> convertToMaps() {
		// The longest value list sets the number of executions; no binds, or only empty lists,
		// give an empty result.
		int executions = 0;
		for (final SQLBind bind : binds) {
			executions = Math.max(executions, bind.getInDataValues().size());
		}
		final List<Map<String, DataValue>> maps = new ArrayList<>();
		for (int i = 0; i < executions; i++) {
			final Map<String, DataValue> map = new LinkedHashMap<>();
			for (final SQLBind bind : binds) {
				final List<DataValue> values = bind.getInDataValues();
				// A shorter list repeats its last value: [a, b] over 3 executions gives a, b, b.
				// An empty list gives null every time.
				map.put(bind.getName(), values.isEmpty() ? null : values.get(Math.min(i, values.size() - 1)));
			}
			maps.add(map);
		}
		return maps;
	}

	private final List<SQLBind> binds;
}
