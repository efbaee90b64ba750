package oracle.dbtools.crest.model;

/**
 * A kind of change of a model object, known by its description.
 */
public class ObjectChangeEvent {

	private final String description;

	private Object affected;

	public ObjectChangeEvent(String description) {
		this.description = description;
	}

	/**
	 * @return the object that the change affected, null for none
	 */
	public Object getAffected() {
		return affected;
	}

	public void setAffected(Object affected) {
		this.affected = affected;
	}

	@Override
	public String toString() {
		return description;
	}
}
