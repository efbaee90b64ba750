package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * An attribute of an entity. A foreign key attribute is made by a relation: it belongs to one end
 * of the relation and stands for (delegates to) an attribute of the key of the entity at the
 * other end; it can't be edited unless made writeable for a moment.
 */
public class Attribute extends ContainedObjectWithDomain {

	private Attribute delegate;

	private Relation.Connection connection;

	private boolean temporaryWriteable;

	public Attribute(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * @return the attribute of the other entity's key that this foreign key attribute stands for,
	 *         null for none
	 */
	public Attribute getDelegate() {
		return delegate;
	}

	public void setDelegate(Attribute delegate) {
		this.delegate = delegate;
	}

	/**
	 * @return the end of the relation that made this attribute, null when it is a plain one
	 */
	public Relation.Connection getConnection() {
		return connection;
	}

	public void setConnection(Relation.Connection connection) {
		this.connection = connection;
	}

	/**
	 * An existing connection is kept, so the first relation end set on the attribute stays.
	 */
	public void setConnectionIfNull(Relation.Connection connection) {
		if (this.connection == null) {
			this.connection = connection;
		}
	}

	/**
	 * @return whether a relation made the attribute (it belongs to one of its ends)
	 */
	public boolean isFKAttribute() {
		// Only the connection decides this; a delegate alone does not make an FK attribute.
		return connection != null;
	}

	public void setTemporaryWriteable(boolean temporaryWriteable) {
		this.temporaryWriteable = temporaryWriteable;
	}

	/**
	 * @return whether the attribute can't be edited: a foreign key attribute can't, unless made
	 *         writeable for a moment
	 */
	@Override
	public boolean isReadOnly() {
		// The temporary flag overrides everything, including a base read-only state. Callers set
		// it back to false after their edits.
		if (temporaryWriteable) {
			return false;
		}
		return isFKAttribute() || super.isReadOnly();
	}
}
