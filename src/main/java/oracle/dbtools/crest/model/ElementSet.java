package oracle.dbtools.crest.model;

import java.util.Collection;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * A set of model objects that a view may list and that may be searched by name, ID or the object
 * that its elements were generated from.
 */
public interface ElementSet {

	/**
	 * Tests membership of the given object. Lookups by name or ID use the methods below.
	 */
	boolean contains(ModelObject object);

	Object[] toArray();

	int size();

	boolean isEmpty();

	/**
	 * @return the element of that name, null for none
	 */
	ModelObject getByName(String name);

	/**
	 * @return the element of that object ID, null for none
	 */
	ModelIDObject getObjectByID(String objectID);

	/**
	 * @return the element generated from the object, null for none
	 */
	ModelIDObject getObjectGeneratedBy(DesignObject object);

	/**
	 * @return the element generated from the object with that ID, null for none
	 */
	ModelIDObject getObjectGeneratedBy(String generatorID);

	/**
	 * Adds to the collection the elements generated from the object with that ID.
	 *
	 * @return the collection
	 */
	Collection getObjectsGeneratedBy(String generatorID, Collection collection);

	/**
	 * Adds every element to the collection given, which the caller supplies and keeps.
	 */
	void addAllElementsTo(Collection collection);

	/**
	 * @return whether a view may sort the elements
	 */
	boolean canSort();

	void sort();
}
