package oracle.dbtools.crest.model.metadata;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The descriptions of how the design model's classes are kept in XML, read from the metadata
 * file {@code metadata.xml} beside this class: a {@code class} element for each class (see
 * {@link ClassDescription}) and {@code code} elements ({@code tag}, {@code code}) for the short
 * codes that files may write in place of tags.
 */
public class MetaDataManager {

	/**
	 * This map is static and shared by all managers. Each new manager adds its codes, and a
	 * repeated code takes the tag read last. Every access synchronizes on the map.
	 */
	private static final Map<String, String> TAGS_BY_CODE = new HashMap<String, String>();

	/**
	 * Keyed by the name attribute, which is matched against fully qualified class names. A
	 * repeated name keeps the last element.
	 */
	private final Map<String, Element> classElements = new HashMap<String, Element>();

	/**
	 * Caches every answer, including null for an undescribed or unloadable class, so each name is
	 * resolved only once.
	 */
	private final Map<String, ClassDescription> descriptions = new HashMap<String, ClassDescription>();

	/**
	 * Reads the metadata file.
	 */
	public MetaDataManager() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turns on the parser's secure-processing limits while the metadata file is read.
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		Document document;
		// A missing resource gives a null stream, which parse rejects with an exception that
		// propagates from the constructor.
		try (InputStream in = MetaDataManager.class.getResourceAsStream("metadata.xml")) { //$NON-NLS-1$
			document = factory.newDocumentBuilder().parse(in);
		}
		NodeList classes = document.getDocumentElement().getElementsByTagName("class"); //$NON-NLS-1$
		for (int i = 0; i < classes.getLength(); i++) {
			Element element = (Element) classes.item(i);
			classElements.put(element.getAttribute("name"), element); //$NON-NLS-1$
		}
		NodeList codes = document.getDocumentElement().getElementsByTagName("code"); //$NON-NLS-1$
		synchronized (TAGS_BY_CODE) {
			for (int i = 0; i < codes.getLength(); i++) {
				Element element = (Element) codes.item(i);
				TAGS_BY_CODE.put(element.getAttribute("code"), element.getAttribute("tag")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * @return the tag that the code stands for, the code itself when it is a tag
	 */
	public static String getTagForCode(String code) {
		synchronized (TAGS_BY_CODE) {
			String tag = TAGS_BY_CODE.get(code);
			return tag == null ? code : tag;
		}
	}

	/**
	 * @return the description of the class, with what the descriptions of its superclasses add;
	 *         null when neither the class nor a superclass is described
	 */
	public synchronized ClassDescription getClassDescription(String className) {
		if (descriptions.containsKey(className)) {
			return descriptions.get(className);
		}
		ClassDescription description = null;
		try {
			Class clazz = Class.forName(className);
			// Walks from the class up to Object. The first described class found becomes the base,
			// and each described superclass is merged into it. Every description is built for
			// clazz, not for the superclass c.
			for (Class c = clazz; c != null; c = c.getSuperclass()) {
				Element element = classElements.get(c.getName());
				if (element == null) {
					continue;
				}
				if (description == null) {
					description = new ClassDescription(clazz, element);
				} else {
					description.inherit(new ClassDescription(clazz, element));
				}
			}
		} catch (ClassNotFoundException e) {
			// A class that cannot be loaded is cached as undescribed.
			description = null;
		}
		descriptions.put(className, description);
		return description;
	}
}
