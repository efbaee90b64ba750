package oracle.dbtools.crest.model.design.datatypes;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignPart;

/**
 * A structured (object) type: its attributes. In Hive it is a struct, a map (the attributes key
 * and value) or a union type.
 */
public class StructuredType extends Datatype {

	public static final String MAP = "map";
	public static final String UNIONTYPE = "uniontype";

	private final List<TypeElement> elements = new ArrayList<TypeElement>();

	private String hiveType = "";

	public StructuredType(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * @return a new attribute, added last
	 */
	public TypeElement createTypeElement() {
		TypeElement element = new TypeElement(getDesignPart());
		elements.add(element);
		return element;
	}

	public TypeElement createTypeElement(String name) {
		TypeElement element = createTypeElement();
		element.setName(name);
		return element;
	}

	/**
	 * @param hiveType {@link #MAP}, {@link #UNIONTYPE} or "" for a struct
	 */
	public void setHiveType(String hiveType) {
		this.hiveType = hiveType == null ? "" : hiveType;
	}

	@Override
	public String getDataTypePresentationForHive() {
		StringBuilder text = new StringBuilder(hiveType.isEmpty() ? "struct" : hiveType).append('<');
		for (int i = 0; i < elements.size(); i++) {
			TypeElement element = elements.get(i);
			if (i > 0) {
				text.append(',');
			}
			if (hiveType.isEmpty()) {
				text.append(element.getName()).append(':');
			}
			text.append(element.getDataTypePresentationForHive());
		}
		return text.append('>').toString();
	}
}
