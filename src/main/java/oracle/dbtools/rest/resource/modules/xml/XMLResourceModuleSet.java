package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.jdbc.hooks.JDBCDispatchHooks;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

/**
 * Resource modules read from XML documents: {@code <module name="..." uri="...">} elements, each
 * with its {@code <template uriTemplate="...">} elements. Each module knows the privilege
 * protecting it.
 */
public final class XMLResourceModuleSet {

	private XMLResourceModuleSet(List<Module> modules) {
		// The list is wrapped, not copied. build() passes a fresh copy, so later adds to the
		// builder do not show here.
		this.modules = Collections.unmodifiableList(modules);
	}

	public List<Module> modules() {
		return modules;
	}

	/**
	 * A module: its name, base path, templates and privilege (null for none).
	 */
	public static final class Module {
		Module(String name, String basePath, List<String> templates, String privilege) {
			this.name = name;
			this.basePath = basePath;
			// The list is wrapped, not copied, so the caller must not change it afterwards. add()
			// builds a new list for each module.
			this.templates = Collections.unmodifiableList(templates);
			this.privilege = privilege;
		}

		public String name() {
			return name;
		}

		public String basePath() {
			return basePath;
		}

		public List<String> templates() {
			return templates;
		}

		public String privilege() {
			return privilege;
		}

		@Override
		public String toString() {
			return "Module [name=" + name + ", basePath=" + basePath + "]";
		}

		private final String name;
		private final String basePath;
		private final List<String> templates;
		private final String privilege;
	}

	/**
	 * What the module set needs: the privileges of its modules, where they are known when the set
	 * is read (the set holds the modules' definitions); and what the services that serve them take:
	 * the module reader, the services' patterns, the pre-dispatch hook and the generators.
	 */
	@Provides
	public static final class Dependencies {
		public Dependencies() {
			// With every dependency null, no privileges are known, and each module read gets a
			// null privilege.
			this(null, null, null, null, null, null);
		}

		public Dependencies(XMLResourceModules modules, PathTemplates pathTemplates, ResourceModulePatterns routes,
				JDBCDispatchHooks hooks, ModulePrivileges privileges, ResourceGenerators generators) {
			this.modules = modules;
			this.routes = routes;
			this.hooks = hooks;
			this.privileges = privileges;
			this.generators = generators;
		}

		public XMLResourceModules modules() {
			return modules;
		}

		public ResourceModulePatterns routes() {
			return routes;
		}

		public JDBCDispatchHooks hooks() {
			return hooks;
		}

		public ResourceGenerators generators() {
			return generators;
		}

		private final ResourceGenerators generators;
		private final JDBCDispatchHooks hooks;
		private final XMLResourceModules modules;
		private final ModulePrivileges privileges;
		private final ResourceModulePatterns routes;
	}

	public static final class Builder {
		public Builder(Dependencies deps) {
			// modulePrivileges() may replace this source, but only modules added after that call
			// use the new one.
			this.privileges = deps.privileges;
		}

		/**
		 * Adds the modules of a document that an API lists (null for one that no API lists); the
		 * modules are found by their paths, whatever their API.
		 */
		public Builder add(APIDescription api, InputStream in, Log log) throws IOException {
			return add(in, log);
		}

		public Builder modulePrivileges(ModulePrivileges privileges) {
			this.privileges = privileges;
			return this;
		}

		public Builder add(InputStream in, Log log) throws IOException {
			try {
				final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Any document type declaration is refused, and with it any entity definitions.
				// Such a document fails to parse and surfaces as an IOException.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				// getElementsByTagName searches all descendants, so module elements nested at any
				// depth are found, in document order.
				final NodeList elements = factory.newDocumentBuilder().parse(in).getElementsByTagName("module");
				for (int i = 0; i < elements.getLength(); i++) {
					final Element module = (Element) elements.item(i);
					final List<String> templates = new ArrayList<>();
					// Template elements at any depth under the module are taken, including those
					// under a nested module.
					final NodeList children = module.getElementsByTagName("template");
					for (int j = 0; j < children.getLength(); j++) {
						// An absent uriTemplate gives an empty string, not null.
						templates.add(((Element) children.item(j)).getAttribute("uriTemplate"));
					}
					final String name = module.getAttribute("name");
					modules.add(new Module(name, module.getAttribute("uri"), templates,
							privileges == null ? null : privileges.modulePrivilege(name)));
					log.fine("Read the resource module " + name);
				}
			} catch (ParserConfigurationException | SAXException e) {
				// The whole document is parsed before any module is added, so a parse failure adds
				// nothing.
				throw new IOException(e);
			}
			return this;
		}

		public XMLResourceModuleSet build() {
			// The copy keeps the built set apart from modules added to this builder later.
			return new XMLResourceModuleSet(new ArrayList<>(modules));
		}

		private ModulePrivileges privileges;
		private final List<Module> modules = new ArrayList<>();
	}

	private final List<Module> modules;
}
