/*
 * Turns a JSON request body into a Script holding one process. The constructor parses the body,
 * request() builds the single SQLRequest with its statements, paging and binds, and bind() turns
 * each bind object into a SQLBind whose values are typed through dataType() against the connection
 * in sqlDeps. The script is built once in the constructor, and getScript() only returns it.
 * Numeric fields such as offset, limit and index may arrive as JSON numbers or as text, and
 * number() accepts both.
 */
package oracle.dbtools.restsql.input;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.jdbc.datatype.GenericJDBCDataTypeFactory;
import oracle.dbtools.json.objects.JSONObjectsProvider;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.rest.script.InputRecognizer;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.SQLProcessImpl;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.rest.script.model.bind.SQLBind;
import oracle.dbtools.rest.script.model.bind.SQLBindImpl;

/**
 * Reads an {@code application/json} body:
 * {@code {"statementText": "...", "offset": n, "limit": n, "binds": [{"name"|"index", "data_type", "value", "mode", "batch"}]}}.
 * A statementText array is a batch of statements, one per element. A bind with {@code "batch": true}
 * holds one value per execution in a value array.
 */
public class JSONRecognizer implements InputRecognizer {

	/**
	 * Strict: a body without statementText is refused.
	 */
	public JSONRecognizer(final BufferedReader reader, final SQLDependencies sqlDeps, final HttpServletRequest request)
			throws IOException {
		this(reader, sqlDeps, request, true);
	}

	/**
	 * @param strict false: a body without statementText gives a script with nothing to run
	 */
	public JSONRecognizer(final BufferedReader reader, final SQLDependencies sqlDeps, final HttpServletRequest request,
			final boolean strict) throws IOException {
		// sqlDeps is assigned first because request() and dataType() read its conf and conn while
		// the constructor is still running.
		this.sqlDeps = sqlDeps;
		final Object json = new JSONObjectsProvider().read(reader);
		if (!(json instanceof JSONObject)) {
			// Anything but an object, such as a top-level array or a bare string, is refused
			// before any field is read.
			throw new IllegalArgumentException("The body is not a JSON object");
		}
		final JSONObject body = (JSONObject) json;
		final Object text = body.get(STATEMENT_TEXT);
		final SQLProcessImpl.Builder process = new SQLProcessImpl.Builder();
		// Without statementText the process gets no request, so in non-strict mode the script
		// still holds one process with nothing to run.
		if (text == null) {
			if (strict) {
				throw new IllegalArgumentException("The body has no " + STATEMENT_TEXT);
			}
		} else {
			process.addSQLRequest(request(body, text));
		}
		// The script always holds exactly one process, whether or not that process carries a
		// request.
		script = Script.builder().addSQLProcess(process.build()).build();
	}

	@Override
	public Script getScript() {
		return script;
	}

	private SQLRequest request(final JSONObject body, final Object text) {
		final SQLRequest.Builder b = SQLRequest.builder();
		// A JSON array makes a batch request, and each element, whatever its JSON type, is added
		// as one statement in its text form.
		if (text instanceof List) {
			b.requestType(SQLRequest.RequestType.BATCH);
			for (final Object sql : (List<?>) text) {
				b.sql(String.valueOf(sql));
			}
		} else {
			// Any other value, even a JSON number, is used as its text.
			b.sql(text.toString());
		}
		// Both offset and limit are optional, and a text value that is not a whole number makes
		// Long.valueOf throw NumberFormatException.
		final Long offset = number(body.get(OFFSET));
		final Long limit = number(body.get(LIMIT));
		if (offset != null) {
			b.offset(offset);
		}
		// The fallback limit is looked up as misc.pagination.maxRows, then jdbc.maxRows, then
		// 10000; for example, offset 20 with no limit and neither setting present pages with limit
		// 10000.
		if (limit != null) {
			b.limit(limit);
		} else if (offset != null) {
			// an offset alone pages with the most rows a page may have
			b.limit(number(sqlDeps.conf.get("misc.pagination.maxRows", sqlDeps.conf.get("jdbc.maxRows", "10000"))));
		}
		final Object binds = body.get(BINDS);
		// Binds are read only when the field is an array, and any other value is ignored.
		if (binds instanceof List) {
			int index = 0;
			for (final Object bind : (List<?>) binds) {
				// The index counts from 1 and becomes the position of a bind that gives no index,
				// so the third array element gets position 3.
				++index;
				if (!(bind instanceof JSONObject)) {
					throw new IllegalArgumentException("A bind is not a JSON object: " + bind);
				}
				b.bind(bind((JSONObject) bind, index));
			}
		}
		return b.build();
	}

