package oracle.dbtools.crest.model.persistence.db;

/**
 * An object kept in a design repository: its repository identities, check-out state and changes.
 */
public interface RepositoryObject {

	boolean isDirty();

	void setDirty(boolean flag);
}
