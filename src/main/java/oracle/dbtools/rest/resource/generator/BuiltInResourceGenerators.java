package oracle.dbtools.rest.resource.generator;

/**
 * The source types of the generators that come with the program.
 */
public final class BuiltInResourceGenerators {

	private BuiltInResourceGenerators() {
	}

	/**
	 * @return whether the source type is that of a generator backed by a table or view, which the
	 *         handler's source names ({@code object/...}, and the JSON collection and item of one)
	 */
	public static boolean isObjectGenerator(String sourceType) {
		// Compared case-sensitively, unlike the case-insensitive generator lookup; a null type is
		// never an object generator.
		return sourceType != null && (sourceType.startsWith("object/") || sourceType.equals("json/collection")
				|| sourceType.equals("json/item"));
	}
}
