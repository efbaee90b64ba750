package oracle.dbtools.crest.model.datatype;

/**
 * A native data type with a precision and a scale (NUMBER (p, s)).
 */
public class MDPackedSized extends MDDataType {

	public MDPackedSized(String[] encoded) {
		super(encoded);
	}
}
