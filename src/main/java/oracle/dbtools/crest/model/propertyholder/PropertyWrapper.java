package oracle.dbtools.crest.model.propertyholder;

/**
 * Reads and sets the value of one property, with the verifier of its values.
 */
public interface PropertyWrapper {

	/**
	 * @return whether the value was taken
	 */
	boolean setValue(Object value);

	Object getValue();

	PropertyVerifier getPropertyVerifier();
}
