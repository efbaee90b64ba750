package oracle.dbtools.rest.resource.generator;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.rest.script.SQLDependencies;

/**
 * Reads the content of a handler given as an XML script ({@code <script>statement</script>}, the
 * root of {@code EmptyScript.xml} with the statement as its text).
 */
public final class XMLResourceUtility {

	private XMLResourceUtility() {
	}

	/**
	 * @return the metadata with the script's statement as its text content; the statement's binds
	 *         take the request's values as for any text content
	 */
	public static ResourceGeneratorMetadata createMetadataFromScriptXML(ResourceGeneratorMetadata metadata,
			SQLDependencies sqlDeps, HttpServletRequest request) {
		// The content must be XML, since text content answers null from xml(). The root element's
		// text, trimmed, becomes text content, and every other value is copied unchanged.
		return ResourceGeneratorMetadataImpl.builder(metadata)
				.content(metadata.content().xml().getDocumentElement().getTextContent().trim()).build();
	}
}
