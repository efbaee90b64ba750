package oracle.dbtools.crest.model.placeholder;

/**
 * Stands in a set for an object that belongs elsewhere.
 */
public interface PlaceHolder {

	/**
	 * @return the object it stands for
	 */
	Object getObject();
}
