package oracle.dbtools.crest.model.design;

/**
 * The keys and indexes of a container.
 */
public class KeyObjectSet extends DesignObjectSet {

	private static final DesignObject[] PROTO_ARRAY = new DesignObject[0];

	@Override
	public Object[] getProtoTypeArray() {
		return PROTO_ARRAY;
	}

	@Override
	public String getDefaultNamePrefix() {
		return "IDX";
	}
}
