package oracle.dbtools.crest.util.propertymap;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects related to an object (its permissions) that go along when the object is copied
 * into another storage design: the getter gives their list, the setter points a related object at
 * the copy. Further properties of the related objects (their user, their role) go along as named
 * by {@link #addAdditionalProperty}.
 */
public class CopyInSD_RelatedObjectsWrapper extends PropertyWrapper {

	/**
	 * Entry i here and entry i of additionalClasses describe the same property, as a getter name
	 * followed by a setter name.
	 */
	private final List<String[]> additionalProperties = new ArrayList<String[]>();

	private final List<Class> additionalClasses = new ArrayList<Class>();

	public CopyInSD_RelatedObjectsWrapper(String name, Object owner, String listGetterName, String setterName,
			Class ownerClass) {
		super(name, owner, listGetterName, setterName, ownerClass);
	}

	/**
	 * Names a property of the related objects that goes along with them.
	 */
	public void addAdditionalProperty(String getterName, String setterName, Class propertyClass) {
		// Both lists grow together so their indexes stay matched; adding to only one would pair a
		// property with the wrong class.
		additionalProperties.add(new String[] { getterName, setterName });
		additionalClasses.add(propertyClass);
	}
}
