package oracle.dbtools.installer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.common.install.VersionFormat;
import oracle.dbtools.common.reflect.ClassLoaderResources;

/**
 * The upgrade plan from {@code db/upgrade_versions.xml}: the scripts run first ({@code initial}),
 * the team folders of each version ({@code <version number="N"><team>core/upgrade/N</team>}), the
 * script that stamps each version reached ({@code update}, its first two arguments the state and
 * the version) and the scripts run last ({@code final}).
 */
public final class UpgradeVersionsXML {

	/**
	 * root is kept so the initial, update and final parts are read only when asked for.
	 */
	private UpgradeVersionsXML(Element root, Map<String, String> params, String schemaVersion) {
		this.root = root;
		this.params = params;
		// InstallParams always presets product.version, so the upper bound is present when those
		// parameters are passed.
		String productVersion = params.get("product.version");
		NodeList versions = root.getElementsByTagName("version");
		for (int i = 0; i < versions.getLength(); i++) {
			Element version = (Element) versions.item(i);
			String number = version.getAttribute("number");
			// Keeps versions later than the schema's and not later than the product's. With schema
			// 20.4 and product 21.2, versions 21.1 and 21.2 are kept, while 20.4 and 22.1 are not.
			if (VersionFormat.isEarlierVersion(schemaVersion, number)
					&& !VersionFormat.isEarlierVersion(productVersion, number)) {
				List<String> teams = new ArrayList<>();
				NodeList names = version.getElementsByTagName("team");
				for (int j = 0; j < names.getLength(); j++) {
					teams.add(names.item(j).getTextContent().trim());
				}
				// Insertion order is the file's order. A repeated number replaces the earlier
				// teams but keeps its first position.
				folders.put(number, teams);
			}
		}
	}

	/**
	 * @param schemaVersion the installed schema's version: only later versions are applied
	 */
	public static UpgradeVersionsXML getUpgradeVersions(ClassLoaderResources cl, Map<String, String> params,
			String schemaVersion) throws IOException {
		return new UpgradeVersionsXML(ScriptXML.document(cl, "upgrade_versions.xml").getDocumentElement(), params,
				schemaVersion);
	}

	/**
	 * @return the team folders by version, oldest first, of the versions after the schema's up to
	 *         the product's
	 */
	public Map<String, List<String>> getVersionFolders() {
		return folders;
	}

	public Scripts getInitialScripts() {
		return part("initial");
	}

	public Scripts getUpdateVersionScripts() {
		return part("update");
	}

	public Scripts getFinalScripts() {
		return part("final");
	}

	private Scripts part(String name) {
		// Only the first element of that name is used, and it must be present. All three parts
		// share the type "upgrade" until setLogName renames their log.
		return ScriptXML.scripts((Element) root.getElementsByTagName(name).item(0), "upgrade", params, false);
	}

	private final Element root;
	private final Map<String, String> params;
	private final Map<String, List<String>> folders = new LinkedHashMap<>();
}
