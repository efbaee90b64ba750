/*
 * Adapts a Jackson JsonGenerator to the plugin's JSONWriter interface, with each writer call
 * delegating to the generator and returning the writer for chaining. The generator never closes
 * the caller's Writer. Completing a top-level object or array pushes the buffered text into the
 * Writer without flushing the Writer itself.
 */
package oracle.dbtools.json;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * {@link JSONStreams} on Jackson's streaming generator.
 */
@Provides
public class JSONStreamsProvider implements JSONStreams {

	@Override
	public JSONWriter jsonWriter(Writer out) {
		try {
			JsonGenerator json = FACTORY.createGenerator(out);
			// Closing the JSONWriter then closes only the generator; the caller keeps ownership of
			// the Writer.
			json.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
			return new GeneratorWriter(json);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A single factory serves every writer created here.
	 */
	private static final JsonFactory FACTORY = new JsonFactory();

	private static final class GeneratorWriter implements JSONWriter {
		GeneratorWriter(JsonGenerator json) {
			this.json = json;
		}

		private interface Step {
			void run() throws IOException;
		}

		/**
		 * JSONWriter's methods declare no checked exceptions, so an IOException from the generator
		 * escapes as UncheckedIOException.
		 */
		private JSONWriter step(Step step) {
			try {
				step.run();
				return this;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public JSONWriter startObject() {
			return step(json::writeStartObject);
		}

		/**
		 * The end of the outermost value hands what was written on to the output (without flushing
		 * the output itself, so a response is not committed by it), as writers that are not closed
		 * still must show it.
		 */
		@Override
		public JSONWriter endObject() {
			return step(() -> {
				json.writeEndObject();
				flushAtRoot();
			});
		}

		/**
		 * Acts only when the closing token returned the generator to root level, meaning a whole
		 * top-level value is complete. FLUSH_PASSED_TO_STREAM is switched off so that json.flush()
		 * empties Jackson's buffer into the Writer without calling Writer.flush(). The caller's
		 * setting is restored afterwards.
		 */
		private void flushAtRoot() throws IOException {
			if (json.getOutputContext().inRoot()) {
				boolean passed = json.isEnabled(JsonGenerator.Feature.FLUSH_PASSED_TO_STREAM);
				json.disable(JsonGenerator.Feature.FLUSH_PASSED_TO_STREAM);
				json.flush();
				json.configure(JsonGenerator.Feature.FLUSH_PASSED_TO_STREAM, passed);
			}
		}

		@Override
		public JSONWriter startArray() {
			return step(json::writeStartArray);
		}

		@Override
		public JSONWriter endArray() {
			return step(() -> {
				json.writeEndArray();
				flushAtRoot();
			});
		}

		@Override
		public JSONWriter propertyName(String name) {
			return step(() -> json.writeFieldName(name));
		}

		@Override
		public JSONWriter property(String name, String value) {
			return step(() -> json.writeStringField(name, value));
		}

		@Override
		public JSONWriter value(String value) {
			return step(() -> json.writeString(value));
		}

		@Override
		public JSONWriter value(Number value) {
			// Null becomes JSON null; Double and Float are written as double; BigDecimal and
			// BigInteger keep full precision. Any other Number goes through longValue(), so an
			// Integer 5 writes 5 and a fraction in such a type is dropped.
			return step(() -> {
				if (value == null) {
					json.writeNull();
				} else if (value instanceof Double || value instanceof Float) {
					json.writeNumber(value.doubleValue());
				} else if (value instanceof java.math.BigDecimal) {
					json.writeNumber((java.math.BigDecimal) value);
				} else if (value instanceof java.math.BigInteger) {
					json.writeNumber((java.math.BigInteger) value);
				} else {
					json.writeNumber(value.longValue());
				}
			});
		}

		@Override
		public JSONWriter value(boolean value) {
			return step(() -> json.writeBoolean(value));
		}

		@Override
		public JSONWriter nullValue() {
			return step(json::writeNull);
		}

		@Override
		public JSONWriter flush() {
			return step(json::flush);
		}

		@Override
		public void close() {
			// Closes the generator only; with AUTO_CLOSE_TARGET disabled, the Writer stays open
			// for the caller.
			step(json::close);
		}

		private final JsonGenerator json;
	}
}
