package oracle.dbtools.crest.model.datatype;

import oracle.dbtools.crest.model.design.LogicalDatatype;

/**
 * A data type as a database type names it, with the logical type it stands for.
 */
public class NativeDBType {

	private final String name;

	private final LogicalDatatype logicalDatatype;

	public NativeDBType(String name, LogicalDatatype logicalDatatype) {
		// An immutable pair of the native name and the logical type it maps to.
		this.name = name;
		this.logicalDatatype = logicalDatatype;
	}

	public String getName() {
		return name;
	}

	public LogicalDatatype getLogicalDatatype() {
		return logicalDatatype;
	}
}
