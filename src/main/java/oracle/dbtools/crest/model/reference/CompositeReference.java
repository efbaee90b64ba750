package oracle.dbtools.crest.model.reference;

/**
 * A reference to more than one object -- the referenced objects constitute
 * an "optional" list of alternatives - at most one is actually present in
 * the design, but each of them can be ambiguously referenced by this reference.
 * This reference can have a known reference as its <em>main</em> reference.
 */
public class CompositeReference extends AbstractReference
{
    private Reference mainReference = null;
    /*  Implementation note:  This class maintains child references in a list, 
     *  rather than an ordered set.
     */
    private java.util.List children;
    
    /**
     * Creates a new <code>CompositeReference</code> with the given
     * reference id for the given design part.
     * @param id The reference id.
     * @param PhysicalDesId The id of the design part.
     */
    public CompositeReference(int id, String PhysicalDesId)
    {
        super(id);
        this.setDesignPartId(PhysicalDesId);
    }
    
    /**
     * Sets the main reference, adding it as a child if it is not null.
     */
    public void setMainReference(Reference refer) {
        // The child is added before the field is assigned, so a reference that add() rejects as an
        // ancestor leaves the main reference unchanged.
        if(refer != null) { //allow null
            // The old main reference is not removed and stays a child after it is replaced.
            this.add(refer);
        }
        this.mainReference = refer;
    }
    
    /**
     * Gets the main reference.  
     */
    public Reference getMainReference() {
        return this.mainReference;
    }
    
    public boolean isMainReference(Reference refer) {
        if(this.getMainReference() != null) {
            return this.getMainReference().equals(refer);
        }
        // With no main reference set, only null counts as the main reference.
        return refer == null;
    }
    
    public void add(Reference reference) {
        // Rejects any reference that already reaches this one, so the child graph stays acyclic
        // and refersTo cannot recurse forever.
        if(reference.refersTo(this)) {
            throw new IllegalArgumentException("The argument reference is an ancestor of the this reference");
        }
        // Duplicates, by equals, are ignored, so the list behaves like a set that keeps insertion
        // order.
        if(!this.getChildren().contains(reference)) {
            this.getChildren().add(reference);
        }
    }
    
    public void remove(Reference reference) {
        this.getChildren().remove(reference);
    }
    
    protected java.util.List getChildren() {
        if (this.children == null) {
            this.children = new java.util.ArrayList(2);
        }
        return this.children;
    }
    
    public int getNumberOfChildReferences() {
        return this.getChildren().size();
    }
    
    public java.util.Iterator getChildReferences() {
        return this.getChildren().iterator();
    }
    
    public boolean contains(Reference reference) {
        return this.getChildren().contains(reference);
    }
    
    /**
     * Indicates, whether this is a composite Reference.
     * @return <code>true</code>.
     */
    public boolean isCompositeReference() {
        return true;
    }
    
    /**
     * Casts this to a composite reference.
     * @return This reference as a composite reference.
     */
    public CompositeReference asCompositeReference() {
        return this;
    }
    
    
    public boolean refersTo(Reference reference) {
        // Checks direct children with contains, then deeper descendants through each child.
        if(this.equals(reference) || this.contains(reference)) {
            return true;
        }
        java.util.Iterator it = this.getChildReferences();
        while(it.hasNext()) {
            if(((Reference)it.next()).refersTo(reference)) {
                return true;
            }
        }
        return false;
    }
    
    public String toString() {
        StringBuffer buffer = new StringBuffer("[REF composite: ").append(this.getReferenceId()).append(" { ");
       
       this.appendStringProps("\n    ", buffer);
       
        java.util.Iterator it = this.getChildReferences();
        int i = 0;
        while(it.hasNext()) {
            if(i > 0) {
                buffer.append(", ");
            }
            buffer.append(it.next());
            i++;
        }
        return buffer.append("}]").toString();
    }
    
    
    
    private class ReferenceIterator implements java.util.Iterator {
        private java.util.Iterator childrenIt = CompositeReference.this.getChildReferences();
        private java.util.Iterator child = null;
        
        public boolean hasNext() {
            // Moves to the next child's target iterator whenever the current one is used up, and
            // recurses so that children with no targets are skipped.
            if((this.child == null || !this.child.hasNext()) && this.childrenIt.hasNext()) {
                Reference cref =  (Reference)this.childrenIt.next();
                child = cref.getSingleTargetReferences();
                // skip children without target references
                return this.hasNext();
            }
            if(this.child != null) {
                return this.child.hasNext();
            }
            return false;
        }
        
        public Object next() {
            // Relies on hasNext having moved to a non-empty child iterator first. Without that
            // call, child may be null or already used up.
            return this.child.next();
        }
        
        public void remove() {
            throw new UnsupportedOperationException("only allowed to read target reference");
        }
    }
    
    
    public java.util.Iterator getSingleTargetReferences() {
        return new ReferenceIterator();
    }
    
    
    /**
     * Checks whether this reference or any of its childs contains a property with
     * the given name and a value equal to the given value. The given value can be <code>null</code> so 
     * that the property is checked for existance.
     * @param propertyName The name of the property.
     * @param value The value of the property (<code>null</code> for checking existance only).
     * @return <code>true</code> if this reference or one of its children contains the given property.
     */
    public boolean containsReferenceWithProperty( String propertyName, String value ) {
        boolean ret = super.containsReferenceWithProperty( propertyName, value );
        if( !ret ){
            // Works on a snapshot array so that a child's own recursive call cannot disturb this
            // iteration.
            Reference[] childArray  = (Reference[])this.getChildren().toArray(Reference.PROTOTYPE);
            for(int i = 0; i < childArray.length && !ret; i++) {
                Reference cref = childArray[i];
               ret = cref.containsReferenceWithProperty( propertyName, value );
            }
            return ret;
        }
        return true;
    }
    
    /**
     * Removes all child references containing the given property with the given value
     * (any value if <code>null</code>) from this reference, and asks the remaining
     * children to do the same.
     * @param propertyName The name of the property.
     * @param value The value of the property.
     */
    public void removeReferenceWithProperty(String propertyName, String value) {
        // Iterates over a copy because remove() changes the child list during the loop.
        Reference[] childArray  = (Reference[])this.getChildren().toArray(Reference.PROTOTYPE);
        for(int i = 0; i < childArray.length; i++) {
            Reference child = childArray[i];
            // A matching child is dropped together with its whole subtree. Only non-matching
            // children are searched further down.
            if(child.hasProperty(propertyName) && (value == null || value.equals(child.getProperty(propertyName)))) {
                this.remove(child);
            } else {
                child.removeReferenceWithProperty(propertyName, value);
            }
        }
    }
}
