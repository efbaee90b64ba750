package oracle.dbtools.crest.model;

/**
 * A change of a set of model objects: the object affected, the kind of change and the object's
 * position in the set (-1 when not told).
 */
public class ModelObjectSetEvent {

	public static final int REMOVED = 0;
	public static final int ADDED = 1;
	public static final int STATUS_CHANGED = 2;

	private final ModelObject affected;

	private final int type;

	/**
	 * Public and writable; it stays -1 unless whoever builds the event sets the position.
	 */
	public int childIndex = -1;

	/**
	 * @param type {@link #REMOVED}, {@link #ADDED} or {@link #STATUS_CHANGED}
	 */
	public ModelObjectSetEvent(ModelObject affected, int type) {
		this.affected = affected;
		this.type = type;
	}

	public ModelObject getAffected() {
		return affected;
	}

	public boolean isAdded() {
		return type == ADDED;
	}

	public boolean isRemoved() {
		return type == REMOVED;
	}

	/**
	 * Compares with the int constants above; any other value matches no named kind.
	 */
	public boolean isType(int type) {
		return this.type == type;
	}
}
