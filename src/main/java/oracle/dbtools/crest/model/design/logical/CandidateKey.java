package oracle.dbtools.crest.model.design.logical;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;

/**
 * A unique identifier of an entity: its attributes, and the identifying relations whose foreign
 * key attributes take part in it.
 */
public class CandidateKey extends KeyObject {

	private final List<DesignObject> newElements = new ArrayList<DesignObject>();

	public CandidateKey(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * Adds an attribute or an identifying relation to the key's elements, once.
	 */
	public void addElement(DesignObject element) {
		// Uses equals, so an element is stored once and keeps the place of its first addition.
		if (!newElements.contains(element)) {
			newElements.add(element);
		}
	}

	public void removeElement(DesignObject element) {
		newElements.remove(element);
	}

	/**
	 * @return the key's elements: attributes and identifying relations, in order
	 */
	public List<DesignObject> getNewElementsCollection() {
		// Returns the live list. Removing from it, as FKAttributeManager.removeFromListeners does,
		// changes the key.
		return newElements;
	}
}
