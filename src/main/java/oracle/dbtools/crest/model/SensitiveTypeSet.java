package oracle.dbtools.crest.model;

/**
 * The sensitive types of a design.
 */
public class SensitiveTypeSet extends ModelIDObjectSet {

	/**
	 * One empty array shared by every set; having no elements, it has nothing to change.
	 */
	private static final SensitiveType[] PROTO_ARRAY = new SensitiveType[0];

	@Override
	public Object[] getProtoTypeArray() {
		return PROTO_ARRAY;
	}

	@Override
	public String getDefaultNamePrefix() {
		return "SensitiveType"; //$NON-NLS-1$
	}

	/**
	 * @return a new sensitive type of the design, added to the set
	 */
	public SensitiveType createSensitiveType() {
		SensitiveType type = new SensitiveType();
		type.setDesign(getDesign());
		type.setName(createName());
		add(type);
		return type;
	}
}
