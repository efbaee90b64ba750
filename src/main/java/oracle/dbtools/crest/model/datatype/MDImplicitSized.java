package oracle.dbtools.crest.model.datatype;

/**
 * A native data type without parameters, whose size is implied (DATE, CLOB, ...).
 */
public class MDImplicitSized extends MDDataType {

	public MDImplicitSized(String[] encoded) {
		super(encoded);
	}

	@Override
	public boolean hasSize() {
		// No parameters, so no size is reported.
		return false;
	}
}
