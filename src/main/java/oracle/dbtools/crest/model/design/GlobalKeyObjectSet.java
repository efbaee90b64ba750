/*
 * Keeps one flat set of the keys of every container in a design object set. It stays in step by
 * listening to the container set, for containers added or removed, and to each container, for keys
 * added or removed. Indexed keys are reparented to this set, and the PK/unique queries filter over
 * its contents.
 */
package oracle.dbtools.crest.model.design;

import java.util.ArrayList;

import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.SetListener;

public abstract class GlobalKeyObjectSet extends ModelObjectSet implements ContainerObjectListener, SetListener 
{
	private DesignPart designPart;

	public GlobalKeyObjectSet(DesignObjectSet containerSet)
	{
		// Only future container additions and removals are tracked from here; containers already
		// in the set are indexed through synchronizeWith.
		containerSet.addSetListener(this);
        setDesign(containerSet.getDesign());
	}

	public void add(ModelObject object) 
	{
		super.add(object);
	}

	public String getDefaultNamePrefix()
    {
        return "IDX"; //$NON-NLS-1$
    }

	protected void synchronizeWith(DesignObjectSet containerSet)
	{
        // Containers already present are indexed through addContainer, which also listens for
        // their later key changes.
        ContainerWithKeyObject[] array = (ContainerWithKeyObject[])containerSet.toArray();
        for (int i = 0 ; i < array.length ; ++ i)
            addContainer(array[i]);
	}

	/*
     * Container listener methods.
     */
    public void changed(ContainerObject object, ContainerObjectEvent event)
    {
        // event type 5: key added to container
        if (event.isType(5))
        {
        	addKey((KeyObject)event.getAffectedElement());
        }
        // event type 4: key removed from container
        else if (event.isType(4))
        {
            KeyObject affected = (KeyObject)event.getAffectedElement();
            removeKey(affected);
        }
    }
     
    /*
     * Set listener methods
     */
	public void changed(DesignObjectSet set, SetEvent event)
	{
        // Events for objects that are not ContainerWithKeyObject are ignored.
        if (event.getAffected() instanceof ContainerWithKeyObject)
        {
    		if (event.isAdded())
    			addContainer((ContainerWithKeyObject)event.getAffected());
    		else if (event.isRemoved())
    			removeContainer((ContainerWithKeyObject)event.getAffected());
        }
	}


	protected void addContainer(ContainerWithKeyObject container)
	{
		// Registers as listener before indexing the existing keys, so keys added later by the
		// container also arrive through changed.
		container.addContainerListener(this);
		KeyObject[] array = container.getKeys();
		for(int i = 0; i < array.length; i ++)
			addKey(array[i]);
    }

	protected void addKey(KeyObject key)
	{
		// Each indexed key is reparented to this set.
		key.setParent(this);
        add(key);
	}

	protected void removeContainer(ContainerWithKeyObject container)
	{
		// The container stops notifying this set before its keys are removed; the keys' parent is
		// not reset.
		container.removeContainerListener(this);
		KeyObject[] array = container.getKeys();
		for(int i = 0; i < array.length; i ++)
			removeKey(array[i]);
	}

	protected void removeKey(KeyObject key)
	{
		remove(key);
	}

	 public Object[] getPKUK()
	 {
		 ArrayList col = new ArrayList();
		 // Collects every key flagged as unique or as primary key.
		 for (KeyObject key : (KeyObject[])toArray())
		 {
			 if (key.isUnique() || key.isPK())
			 {
				 col.add(key);
			 }
		 }
		 return col.toArray();
	 }
	 
	 public Object[] getPKUK(String schema, String table)
	 {
		 ArrayList list = new ArrayList();
		 for (KeyObject key: (KeyObject[])toArray())
		 {
			 // Schema and table names match ignoring case, and keys without a schema object are
			 // skipped; for example "hr" and "EMP" select the PK and unique keys of table EMP in
			 // schema HR.
			 if (key.getSchemaObject() != null && key.getSchemaObject().getName().equalsIgnoreCase(schema) 
				&& key.getContainerObject().getName().equalsIgnoreCase(table) 
				&& (key.isPK() || key.isUnique())) {
				 list.add(key);
			 }
		 }
	     
	     return list.toArray();
	 }

  public DesignPart getDesignPart() {
    // Held for callers only; the other methods here do not read it.
    return designPart;
  }

  public void setDesignPart(DesignPart designPart) {
    this.designPart = designPart;
  }
}
