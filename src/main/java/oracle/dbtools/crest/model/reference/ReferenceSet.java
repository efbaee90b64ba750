package oracle.dbtools.crest.model.reference;

import oracle.dbtools.crest.model.design.Design;

/**
 * A class for managing reference objects.
 * 
 */
public class ReferenceSet
{
	/**
	 * A counter for generating reference IDs.
	 */
	protected int counter = 0;


	private java.util.Set atomicSet = new java.util.TreeSet();
	private java.util.Set compositeSet = new java.util.TreeSet();
	private java.util.Map refIdMap = new java.util.TreeMap();
	private java.util.Map objectIdMap = new java.util.TreeMap();
	private Reference nullReference;
	private Design design;

	/**
	 * Creates a new <code>ReferenceSet</code>.
	 */
	public ReferenceSet()
	{
	}


	public ModelIDObjectReference createReference(final Design design) {
		// Each call replaces the stored design, and createCompositeReference() without a design
		// argument relies on that stored value.
		this.design = design;
		final ModelIDObjectReference ref = this.instantiateReference(design);
		this.atomicSet.add(ref);
		// Keyed by the id string. Creating a reference whose id string matches an existing one
		// replaces it in refIdMap, while both stay in atomicSet if they are not equal.
		refIdMap.put(ref.getIdString(), ref);
		return ref;
	}
	

	public ModelIDObjectReference createReference(final Design design, int refID) {
		this.design = design;
		final ModelIDObjectReference ref = this.instantiateReference(design, refID);
		// An explicit refID does not move counter forward, so later auto-numbered references can
		// collide with it unless resetRefCounter is called.
		this.atomicSet.add(ref);
		refIdMap.put(ref.getIdString(), ref);
		return ref;
	}

	/**
	 * Instantiates an appropriate reference.  This may be over-ridden in order
	 * to provide a new or extended <code>ModelIDObjectReference</code> for 
	 * creation.  The new reference is not added to any maps.
	 * @param design The <code>Design</code> for the new reference.
	 * @param refID The reference ID for the new reference.
	 * @return A new reference.
	 */
	protected ModelIDObjectReference instantiateReference(final Design design, int refID) {
		return new ModelIDObjectReference(refID, design, this);
	}

	/**
	 * Instantiates an appropriate reference.  This may be over-ridden in order
	 * to provide a new or extended <code>ModelIDObjectReference</code> for 
	 * creation.  The new reference is not added to any maps.
	 * @param design The <code>Design</code> for the new reference.
	 * @return A new reference.
	 */
	protected ModelIDObjectReference instantiateReference(final Design design) {
		// Post-increment: the first reference made after construction or clearAll gets id 0.
		return new ModelIDObjectReference(counter++, design, this);
	}
	
	/**
	 * Removes the reference from all internal maps.
	 * This method is not thread safe.
	 */
	public void removeReference(Reference reference) {
		// The objectIdMap entry is dropped only when it still points to this reference.
		removeObjectIdMapping(reference);
		if(reference.isCompositeReference()) {
			this.compositeSet.remove(reference);
		} else {
			this.atomicSet.remove(reference);
		}
		this.refIdMap.remove(reference.getIdString());
	}

	private void removeObjectIdMapping(Object reference) {
		if(reference instanceof ModelIDObjectReference) {
			Object objectId = ((ModelIDObjectReference)reference).getObjectId();
			if(objectId != null && this.objectIdMap.get(objectId) == reference) {
				this.objectIdMap.remove(objectId);
			}
		}
	}


	/**
	 * Tests whether this set knows a reference for the given <code>objectId</code>. 
	 * @param objectId The object id of an object.
	 * @return <code>true</code> if there is a reference known for the given object id, <code>false</code> otherwise.
	 */
	public boolean hasReferenceFor(String objectId) {
		if(objectId == null) {
			return false;
		}
		return this.objectIdMap.containsKey(objectId);
	}


	/**
	 * Gets the reference maintained by this set for the given <code>objectId</code>.
	 * @param objectId The object id for which the reference is needed.
	 * @return A reference for the argument <code>objectId</code>, or <code>null</code> if none is known.
	 */
	public Reference getFirstReferenceFor(String objectId) {
		return (Reference)this.objectIdMap.get(objectId);
	}

	public Reference getNullReference() {
		if(this.nullReference == null) {
			this.nullReference = new NullReference();
		}
		return this.nullReference;
	}

	/**
	 * Tells this set to re map the provided reference, whose 
	 * <code>objectId</code> may have been changed.  The entry for the original
	 * <code>objectId</code> is dropped and the reference is re-added under its
	 * new <code>objectId</code>.
	 * @param reference The reference to be re-mapped.
	 * @param originalObjectId The original objectId of the changed (now re-mapped) reference.
	 */ 
	protected void remapReference(ModelIDObjectReference reference, String originalObjectId) {
		// The new entry overwrites any reference already mapped to the same object id, so only the
		// last one remapped is kept.
		if(originalObjectId != null && this.objectIdMap.containsKey(originalObjectId)) {
			this.objectIdMap.remove(originalObjectId);
		}
		if(reference.getObjectId() != null) {
			this.objectIdMap.put(reference.getObjectId(), reference);
		}
	}

