package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * The manifest of the resource modules and privileges that a class-path entry brings,
 * {@code META-INF/manifest.json}:
 * {@code {"modules": ["path/of/module.xml", ...], "privileges": ["path/of/privileges.json", ...], "enabledBy": "setting"}},
 * the paths those of class-path resources. With {@code enabledBy} the manifest counts only while
 * that boolean setting is true, as a servlet's {@code @EnabledBy} does.
 */
final class StaticManifest {

	private StaticManifest(List<String> modules, List<String> privileges, String enabledBy) {
		this.modules = modules;
		this.privileges = privileges;
		this.enabledBy = enabledBy;
	}

	static StaticManifest read(InputStream in) throws IOException {
		final JsonNode json = new ObjectMapper().readTree(in);
		
		// Empty input, or a top-level array or scalar, is rejected before any field is read.
		if (json == null || !json.isObject()) {
			throw new IOException("A manifest is a JSON object: " + json);
		}
		// An absent key gives a missing node, so an absent list becomes empty and an absent
		// enabledBy becomes null.
		return new StaticManifest(texts(json.path("modules")), texts(json.path("privileges")),
				json.path("enabledBy").asText(null));
	}

	private static List<String> texts(JsonNode array) {
		final List<String> texts = new ArrayList<>();
		// Each element is taken as text. A missing node has no elements, so it gives an empty
		// list.
		array.forEach(text -> texts.add(text.asText()));
		return texts;
	}

	boolean isEnabled(Configuration conf) {
		// Any value but "true", in any case, disables the manifest; Boolean.parseBoolean gives
		// false for null.
		return enabledBy == null || Boolean.parseBoolean(conf.get(enabledBy));
	}

	Iterable<String> modules() {
		return modules;
	}

	Iterable<String> privileges() {
		return privileges;
	}

	private final String enabledBy;
	private final List<String> modules;
	private final List<String> privileges;
}
