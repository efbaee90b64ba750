package oracle.dbtools.crest.model.reference;

import java.util.Collections;
import java.util.Iterator;

import oracle.dbtools.crest.model.design.Design;

/**
 * A reference to one object of a design, known by its object ID.
 */
public class ModelIDObjectReference extends AbstractReference {

	private final Design design;

	private final ReferenceSet set;

	private String objectId;

	public ModelIDObjectReference(int referenceId, Design design, ReferenceSet set) {
		super(referenceId);
		this.design = design;
		// setObjectId calls into this set, so the set has to be non-null before an object ID is
		// given.
		this.set = set;
	}

	public Design getDesign() {
		return design;
	}

	public String getObjectId() {
		return objectId;
	}

	/**
	 * Points the reference at the object with that ID; the set finds it under the new ID.
	 */
	public void setObjectId(String objectId) {
		String original = this.objectId;
		this.objectId = objectId;
		// The field is changed first because remapReference reads the new ID from the reference
		// and gets the old one only as an argument.
		set.remapReference(this, original);
	}

	public boolean refersTo(Reference reference) {
		// Only the same reference counts. Object IDs are not compared.
		return equals(reference);
	}

	public Iterator getSingleTargetReferences() {
		return Collections.singletonList(this).iterator();
	}

	@Override
	public String toString() {
		// Example: ID 3 for object "T1" with property k=v gives "[REF 3: T1 k=v]".
		StringBuffer buffer = new StringBuffer("[REF ").append(getIdString()).append(": ").append(objectId); //$NON-NLS-1$ //$NON-NLS-2$
		appendStringProps(" ", buffer); //$NON-NLS-1$
		return buffer.append(']').toString();
	}
}
