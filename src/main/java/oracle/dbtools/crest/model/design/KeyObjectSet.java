/*
 * Holds the KeyObject elements of one container, supplying a KeyObject-typed prototype array and
 * the default name prefix IDX, and keeps a settable link to the owning container.
 */
package oracle.dbtools.crest.model.design;

/**
 * The keys and indexes of a container.
 */
public class KeyObjectSet extends DesignObjectSet {

	private static final KeyObject[] PROTO_ARRAY = new KeyObject[0];

	/**
	 * Null until setParentContainer is called, since no constructor sets it.
	 */
	private ContainerWithKeyObject parentContainer;

	@Override
	public Object[] getProtoTypeArray() {
		return PROTO_ARRAY;
	}

	@Override
	public String getDefaultNamePrefix() {
		return "IDX";
	}

	public ContainerWithKeyObject getParentContainer() {
		return parentContainer;
	}

	public void setParentContainer(ContainerWithKeyObject parentContainer) {
		this.parentContainer = parentContainer;
	}
}
