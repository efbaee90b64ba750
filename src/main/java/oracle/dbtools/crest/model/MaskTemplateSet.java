package oracle.dbtools.crest.model;

/**
 * The mask templates of a design.
 */
public class MaskTemplateSet extends ModelIDObjectSet {

	/**
	 * One empty array shared by every set, carrying the MaskTemplate element type.
	 */
	private static final MaskTemplate[] PROTO_ARRAY = new MaskTemplate[0];

	@Override
	public Object[] getProtoTypeArray() {
		return PROTO_ARRAY;
	}

	@Override
	public String getDefaultNamePrefix() {
		return "MaskTemplate"; //$NON-NLS-1$
	}
}
