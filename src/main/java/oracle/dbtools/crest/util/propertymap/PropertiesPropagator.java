package oracle.dbtools.crest.util.propertymap;

import java.util.List;

/**
 * An object whose properties may be handed on to other objects: it lists them as
 * {@link PropertyWrapper}s.
 */
public interface PropertiesPropagator {

	/**
	 * @return the wrappers of the properties to hand on
	 */
	List getPropertyWrapperList();
}