	/**
	 * An explicit index field wins over the array position, the data type defaults to VARCHAR2,
	 * and mode() defaults the mode to IN.
	 */
	private SQLBind bind(final JSONObject json, final int position) {
		final Long index = number(json.get(SQLBind.INDEX));
		final Object name = json.get(SQLBind.NAME);
		final Object typeName = json.get(SQLBind.DATA_TYPE);
		final DataType dataType = dataType(typeName == null ? "VARCHAR2" : typeName.toString());
		// Only true, or the text "true" in any case, marks a batch bind; a missing field becomes
		// the text "null", which parses as false.
		final boolean batch = Boolean.parseBoolean(String.valueOf(json.get(SQLBind.BATCH)));
		final Object value = json.get(SQLBind.VALUE);
		final List<DataValue> values = new ArrayList<>();
		// A batch bind with an array keeps one value per element. A non-batch bind, or a batch
		// bind with a single value, keeps the whole value as its one value, and a null value
		// leaves the list empty.
		if (batch && value instanceof List) {
			for (final Object v : (List<?>) value) {
				values.add(dataType.getDataValue(v));
			}
		} else if (value != null) {
			values.add(dataType.getDataValue(value));
		}
		return new SQLBindImpl.Builder().index(index == null ? position : index).name(name == null ? null : name.toString())
				.dataType(dataType).inDataValues(values).bindJSONObject(json)
				.bindDefinitionType(SQLBind.BindDefinitionType.JSON).mode(mode(json.get(SQLBind.MODE)))
				.bindProcess(batch ? SQLBind.BindProcess.BATCH : SQLBind.BindProcess.INDIVIDUAL)
				.properties(Collections.emptyMap()).build();
	}

	/**
	 * Compares each mode's JSON name with the given text, ignoring case; a missing mode (text
	 * "null") or one that matches nothing gives IN.
	 */
	private static SQLBind.BindMode mode(final Object mode) {
		for (final SQLBind.BindMode m : SQLBind.BindMode.values()) {
			if (m.getJSONName().equalsIgnoreCase(String.valueOf(mode))) {
				return m;
			}
		}
		return SQLBind.BindMode.IN;
	}

	/**
	 * The name is trimmed and upper-cased, so " number " and NUMBER resolve alike. The type name
	 * plus the JDBC code from typeCode() form the metadata that the factory resolves against the
	 * connection.
	 */
	private DataType dataType(final String name) {
		final String type = name.trim().toUpperCase(Locale.ROOT);
		final Map<TypeMetadata.Attribute, Object> attributes = new EnumMap<>(TypeMetadata.Attribute.class);
		attributes.put(TypeMetadata.Attribute.DATA_TYPE, type);
		attributes.put(TypeMetadata.Attribute.TYPE_CODE, typeCode(type));
		return GenericJDBCDataTypeFactory.getInstance().getDataType(sqlDeps.conn,
				DataTypeFactory.getInstance().getTypeMetadata(attributes));
	}

	/**
	 * Any name not listed here falls back to Types.VARCHAR, including VARCHAR2 and names with a
	 * size such as NUMBER(10).
	 */
	private static int typeCode(final String type) {
		switch (type) {
		case "NUMBER":
		case "NUMERIC":
		case "INTEGER":
		case "BINARY_DOUBLE":
		case "BINARY_FLOAT":
			return Types.NUMERIC;
		case "DATE":
			return Types.DATE;
		case "TIMESTAMP":
			return Types.TIMESTAMP;
		case "CLOB":
			return Types.CLOB;
		case "BLOB":
			return Types.BLOB;
		default:
			return Types.VARCHAR;
		}
	}

	/**
	 * Returns null for a missing value, the truncated long of a JSON number (2.7 gives 2), or the
	 * trimmed text parsed as a whole number.
	 */
	private static Long number(final Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return Long.valueOf(value.toString().trim());
	}

	private static final String STATEMENT_TEXT = "statementText";
	private static final String OFFSET = "offset";
	private static final String LIMIT = "limit";
	private static final String BINDS = "binds";

	private final SQLDependencies sqlDeps;
	private final Script script;
}
