package oracle.dbtools.crest.model.design.datatypes;

import java.util.Locale;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * An attribute of a structured type, or the element of a collection type: its type (a logical
 * type with its size, precision and scale, or another structured or collection type).
 */
public class TypeElement extends DesignObject {

	private DesignObject type;
	private String size;
	private int precision;
	private int scale;
	private DTReference reference;

	public TypeElement(DesignPart designPart) {
		super(designPart);
	}

	public void setType(DesignObject type) {
		this.type = type;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * Makes the reference to the structured type this element is of (once).
	 */
	public void updateReference() {
		if (type instanceof StructuredType && reference == null) {
			reference = new DTReference(getDesignPart(), (StructuredType) type);
			((DataTypesDesign) getDesignPart()).getDTReferenceSet().add(reference);
		}
	}

	/**
	 * @return the element's type as Hive writes it, e.g. varchar(20) or decimal(10,2)
	 */
	public String getDataTypePresentationForHive() {
		if (type instanceof Datatype) {
			return ((Datatype) type).getDataTypePresentationForHive();
		}
		String name = type == null ? "" : type.getName().toLowerCase(Locale.ROOT);
		if (size != null) {
			return name + "(" + size + ")";
		} else if (precision > 0) {
			return name + "(" + precision + (scale > 0 ? "," + scale : "") + ")";
		}
		return name;
	}
}
