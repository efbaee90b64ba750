package oracle.dbtools.crest.model.design.datatypes;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.datatype.MDDataType;
import oracle.dbtools.crest.model.design.LogicalDatatype;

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
	private boolean isReference;
	private String nativeDataType;

	public TypeElement(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * An element of the type (its parent); a null type is set later.
	 */
	public TypeElement(DesignPart designPart, Datatype type) {
		this(designPart);
		// With a null type no parent is set, so it can be set later.
		if (type != null) {
			setParent(type);
		}
	}

	/**
	 * @return the element's type: a logical type, a structured or a collection type
	 */
	public DesignObject getType() {
		return type;
	}

	/**
	 * @return whether the element is a reference (REF) to its structured type
	 */
	public boolean isReference() {
		return isReference;
	}

	public void setReference(boolean reference) {
		this.isReference = reference;
	}

	/**
	 * @return the element's type as written in the DDL of the database type of that name, e.g.
	 *         VARCHAR2 (20) or REF ADDRESS_T
	 */
	public String getDataType(String rdbmsName) {
		if (type instanceof LogicalDatatype) {
			// A TreeMap keeps the parameters in key order.
			Map<String, String> params = new TreeMap<String, String>();
			// Size is passed whenever it is not null, even when it is "".
			if (size != null) {
				params.put(LogicalDatatype.PARAM_SIZE, size);
			}
			// Precision is passed only when it is positive, and scale always goes with it, even 0.
			// For example, precision 10 and scale 2 pass both.
			if (precision > 0) {
				params.put(LogicalDatatype.PARAM_PRECISION, String.valueOf(precision));
				params.put(LogicalDatatype.PARAM_SCALE, String.valueOf(scale));
			}
			MDDataType dataType = ((LogicalDatatype) type).createDataType(rdbmsName, params);
			// When no data type is made for that database, the logical type's name is used.
			return dataType == null ? type.getName() : dataType.toString();
		}
		// A null type fails the instanceof test above, so it reaches this line.
		if (type == null) {
			return "UNKNOWN"; //$NON-NLS-1$
		}
		// A structured or collection type gives its name, with "REF " in front when the reference
		// flag is set.
		return isReference ? "REF " + type.getName() : type.getName(); //$NON-NLS-1$
	}

	/**
	 * @return the type as the database named it on import, null when not imported
	 */
	public String getNativeDataType() {
		return nativeDataType;
	}

	public void setNativeDataType(String nativeDataType) {
		this.nativeDataType = nativeDataType;
	}

	/**
	 * @return the element's type as written in the DDL of the database type selected for its part
	 */
	public String getDataType() {
		// The design part must have a selected database type, because it is not checked for null.
		return getDataType(getDesignPart().getSelectedRDBMSType().getName());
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
		// Only the first reference is made. A later type change keeps it. The design part must be
		// a DataTypesDesign or the cast throws.
		if (type instanceof StructuredType && reference == null) {
			reference = new DTReference(getDesignPart(), (StructuredType) type);
			((DataTypesDesign) getDesignPart()).getDTReferenceSet().add(reference);
		}
	}

	/**
	 * @return the element's type as Hive writes it, e.g. varchar(20) or decimal(10,2)
	 */
	public String getDataTypePresentationForHive() {
		// For a structured or collection type, size and precision are ignored.
		if (type instanceof Datatype) {
			return ((Datatype) type).getDataTypePresentationForHive();
		}
		String name = type == null ? "" : type.getName().toLowerCase(Locale.ROOT);
		// Size comes before precision: size "20" on varchar gives varchar(20) even with a
		// precision set. Precision 10 with scale 2 gives decimal(10,2), and with scale 0 it gives
		// decimal(10).
		if (size != null) {
			return name + "(" + size + ")";
		} else if (precision > 0) {
			return name + "(" + precision + (scale > 0 ? "," + scale : "") + ")";
		}
		return name;
	}
}
