package oracle.dbtools.installer;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.util.Passwords;

/**
 * Reads the script descriptors of the teams: {@code db/<team>/<step>.xml} on the class path, such
 * as {@code db/core/install.xml}:
 *
 * <pre>
 * &lt;scripts folder="core/install/"&gt;
 *   &lt;script name="ords_install.sql" description="INSTALL_CORE" common="true"&gt;
 *     &lt;arg param="schema.name"/&gt; &lt;arg&gt;literal&lt;/arg&gt;
 *   &lt;/script&gt;
 * &lt;/scripts&gt;
 * </pre>
 *
 * An argument names an install parameter (a password parameter, stored encoded with a leading
 * "@", is handed on clear; the schema password's generate marker becomes a new random password) or
 * is written out; {@code path} gives a script folder other than the descriptor's; a script marked
 * {@code common} also runs when only the common users are installed.
 */
public final class ScriptXML {

	private ScriptXML() {
	}

	/**
	 * With commonUserOnly set, only scripts marked common="true" are kept.
	 */
	public static Scripts getInstallScripts(ClassLoaderResources cl, String team, Map<String, String> params,
			boolean commonUserOnly) throws IOException {
		return scripts(cl, team + "/install.xml", "install", params, commonUserOnly);
	}

	/**
	 * @return the scripts of the team's upgrade folder; the common ones ({@code upgrade_common.xml}),
	 *         null when the folder has none
	 */
	public static Scripts getUpgradeScripts(ClassLoaderResources cl, String teamPath, Map<String, String> params,
			boolean common) throws IOException {
		// A teamPath "core" with common set gives "core/upgrade_common.xml".
		String path = teamPath + (common ? "/upgrade_common.xml" : "/upgrade.xml");
		// Only the common descriptor may be absent. A missing upgrade.xml throws IOException from
		// document.
		if (common && cl.get(ROOT + path) == null) {
			return null;
		}
		return scripts(cl, path, "upgrade", params, false);
	}

	public static Scripts getUninstallScripts(ClassLoaderResources cl, String team, Map<String, String> params)
			throws IOException {
		return scripts(cl, team + "/uninstall.xml", "uninstall", params, false);
	}

	public static Scripts getValidateScripts(ClassLoaderResources cl, String team, Map<String, String> params)
			throws IOException {
		return scripts(cl, team + "/validate.xml", "validate", params, false);
	}

	public static Scripts getResetPasswordScripts(ClassLoaderResources cl, String team, Map<String, String> params)
			throws IOException {
		return scripts(cl, team + "/reset_passwords.xml", "reset_passwords", params, false);
	}

	public static Scripts getMigrationScripts(ClassLoaderResources cl, String team, Map<String, String> params)
			throws IOException {
		return scripts(cl, team + "/migrate_apex_rest.xml", "migrate", params, false);
	}

	public static Scripts getConfiguredScripts(ClassLoaderResources cl, String team, Map<String, String> params)
			throws IOException {
		return scripts(cl, team + "/configure_gateway.xml", "configure_gateway", params, false);
	}

	public static Scripts getRemoveConfiguredScripts(ClassLoaderResources cl, String team, Map<String, String> params)
			throws IOException {
		return scripts(cl, team + "/remove_gateway.xml", "remove_gateway", params, false);
	}

	/**
	 * @param processType {@code export.<what>} or {@code import.<what>}, the descriptor's name with
	 *                    "_" for "."
	 */
	public static Scripts getExportOrImportScripts(ClassLoaderResources cl, String team, Map<String, String> params,
			String processType) throws IOException {
		// "export.config" reads "<team>/export_config.xml", and "export_config" becomes the log
		// type.
		String step = processType.replace('.', '_');
		return scripts(cl, team + "/" + step + ".xml", step, params, false);
	}

	/**
	 * @return the descriptor's scripts
	 */
	static Scripts scripts(ClassLoaderResources cl, String path, String type, Map<String, String> params,
			boolean commonOnly) throws IOException {
		Element root = document(cl, path).getDocumentElement();
		return scripts(root, type, params, commonOnly);
	}

	static Scripts scripts(Element parent, String type, Map<String, String> params, boolean commonOnly) {
		List<Scripts.ScriptInfo> list = new ArrayList<>();
		// Finds script elements at any depth, in document order, and that order is the run order.
		NodeList nodes = parent.getElementsByTagName("script");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element script = (Element) nodes.item(i);
			// A missing attribute reads as "", which parseBoolean takes as false, so unmarked
			// scripts are skipped.
			if (commonOnly && !Boolean.parseBoolean(script.getAttribute("common"))) {
				continue;
			}
			List<String> args = new ArrayList<>();
			NodeList argNodes = script.getElementsByTagName("arg");
			for (int j = 0; j < argNodes.getLength(); j++) {
				Element arg = (Element) argNodes.item(j);
				// Every arg adds one entry, and a param missing from params gives "", so positions
				// &1, &2, ... never shift. value may write a generated password back into params.
				args.add(arg.hasAttribute("param") ? value(params, arg.getAttribute("param")) : arg.getTextContent());
			}
			// attribute returns null for an absent path or description, unlike getAttribute, which
			// returns "".
			list.add(new Scripts.ScriptInfo(script.getAttribute("name"), attribute(script, "path"),
					attribute(script, "description"), args));
		}
		// A descriptor without a folder attribute gives "".
		return new Scripts(parent.getAttribute("folder"), type, list);
	}

	/**
	 * @return the descriptor {@code db/<path>} read
	 */
	static Document document(ClassLoaderResources cl, String path) throws IOException {
		Resource resource = cl.get(ROOT + path);
		if (resource == null) {
			// The message names the full class-path location, such as "db/core/install.xml".
			throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", ROOT + path));
		}
		try (InputStream in = resource.inputStream()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE is refused, so no external entities are read. A descriptor carrying one
			// fails to parse and surfaces as an IOException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(in);
		} catch (ParserConfigurationException | SAXException e) {
			// The descriptor path is prefixed so the failing file shows in the message.
			throw new IOException(path + ": " + e.getMessage(), e);
		}
	}

	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static String value(Map<String, String> params, String name) {
		String value = params.get(name);
		// A lone "@" is not decoded and is passed on as "@".
		if (value != null && value.startsWith("@") && value.length() > 1) {
			value = Passwords.comingIn(value.substring(1));
		}
		if (GENERATE.equals(value)) {
			// 18 random bytes give 24 Base64 characters without padding. With the leading "G" the
			// password is 25 characters and starts with a letter.
			byte[] random = new byte[18];
			new SecureRandom().nextBytes(random);
			// The URL alphabet uses '-' and '_'. Replacing '-' leaves only letters, digits and
			// '_'.
			value = "G" + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(random).replace('-', '_');
			// Written back encoded, so a later script asking for the same param decodes this
			// password instead of generating another one. params must be mutable.
			params.put(name, "@" + Passwords.goingOut(value));
		}
		// A parameter absent from params is handed on as "".
		return value == null ? "" : value;
	}

	/** The descriptors' and scripts' root on the class path. */
	static final String ROOT = "db/";

	/** The value of the schema password that asks for a new random one. */
	private static final String GENERATE = "<<GENERATE>>";
}
