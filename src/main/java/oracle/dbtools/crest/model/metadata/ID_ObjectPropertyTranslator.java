package oracle.dbtools.crest.model.metadata;

/**
 * An object that turns the IDs that its XML holds for a property into the objects they refer to,
 * and back.
 */
public interface ID_ObjectPropertyTranslator {

	/**
	 * @param propertyName the property (or collection) the ID was read for, null when not told
	 * @return the object with that ID, null for none
	 */
	Object translateIdToObject(String propertyName, String id);

	/**
	 * @return the ID that the XML holds for the property's value
	 */
	String translateObjectToID(String propertyName, Object object);
}