	/**
	 * Creates a new composite reference in the relational design of the current design.
	 * @return The newly created (empty) composite reference.
	 */
	public Reference createCompositeReference() {
		// getDesign() is null until a createReference call has run, so calling this first throws
		// NullPointerException.
		Reference reference = (CompositeReference)createCompositeReference(getDesign().getRelationalDesign().getObjectID());
		return reference;

	}     
	
	/**
	 * Creates a new composite reference for the specified design part.
	 * @return The newly created (empty) composite reference.
	 */
	public Reference createCompositeReference(String DesPartId) {
		Reference reference = new CompositeReference(counter++, DesPartId);
		this.compositeSet.add(reference);
		refIdMap.put(reference.getIdString(), reference); 
		return reference;
	}
	
	/**
	 * Creates a new composite reference with the specified ID in the relational
	 * design of the current design.
	 * @return The newly created (empty) composite reference.
	 */
	public Reference createCompositeReference(int refID) {
		Reference reference = (CompositeReference)createCompositeReference(getDesign().getRelationalDesign().getObjectID(), refID);
		return reference;

	}     
	
	/**
	 * Creates a new composite reference with the specified ID for the specified design part.
	 * @return The newly created (empty) composite reference.
	 */
	public Reference createCompositeReference(String DesPartId, int refID) {
		Reference reference = new CompositeReference(refID, DesPartId);
		this.compositeSet.add(reference);
		refIdMap.put(reference.getIdString(), reference); 
		return reference;
	}
	
	/**
	 * Gets the <code>Reference</code> with the specified reference ID.
	 * @param referenceId The reference ID of the <code>Reference</code> to be found.
	 * @return The found <code>Reference</code>, or <code>null</code> if not found,
	 * or a new <code>NullReference</code> if the ID is <code>null</code>.
	 */
	public Reference getReferenceByIdString(String referenceId) {
		// A null id gives a fresh NullReference on every call, not the cached getNullReference()
		// instance.
		return referenceId==null ? new NullReference() : (Reference)this.refIdMap.get(referenceId);
	}
	
	/**
	 * Resets this <code>ReferenceSet</code>, clearing all data maintained.
	 */
	public void clearAll() {
		this.counter = 0;
		this.atomicSet.clear();
		this.compositeSet.clear();
		this.refIdMap.clear();
		this.objectIdMap.clear();
		this.nullReference = null;
	}
	
	
	/**
	 * Gets the atomic references held by this manager.
	 * @return An array of the known atomic <code>Reference</code> objects.
	 */
	public Reference[] getAtomicReferences() {
		return (Reference[])this.atomicSet.toArray(Reference.PROTOTYPE);
	}
	
	/**
	 * Gets the composite references held by this manager.
	 * @return An array of the known composite <code>Reference</code> objects.
	 */
	public Reference[] getCompositeReferences() {
		return (Reference[])this.compositeSet.toArray(Reference.PROTOTYPE);
	}
	
	public oracle.dbtools.crest.model.design.Design getDesign()
	{
		return design;
	}
	
	
	/**
	 * Resets the reference counter to one above the max. value of existing references
	 */
	public void resetRefCounter(){
		java.util.Iterator it = this.refIdMap.keySet().iterator();
		int max = 0;
		while(it.hasNext()){
			String ids = (String)it.next();
			// Assumes every id string parses as an int. A non-numeric key throws
			// NumberFormatException.
			int idint = Integer.valueOf(ids).intValue();
			if (idint > max)
				max = idint;
		}
		// Example: ids "0", "4" and "7" give counter 8. With no references, or only negative ids,
		// counter becomes 1, not 0.
		this.counter = max+1;
	}
    
    
    public void removeReferenceByRefId(int refId) {
		// Iterates over an array copy so that removing from the set inside the loop is allowed.
		// Every reference with the id is removed, not just the first.
		Object[] refs = this.atomicSet.toArray();
		for(int i=0; i<refs.length;i++) {
			AbstractReference aref = (AbstractReference)refs[i];
			if(aref.getReferenceId()== refId) {
				this.refIdMap.remove(aref.getIdString());
				removeObjectIdMapping(aref);
				this.atomicSet.remove(aref);
			}
		}
		refs = this.compositeSet.toArray();
		for(int i=0; i<refs.length;i++) {
			AbstractReference aref = (AbstractReference)refs[i];
			if(aref.getReferenceId()== refId) {
				this.refIdMap.remove(aref.getIdString());
				this.compositeSet.remove(aref);
			}
		}
    }
}
