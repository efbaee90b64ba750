/*
 * Writes an ImmutableBean through JSONObjectsProvider and checks that each accessor becomes a
 * property according to its @Serialize policy. name() appears, secret(), marked NEVER, is left
 * out, and note(), marked NON_NULL, is dropped because it returns null. The writer closes before
 * the text is read.
 */
package oracle.dbtools.json.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.objects.ImmutableBean;
import oracle.dbtools.objects.SerializationPolicy;
import oracle.dbtools.objects.Serialize;
import oracle.dbtools.plugin.api.json.JSONWriter;

class JSONObjectsProviderTest {

	public static class Bean implements ImmutableBean {
		public String name() {
			return "a";
		}

		@Serialize(SerializationPolicy.NEVER)
		public String secret() {
			return "s";
		}

		@Serialize(SerializationPolicy.NON_NULL)
		public String note() {
			return null;
		}
	}

	@Test
	void beanKeepsItsSerializationPolicy() throws Exception {
		StringWriter text = new StringWriter();
		try (JSONWriter out = new JSONStreamsProvider().jsonWriter(text)) {
			new JSONObjectsProvider().write(out, new Bean());
		}
		assertEquals("{\"name\":\"a\"}", text.toString());
	}
}
