package oracle.dbtools.crest.model.design;

/**
 * A change of a container's contents: the element (or key) affected and the kind of change, a
 * number: 0 element added, 1 element removed, 4 key removed, 5 key added.
 */
public class ContainerObjectEvent {

	/**
	 * The element added or removed, or the key; the same object is returned by both getters.
	 */
	private DesignObject element;

	/**
	 * One of the numbers listed above; other values are kept but match none of them.
	 */
	private int type;

	public DesignObject getElement() {
		return element;
	}

	public DesignObject getAffectedElement() {
		return element;
	}

	public void setElement(DesignObject element) {
		this.element = element;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Events are told apart only by this number, as in isType(5) for a key added.
	 */
	public boolean isType(int type) {
		return this.type == type;
	}
}
