package oracle.dbtools.common.stmt.jdbc;

import java.sql.Clob;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.util.PrimitiveTypes;

/**
 * What a {@link BindableCall} returned: its OUT parameter values by name (in any letter case) and
 * the rows each execution affected.
 */
public class BindableCallResults extends AbstractMap<String, Object> {

	BindableCallResults(Map<String, Object> values, int[] rowsAffected) {
		this.values = values;
		this.rowsAffected = rowsAffected;
	}

	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		return values.entrySet();
	}

	@Override
	public Object get(Object name) {
		// Keys match in any letter case when the map comes from BindableCall.
		return values.get(name);
	}

	/**
	 * @return the value converted to the type (a CLOB read as text), null for a null value
	 */
	public <T> T get(String name, Class<T> type) throws SQLException {
		Object value = values.get(name);
		if (value instanceof Clob && type == String.class) {
			Clob clob = (Clob) value;
			// JDBC positions start at 1, so this reads the whole CLOB.
			value = clob.getSubString(1, (int) clob.length());
		}
		// Null stays null and a value already of the type is returned as is; anything else is
		// converted by PrimitiveTypes.
		return value == null || type.isInstance(value) ? type.cast(value) : PrimitiveTypes.valueOf(value, type);
	}

	/**
	 * @return the rows each execution affected (one entry unless batched); -1 when it returned rows
	 */
	public int[] rowsAffected() {
		// A copy, so callers cannot change the stored counts.
		return rowsAffected.clone();
	}

	private final int[] rowsAffected;
	private final Map<String, Object> values;
}
