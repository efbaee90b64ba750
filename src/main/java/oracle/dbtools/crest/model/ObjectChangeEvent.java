package oracle.dbtools.crest.model;

/**
 * A kind of change of a model object, known by its description. The kinds below are shared: the
 * object that fires one may put the affected object into it for the listeners.
 */
public class ObjectChangeEvent {

	/**
	 * These shared instances carry a mutable affected object. Whoever fires one sets it first, and
	 * listeners read it during dispatch.
	 */
	public static final ObjectChangeEvent NAME_CHANGED = new ObjectChangeEvent("Name changed"); //$NON-NLS-1$
	public static final ObjectChangeEvent OBJECT_REMOVED = new ObjectChangeEvent("Object removed"); //$NON-NLS-1$
	public static final ObjectChangeEvent NULLS_ALLOWED_CHANGED = new ObjectChangeEvent("Nulls allowed changed"); //$NON-NLS-1$
	public static final ObjectChangeEvent ATTRIBUTE_DOMAIN_CHANGED = new ObjectChangeEvent("Domain of attribute changed"); //$NON-NLS-1$
	public static final ObjectChangeEvent DOMAIN_CHANGED = new ObjectChangeEvent("Domain changed"); //$NON-NLS-1$
	public static final ObjectChangeEvent LOGICALDATATYPE_CHANGED = new ObjectChangeEvent("Logical data type changed"); //$NON-NLS-1$
	public static final ObjectChangeEvent USE_DEFAULT_CHANGED = new ObjectChangeEvent("Use default changed"); //$NON-NLS-1$
	public static final ObjectChangeEvent PK_CHANGED = new ObjectChangeEvent("Primary key changed"); //$NON-NLS-1$
	public static final ObjectChangeEvent FKINDEX_ADDED = new ObjectChangeEvent("Foreign key added"); //$NON-NLS-1$
	public static final ObjectChangeEvent FK_ATTRIBUTES_CHANGED = new ObjectChangeEvent("Foreign key attributes changed"); //$NON-NLS-1$
	public static final ObjectChangeEvent RELATION_ENDPOINT_CHANGED = new ObjectChangeEvent("Relation end point changed"); //$NON-NLS-1$
	public static final ObjectChangeEvent RELATION_CARDINALITY_CHANGED = new ObjectChangeEvent("Relation cardinality changed"); //$NON-NLS-1$
	public static final ObjectChangeEvent RELATION_OPTIONALITY_CHANGED = new ObjectChangeEvent("Relation optionality changed"); //$NON-NLS-1$
	public static final ObjectChangeEvent TOPVIEW_REMOVED = new ObjectChangeEvent("View removed"); //$NON-NLS-1$

	private final String description;

	/**
	 * Not final, because the same instance is reused for every change of its kind.
	 */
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

	/**
	 * @return whether this is that kind of change
	 */
	public boolean isType(ObjectChangeEvent type) {
		// Identity comparison: a new event built with the same description is not of that kind.
		return this == type;
	}

	@Override
	public String toString() {
		// The description is only for display; it plays no part in isType.
		return description;
	}
}
