package oracle.sql.json;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.json.Json;
import javax.json.JsonValue;
import javax.json.stream.JsonParser;

import oracle.jdbc.driver.json.binary.OsonConstants;

/**
 * Stand-in for the database maker's factory of JSON parsers, generators and values: the members
 * that the program calls, handed on to the JSON-P library (javax.json). The maker's binary format
 * is not rebuilt: the stand-in's binary form is {@link OsonConstants#MAGIC_BYTES} followed by the
 * value as UTF-8 JSON text.
 */
public class OracleJsonFactory {

	public OracleJsonValue createNull() {
		return new Value(JsonValue.NULL);
	}

	public OracleJsonParser createJsonTextParser(Reader reader) {
		return new Parser(Json.createParser(reader));
	}

	public OracleJsonParser createJsonTextParser(InputStream in) {
		return createJsonTextParser(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public OracleJsonParser createJsonBinaryParser(InputStream in) {
		try {
			final byte[] magic = in.readNBytes(OsonConstants.MAGIC_BYTES.length);
			if (!java.util.Arrays.equals(magic, OsonConstants.MAGIC_BYTES)) {
				throw new IllegalArgumentException("Not a JSON value in binary form");
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return createJsonTextParser(in);
	}

	public OracleJsonParser createJsonBinaryParser(ByteBuffer buf) {
		final byte[] bytes = new byte[buf.remaining()];
		buf.get(bytes);
		return createJsonBinaryParser(new ByteArrayInputStream(bytes));
	}

	public OracleJsonGenerator createJsonBinaryGenerator(OutputStream out) {
		return new OracleJsonGenerator() {
			@Override
			public OracleJsonGenerator write(OracleJsonValue value) {
				try {
					out.write(OsonConstants.MAGIC_BYTES);
					out.write(value.toString().getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				return this;
			}

			@Override
			public void close() {
				try {
					out.flush();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		};
	}

	/** A JSON-P value. */
	private static final class Value implements OracleJsonValue {

		Value(JsonValue value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value.toString();
		}

		private final JsonValue value;
	}

	/** A JSON-P parser. */
	private static final class Parser implements OracleJsonParser {

		Parser(JsonParser parser) {
			this.parser = parser;
		}

		@Override
		public void next() {
			parser.next();
		}

		@Override
		public OracleJsonValue getValue() {
			return new Value(parser.getValue());
		}

		@Override
		public void close() {
			parser.close();
		}

		private final JsonParser parser;
	}
}
