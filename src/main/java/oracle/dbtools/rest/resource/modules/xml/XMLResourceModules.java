/*
 * Turns resource modules to and from the XML form shown below, building them with the four
 * builders it hands out. read walks from the module element down through template, handler and
 * parameter elements, taking only direct children at each level. write produces the same shape
 * from the built values, so what write emits, read can take back. Optional numbers travel as -1
 * when absent and optional text as null, and both directions keep those absent values out of the
 * attributes.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.xml.JAXP;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.modules.ResourceParameter;

/**
 * Reads and writes resource modules as XML documents of the media type
 * {@value #MEDIA_TYPE}:
 *
 * <pre>
 * &lt;module name="hr.emp" uri="emp/" published="true" pageSize="25" originsAllowed="..."&gt;
 *   &lt;template uriTemplate="items/:id" priority="0" etag=""&gt;
 *     &lt;handler method="GET" type="json/query" pageSize="10" acceptable="..."&gt;
 *       &lt;content&gt;select * from emp where id = :id&lt;/content&gt;
 *       &lt;parameter name="id" aliasing="id" kind="URI" access="IN" type="INT"/&gt;
 * </pre>
 *
 * A template without {@code etag} has none; an empty one is a hash of the content.
 */
@Provides
public class XMLResourceModules {

	public static final String MEDIA_TYPE = "application/vnd.oracle.apex+xml";

	public ContentType contentType() {
		return ContentType.contentType(MEDIA_TYPE);
	}

	public XMLResourceModule.Builder moduleBuilder() {
		return new XMLResourceModule.Builder();
	}

	public XMLResourceTemplate.Builder templateBuilder() {
		return new XMLResourceTemplate.Builder();
	}

	public XMLResourceHandler.Builder handlerBuilder() {
		return new XMLResourceHandler.Builder();
	}

	public XMLResourceParameter.Builder parameterBuilder() {
		return new XMLResourceParameter.Builder();
	}

	/**
	 * @throws BadRequestException for text that is not such a module
	 */
	public XMLResourceModule read(InputStream in) throws IOException {
		final Document doc = JAXP.instance().parse(in);
		final Element module = doc.getDocumentElement();
		// Any other root element is refused as a bad request before anything is built.
		if (!"module".equals(module.getTagName())) {
			throw new BadRequestException();
		}
		final List<XMLResourceTemplate> templates = new ArrayList<>();
		for (Element t : children(module, "template")) {
			final List<XMLResourceHandler> handlers = new ArrayList<>();
			for (Element h : children(t, "handler")) {
				final List<XMLResourceParameter> parameters = new ArrayList<>();
				for (Element p : children(h, "parameter")) {
					// Every parameter read here is typed by the module's own type names, so the
					// delegate resolves its type through that type system.
					parameters.add(parameterBuilder().name(p.getAttribute("name")).aliasing(attribute(p, "aliasing"))
							.kind(ResourceGeneratorParameter.Kind.value(attribute(p, "kind")))
							.access(ParameterAccess.value(attribute(p, "access"))).type(attribute(p, "type"))
							.typeSystem(ResourceParameter.TypeSystem.MODULE).build());
				}
				// Only the first content child counts; a handler with none gets empty text.
				final List<Element> content = children(h, "content");
				handlers.add(handlerBuilder().method(attribute(h, "method")).type(attribute(h, "type"))
						.pageSize(number(h, "pageSize")).acceptable(Text.commaDelimited(attribute(h, "acceptable")))
						.content(content.isEmpty() ? "" : content.get(0).getTextContent()).add(parameters).build());
			}
			// A missing or empty priority reads as -1 and is raised to 0, so no template ends up
			// below 0. The delegate sorts templates of the same pattern by descending priority.
			templates.add(templateBuilder().pattern(t.getAttribute("uriTemplate")).priority(Math.max(0, number(t, "priority")))
					.etag(attribute(t, "etag")).add(handlers).build());
		}
		// Name and uri use getAttribute, so missing ones give empty strings rather than null.
		// Published is false only for the exact text false.
		return moduleBuilder().name(module.getAttribute("name")).uriPrefix(module.getAttribute("uri"))
				.published(!"false".equals(module.getAttribute("published"))).pageSize(number(module, "pageSize"))
				.preHook(attribute(module, "preHook"))
				.originsAllowed(Text.commaDelimited(attribute(module, "originsAllowed"))).add(templates).build();
	}

