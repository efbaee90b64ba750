package oracle.dbtools.crest.model.design.datatypes;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignPart;

/**
 * A structured (object) type: its attributes. In Hive it is a struct, a map (the attributes key
 * and value) or a union type.
 */
public class StructuredType extends Datatype {

	/**
	 * Values for hiveType. An empty hiveType stands for a struct.
	 */
	public static final String MAP = "map";
	public static final String UNIONTYPE = "uniontype";

	private final List<TypeElement> elements = new ArrayList<TypeElement>();

	private String hiveType = "";

	private StructuredType parentType;

	private boolean instantiable = true;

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

	public TypeElement[] getElements() {
		// Returns a new array, so changing it leaves the type's attributes as they are.
		return elements.toArray(new TypeElement[0]);
	}

	/**
	 * @return the attributes of the type's supertypes (the topmost first), then its own
	 */
	public List getAllElements() {
		// Each level puts its supertype's attributes before its own, so the topmost supertype's
		// attributes come first.
		List<TypeElement> all = parentType == null ? new ArrayList<TypeElement>() : parentType.getAllElements();
		all.addAll(elements);
		return all;
	}

	/**
	 * @return the supertype, null for none
	 */
	public StructuredType getParentType() {
		return parentType;
	}

	/**
	 * The supertype chain must not loop back to this type, or getAllElements and isParentOf never
	 * end.
	 */
	public void setParentType(StructuredType parentType) {
		this.parentType = parentType;
	}

	/**
	 * @return whether this type is the type or one of its supertypes
	 */
	public boolean isParentOf(StructuredType type) {
		// Starts at the type itself, so a type counts as its own parent. For that reason
		// getAllSubTypes leaves this type out.
		for (StructuredType st = type; st != null; st = st.getParentType()) {
			if (st == this) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the types of the data types model that have this one among their supertypes
	 */
	public List<StructuredType> getAllSubTypes() {
		List<StructuredType> subTypes = new ArrayList<StructuredType>();
		// Only a type held by a DataTypesDesign finds subtypes; any other gives an empty list.
		if (getDesignPart() instanceof DataTypesDesign) {
			for (StructuredType type : ((DataTypesDesign) getDesignPart()).getStructuredTypeSet()) {
				// This finds indirect subtypes as well as direct ones.
				if (type != this && isParentOf(type)) {
					subTypes.add(type);
				}
			}
		}
		return subTypes;
	}

	public int getAttributesCount() {
		return elements.size();
	}

	/**
	 * Removes all the attributes.
	 */
	public void removeAll() {
		elements.clear();
	}

	/**
	 * Removes all the methods; the model keeps no methods of a type.
	 */
	public void removeAllMethods() {
	}

	/**
	 * @return whether objects of the type may be made (not NOT INSTANTIABLE)
	 */
	public boolean isInstantiable() {
		return instantiable;
	}

	public void setInstantiable(boolean instantiable) {
		this.instantiable = instantiable;
	}

	public String getHiveType() {
		return hiveType;
	}

	/**
	 * @param hiveType {@link #MAP}, {@link #UNIONTYPE} or "" for a struct
	 */
	public void setHiveType(String hiveType) {
		this.hiveType = hiveType == null ? "" : hiveType;
	}

	@Override
	public String getDataTypePresentationForHive() {
		// Attributes id int and name string give struct<id:int,name:string>. With hiveType "map"
		// the names are left out, as in map<string,int>. A type with no attributes gives struct<>.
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
