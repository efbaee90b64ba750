package oracle.dbtools.crest.model.metadata;

import java.util.Map;

/**
 * Turns model objects into the name-value maps that their persistent form is written from.
 */
public abstract class MDTransformationManager {

	/**
	 * @param map the map to fill, a new one when null
	 * @param prefix put before each property's name, none when null
	 * @return the object's properties by name
	 */
	public abstract Map transformFromObjectToMap(Object object, Map map, String prefix) throws Exception;
}