	public void write(XMLResourceModule module, OutputStream out) throws IOException {
		final Document doc = JAXP.instance().newDocument();
		final Element m = (Element) doc.appendChild(doc.createElement("module"));
		set(m, "name", module.name());
		set(m, "uri", module.uriPrefix());
		set(m, "published", Boolean.toString(module.published()));
		set(m, "pageSize", module.pageSize() < 0 ? null : Integer.toString(module.pageSize()));
		set(m, "preHook", module.preHook());
		set(m, "originsAllowed", module.originsAllowed().isEmpty() ? null : Iterables.join(module.originsAllowed(), ","));
		for (XMLResourceTemplate template : module.templates()) {
			final Element t = (Element) m.appendChild(doc.createElement("template"));
			set(t, "uriTemplate", template.pattern());
			set(t, "priority", Integer.toString(template.priority()));
			set(t, "etag", template.etag());
			for (XMLResourceHandler handler : template.handlers()) {
				final Element h = (Element) t.appendChild(doc.createElement("handler"));
				set(h, "method", handler.method());
				set(h, "type", handler.type());
				set(h, "pageSize", handler.pageSize() < 0 ? null : Integer.toString(handler.pageSize()));
				// An empty join means no acceptable types, and the attribute is then left out.
				final String acceptable = Iterables.join(handler.acceptable(), ",");
				set(h, "acceptable", acceptable.isEmpty() ? null : acceptable);
				// The content element is written for every handler, even with empty text, from the
				// content's toString().
				h.appendChild(doc.createElement("content")).setTextContent(handler.content().toString());
				for (XMLResourceParameter parameter : handler.parameters()) {
					final Element p = (Element) h.appendChild(doc.createElement("parameter"));
					set(p, "name", parameter.name());
					set(p, "aliasing", parameter.aliasing());
					set(p, "kind", parameter.kind().toString());
					set(p, "access", parameter.access().toString());
					set(p, "type", parameter.type());
				}
			}
		}
		// The serialised document is written as UTF-8 bytes; a transformer failure surfaces as an
		// IOException carrying its message.
		try {
			out.write(JAXP.instance().toString(doc).getBytes(StandardCharsets.UTF_8));
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Skips null so optional values stay absent in the output, which read then turns back into
	 * null or -1.
	 */
	private static void set(Element e, String name, String value) {
		if (value != null) {
			e.setAttribute(name, value);
		}
	}

	/**
	 * Unlike getAttribute, which gives an empty string for a missing attribute, this tells missing
	 * (null) apart from empty. The etag relies on that: no attribute means no etag, and an empty
	 * one means a hash of the content.
	 */
	private static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/**
	 * Missing or empty gives -1. Surrounding spaces are trimmed, so " 10 " gives 10, and any other
	 * non-integer text, such as "ten", is a bad request.
	 */
	private static int number(Element e, String name) {
		final String value = attribute(e, name);
		try {
			return value == null || value.isEmpty() ? -1 : Integer.parseInt(value.trim());
		} catch (NumberFormatException x) {
			throw new BadRequestException();
		}
	}

	/**
	 * Collects only direct child elements with that tag, unlike getElementsByTagName, which
	 * searches all descendants, so a parameter element is never counted at template level.
	 */
	private static List<Element> children(Element parent, String name) {
		final List<Element> children = new ArrayList<>();
		final NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			final Node node = nodes.item(i);
			if (node instanceof Element && name.equals(((Element) node).getTagName())) {
				children.add((Element) node);
			}
		}
		return children;
	}
}
