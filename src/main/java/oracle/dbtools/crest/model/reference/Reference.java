package oracle.dbtools.crest.model.reference;

import java.util.Iterator;

/**
 * A reference to an object of a design, or (composite) to one of several alternatives, known by
 * its reference ID and carrying named properties.
 */
public interface Reference {

	/**
	 * A shared empty array handed to toArray so that the result has type Reference[]. Being empty,
	 * it is never written to.
	 */
	Reference[] PROTOTYPE = new Reference[0];

	/**
	 * @return the reference ID as text
	 */
	String getIdString();

	/**
	 * AbstractReference answers false and CompositeReference true, matching asCompositeReference
	 * giving null or itself.
	 */
	boolean isCompositeReference();

	/**
	 * @return this reference as a composite one, null when it is not one
	 */
	CompositeReference asCompositeReference();

	/**
	 * @return whether this reference is the one given or holds it
	 */
	boolean refersTo(Reference reference);

	/**
	 * @return the references to single objects that this one stands for
	 */
	Iterator getSingleTargetReferences();

	boolean hasProperty(String name);

	String getProperty(String name);

	void setProperty(String name, String value);

	/**
	 * @param value the value, null to ask for the property's existence only
	 */
	boolean containsReferenceWithProperty(String propertyName, String value);

	/**
	 * Removes the child references with the property (of the value, any when null).
	 */
	void removeReferenceWithProperty(String propertyName, String value);
}
