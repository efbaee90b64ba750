package oracle.dbtools.crest.model;

/**
 * The sub-policies of all the sensitive data protection policies of a design.
 */
public class TSDPSubPolicySet extends ModelIDObjectSet {

	/**
	 * One empty array shared by every instance of the set.
	 */
	private static final TSDPSubPolicy[] PROTO_ARRAY = new TSDPSubPolicy[0];

	@Override
	public Object[] getProtoTypeArray() {
		return PROTO_ARRAY;
	}

	@Override
	public String getDefaultNamePrefix() {
		return "SubPolicy"; //$NON-NLS-1$
	}
}
