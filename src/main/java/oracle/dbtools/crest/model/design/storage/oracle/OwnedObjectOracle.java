package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A storage object that belongs to a database user (schema).
 */
public interface OwnedObjectOracle {

	/**
	 * May return null when no owner is bound.
	 */
	UserOracle getUser();

	/**
	 * Implementations may do more than store the value.
	 */
	void setUser(UserOracle user);
}
