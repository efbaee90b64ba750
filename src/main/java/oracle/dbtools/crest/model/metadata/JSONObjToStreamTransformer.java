package oracle.dbtools.crest.model.metadata;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import oracle.dbtools.crest.util.string.StringUtilities;

/**
 * Writes design objects to a stream as JSON.
 */
public class JSONObjToStreamTransformer {

	/**
	 * Writes each array as one JSON object of name/value pairs: the even entries are the names,
	 * each odd entry is the JSON text of the value before it, e.g. {"name", "\"details\""} gives
	 * {"name":"details"}. The objects are separated by commas, enclosed in brackets when asArray
	 * is true.
	 */
	public static void addListOfObjectsInArrays(List<String[]> objects, Writer writer, boolean asArray) throws IOException {
		// With asArray false the objects are only joined by commas, so the caller writes the
		// enclosing syntax. An empty list gives [] or nothing.
		if (asArray) {
			writer.write('[');
		}
		boolean firstObject = true;
		for (String[] object : objects) {
			if (!firstObject) {
				writer.write(',');
			}
			firstObject = false;
			writer.write('{');
			// Entries are taken in pairs, so an empty array gives {} and an odd last entry is not
			// written.
			for (int i = 0; i + 1 < object.length; i += 2) {
				if (i > 0) {
					writer.write(',');
				}
				writer.write('"');
				writer.write(StringUtilities.encodeAttributeValueJSON(object[i]));
				writer.write("\":");
				// The value is written as given, not escaped, so it must already be JSON text. A
				// null value becomes the literal null.
				writer.write(object[i + 1] == null ? "null" : object[i + 1]);
			}
			writer.write('}');
		}
		if (asArray) {
			writer.write(']');
		}
	}
}
