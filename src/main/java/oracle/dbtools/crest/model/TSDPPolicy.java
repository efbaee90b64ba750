package oracle.dbtools.crest.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.util.logging.Logger;

/**
 * Minimal implementation of an TSDP Policy Object. 
 */
public class TSDPPolicy extends ModelIDObject
{
    public final static String TYPE_NAME = "TSDPPolicy";
    private boolean isBeingRemoved = false;
    private TSDPPolicySet tsdpPolicySet;
    private boolean removed = false;
    private List<TSDPSubPolicy> elements;
    private List sensitiveTypesList;
    private boolean generateInDDL = true;

    private static final Logger LOGGER = new Logger(TSDPPolicy.class);

    /**
     * A global ID is created at construction, before any name or design is known.
     */
    public TSDPPolicy()
    {
        createGlobalID();
        elements = new ArrayList<TSDPSubPolicy>();
        sensitiveTypesList = new ArrayList();
    }

    @Override
    public String getOwnerDesignName()
    {
        return "";
    }

    @Override
    public void showPropertyDialog()
    {
    }

    @Override
    public String getObjectTypeName()
    {
        return TYPE_NAME;
    }

    @Override
    public String getIDPrefix()
    {
        return TYPE_NAME;
    }

    @Override
    protected void fireChange(ObjectChangeEvent event)
    {
    }

    @Override
    public void remove()
    {
        // The flag stops re-entry when the owning set calls back into remove during this removal.
        if (!getIsBeingRemoved())
        {
            setIsBeingRemoved(true);
            // Sub-policies are dropped from this policy only; they stay in any design-level set.
            elements.clear();
            if (getTSDPPolicySet() != null)
            {
                getTSDPPolicySet().remove(this);
            }
            // The shared OBJECT_REMOVED event is given this object only for the dispatch and
            // cleared afterwards so it keeps no reference.
            ObjectChangeEvent event = ObjectChangeEvent.OBJECT_REMOVED;
            event.setAffected(this);
            fireChange(event);
            event.setAffected(null);
            setIsBeingRemoved(false);
            removed = true;
        }
    }

    protected void setIsBeingRemoved(boolean value)
    {
        isBeingRemoved = value;
    }

    public boolean getIsBeingRemoved()
    {
        return isBeingRemoved;
    }

    /**
     * Add a reference to the model object list.
     *
     * @param set the set to add to.
     */
    public void setTSDPPolicySet(TSDPPolicySet set)
    {
        this.tsdpPolicySet = set;
    }

    public TSDPPolicySet getTSDPPolicySet()
    {
        return tsdpPolicySet;
    }

    public boolean isRemoved()
    {
        return this.removed;
    }

    public void setRemoved(boolean removed)
    {
        this.removed = removed;
    }

    /**
     * Get the elements TSDP SUb Policies.
     * @return the list containing the elements.
     */
    public List<TSDPSubPolicy> getElements()
    {
        // Returns the live list, so caller changes affect this policy directly.
        return elements;
    }

    /**
     * Adds the given element into this model object set
     * so that it becomes an element of the set. Does
     * nothing if the item is already part of the set.
     *
     * @param element the element to add
     */
    public void addTSDPSubPolicy(TSDPSubPolicy element)
    {
        // Adds without setting the sub-policy's back reference or registering it with the design,
        // unlike add.
        if (!elements.contains(element))
        {
            elements.add(element);
        }
    }

    /**
     * Removes the given object from the set of elements
     * if it is a member of it.<BR>
     *
     */
    public void removeTSDPSubPolicy(TSDPSubPolicy element)
    {
        elements.remove(element);
    }

    public boolean contains(TSDPSubPolicy element)
    {
        return elements.contains(element);
    }

    public TSDPSubPolicy createSubPolicy()
    {
        return createSubPolicy("");
    }

