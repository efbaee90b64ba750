package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.LogicalDatatype;

/**
 * A distinct type: a user type on a logical type with its size, precision and scale.
 */
public class DistinctType extends Datatype {

	private LogicalDatatype logicalDataType;

	/**
	 * Starts as "" and setSize turns null into "", so getSize never returns null.
	 */
	private String size = "";

	private int precision;

	private int scale;

	public DistinctType(DesignPart designPart) {
		super(designPart);
	}

	public LogicalDatatype getLogicalDataType() {
		return logicalDataType;
	}

	public void setLogicalDataType(LogicalDatatype logicalDataType) {
		this.logicalDataType = logicalDataType;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size == null ? "" : size;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * Gives the object this type's logical type, size, precision and scale (the object no longer
	 * using this type keeps its definition).
	 */
	public void copyLogicalTypeAndParamsTo(ContainedObjectWithDomain object) {
		object.setLogicalDatatype(logicalDataType);
		object.setDataTypeSize(size);
		// Zero precision or scale is passed on as "" rather than "0". For example, precision 10
		// and scale 0 give "10" and "".
		object.setDataTypePrecision(precision == 0 ? "" : String.valueOf(precision));
		object.setDataTypeScale(scale == 0 ? "" : String.valueOf(scale));
	}

	@Override
	public String getDataTypePresentationForHive() {
		// Gives "" when there is no logical type. A new empty map is passed on every call.
		return logicalDataType == null ? "" : logicalDataType.getDataTypeForHive(new java.util.HashMap());
	}
}
