package oracle.jdbc.driver;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonValue;

import org.h2.api.Aggregate;

/**
 * Part of the stand-in for the database maker's server: the aggregate {@code json_dataguide(expr)},
 * made an H2 aggregate by {@code database.sql}. It reads the JSON documents of the group and gives
 * their flat data guide: a JSON array with one entry per path and type found, {@code o:path},
 * {@code type} and, for scalars and arrays, {@code o:length}, the longest value's length in bytes
 * rounded up to a power of two. Members of array elements have the array's path. Values that are
 * not JSON are skipped; a group without documents gives null.
 */
public final class JsonDataguide implements Aggregate {

	/** path and type -> longest length */
	private final Map<String, Integer> entries = new LinkedHashMap<>();

	@Override
	public void init(Connection conn) {
	}

	@Override
	public int getInternalType(int[] inputTypes) {
		return Types.CLOB;
	}

	@Override
	public void add(Object value) throws SQLException {
		if (value == null) {
			return;
		}
		String text = value instanceof Clob ? ((Clob) value).getSubString(1, (int) ((Clob) value).length())
				: value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString();
		JsonValue json;
		try (JsonReader reader = Json.createReader(new StringReader(text))) {
			json = reader.readValue();
		} catch (JsonException e) {
			return;
		}
		visit("$", json);
	}

	private void visit(String path, JsonValue value) {
		switch (value.getValueType()) {
		case OBJECT:
			record(path, "object", -1);
			for (Map.Entry<String, JsonValue> member : ((JsonObject) value).entrySet()) {
				visit(path + "." + member.getKey(), member.getValue());
			}
			break;
		case ARRAY:
			record(path, "array", value.toString().getBytes(StandardCharsets.UTF_8).length);
			for (JsonValue element : value.asJsonArray()) {
				if (element.getValueType() == JsonValue.ValueType.OBJECT) {
					for (Map.Entry<String, JsonValue> member : ((JsonObject) element).entrySet()) {
						visit(path + "." + member.getKey(), member.getValue());
					}
				} else {
					visit(path, element);
				}
			}
			break;
		case STRING:
			record(path, "string", ((javax.json.JsonString) value).getString().getBytes(StandardCharsets.UTF_8).length);
			break;
		case NUMBER:
			record(path, "number", value.toString().length());
			break;
		case TRUE:
		case FALSE:
			record(path, "boolean", value.toString().length());
			break;
		default:
			record(path, "null", 4);
		}
	}

	private void record(String path, String type, int length) {
		entries.merge(path + "\u0000" + type, length, Math::max);
	}

	@Override
	public Object getResult() {
		if (entries.isEmpty()) {
			return null;
		}
		JsonArrayBuilder guide = Json.createArrayBuilder();
		for (Map.Entry<String, Integer> entry : entries.entrySet()) {
			String[] key = entry.getKey().split("\u0000");
			javax.json.JsonObjectBuilder item = Json.createObjectBuilder().add("o:path", key[0]).add("type", key[1]);
			if (entry.getValue() >= 0) {
				int length = entry.getValue();
				item.add("o:length", length <= 1 ? 1 : Integer.highestOneBit(length - 1) << 1);
			}
			guide.add(item);
		}
		return guide.build().toString();
	}
}