    /**
     * Creates a sub Policy with given name.
     *
     * @param name the name of the new Policy
     * @return the sub policy created
     */
    public TSDPSubPolicy createSubPolicy(String name)
    {
        // The sub-policy is linked to this policy before add, which also registers it in the
        // design's sub-policy set.
        TSDPSubPolicy policy = new TSDPSubPolicy();
        policy.setName(name);
        policy.setTsdpPolicy(this);
        this.add(policy);
        return policy;
    }

    /**
    * Adds the given object into this model object
    * set so that it becomes an element of the set.
    * Does nothing if the item is already part of the
    * set.
    *
    * @param object the object to add to the container.
    */
    @SuppressWarnings("unchecked")
    public void add(TSDPSubPolicy object)
    {
        // Null objects and read-only policies are ignored silently.
        if (object == null || this.isReadOnly())
        {
            return;
        }
        if (this.contains(object))
        {
            return;
        }

        // Always true for a non-null TSDPSubPolicy argument, so the error branch is only a guard.
        if (TSDPSubPolicy.class.isAssignableFrom(object.getClass()))
        {
            elements.add(object);
            object.setTsdpPolicy(this);
            // Requires this policy to belong to a design; otherwise getDesign may fail here.
            this.getDesign().getTSDPSubPolicySet().add(object);
        }
        else
        {
            LOGGER.error("Class: " + object.getClass());
            LOGGER.error("Expected: " + TSDPSubPolicy.class);
            throw new RuntimeException("Wrong class added to container.");
        }
    }

    /**
     * Moves an element to a certain position in table
     * @param object the instance to be moved
     * @param index where to put it
     * @return wether the index is ok.
     */
    public boolean moveElementToIndex(TSDPSubPolicy object, int index)
    {
        // Already at the requested index counts as success without touching the list.
        if (elements.indexOf(object) == index)
            return true;
        if (elements.contains(object) && elements.size() > index && index >= 0)
        {
            elements.remove(object);
            elements.add(index, object);
            return true;
        }
        return false;
    }

    /**
     * Find an element with the given objectID. if not found null is returnedd.
     * @param localID the objectID to search for.
     * @return the element with the given id.
     */
    public TSDPSubPolicy getElementByID(String localID)
    {
        if (localID == null)
            return null;
        Iterator it = elements.iterator();
        while (it.hasNext())
        {
            TSDPSubPolicy policy = (TSDPSubPolicy)it.next();
            if (localID.equals(policy.getObjectID()))
            {
                it = null;
                return policy;
            }
        }
        it = null;
        return null;
    }

    /**
     * Find an element with the given name. if not found null is returnedd.
     * @param name the name to search for.
     * @return the element with the given name.
     */
    public TSDPSubPolicy getElementByName(String name)
    {
        if (name == null)
            return null;
        Iterator it = elements.iterator();
        while (it.hasNext())
        {
            TSDPSubPolicy policy = (TSDPSubPolicy)it.next();
            // Name lookup here is case-sensitive, unlike the model object sets.
            if (name.equals(policy.getName()))
            {
                it = null;
                return policy;
            }
        }
        it = null;
        return null;
    }


    public List getSensitiveTypesList()
    {
        return sensitiveTypesList;
    }

    public void addSensitiveType(SensitiveType sensitiveType)
    {
        if (sensitiveType != null)
        {
            if (!sensitiveTypesList.contains(sensitiveType))
            {
                sensitiveTypesList.add(sensitiveType);
            }
        }
    }

    @Override
    public Object translateIdToObject(String propertyName, String id)
    {
        Object object = null;
        // Sensitive type IDs are resolved through the design; when nothing is found the generic
        // translation is used.
        if ("sensitiveType".equalsIgnoreCase(propertyName) ||
            "sensitiveTypes".equalsIgnoreCase(propertyName))
        {
            object = getDesign().getSensitiveTypeSet().getObjectByID(id);
        }

        if (object != null)
        {
            return object;
        }

        return super.translateIdToObject(propertyName, id);
    }

    public boolean getGenerateInDDL()
    {
        return generateInDDL;
    }

    public void setGenerateInDDL(boolean generateInDDL)
    {
        this.generateInDDL = generateInDDL;
    }
}
