package oracle.dbtools.crest.model;

/**
 * The transparent sensitive data protection policies of a design.
 */
public class TSDPPolicySet extends ModelIDObjectSet {

	private static final TSDPPolicy[] PROTO_ARRAY = new TSDPPolicy[0];

	@Override
	public Object[] getProtoTypeArray() {
		return PROTO_ARRAY;
	}

	@Override
	public String getDefaultNamePrefix() {
		return "TSDPPolicy"; //$NON-NLS-1$
	}

	/**
	 * @return a new policy of the design, added to the set
	 */
	public TSDPPolicy createTSDPPolicy() {
		TSDPPolicy policy = new TSDPPolicy();
		policy.setDesign(getDesign());
		// The policy gets its set before it is added. No name is given here, unlike in
		// createSensitiveType.
		policy.setTSDPPolicySet(this);
		add(policy);
		return policy;
	}
}
