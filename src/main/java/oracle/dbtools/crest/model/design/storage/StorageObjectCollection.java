/*
 * Holds storage objects on top of a backing StorageObjectSet: new elements are created by that
 * set, parented to this collection and handed their logical parent through a setter found by
 * reflection. The collection listens to the set so that objects removed there are removed here
 * too. add skips duplicates, comparing placeholders by the storage object they wrap, and remove
 * also runs the storage object's own remove, which justRemove and addWithoutCheck let callers
 * avoid.
 */
package oracle.dbtools.crest.model.design.storage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelIDObjectSet;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.ModelObjectSetEvent;
import oracle.dbtools.crest.model.ModelObjectSetListener;
import oracle.dbtools.crest.util.logging.Logger;

public class StorageObjectCollection extends ModelIDObjectSet implements ModelObjectSetListener
{
	private static final StorageObject[] PROTO_ARRAY = new StorageObject[0];
	private StorageObjectSet set;
	/**
	 * Parameter type of the setter named by setMethod.
	 */
	Class parcl;
	private String setMethod;
	/**
	 * Upper bound on elements checked by canCreateElement.
	 */
	int allowedNumberOfElements = 99999;
	private boolean forbiddenCreateElement = false;
	private ModelObject logicalParent;

	public StorageObjectCollection() {
		
	}
	
	/**
	 * Registering as a listener makes changed() receive the backing set's removal events.
	 */
	public StorageObjectCollection(StorageObjectSet set) {
		super();
		this.set = set;
		this.set.addSetListener(this);
	}
	
	public Object[] getProtoTypeArray() {
		return PROTO_ARRAY;
	}

	/**
	 * Without a backing set nothing is created and null is returned; the reflective setter call
	 * needs a parent class, a method name and a logical parent, and any failure there is only
	 * logged while the object is still added.
	 */
	public ModelIDObject createElement(String id) {

		if (set != null) {
			
			StorageObject so = (StorageObject)set.createElement(id);
			so.setParent(this);
			if ((getClassForParent() != null) && (getSetMethod() != null) && (getLogicalParent() != null)) {
				
				//pass the logical parent to the new object through its configured setter
				Class cl = so.getClass();
				try {
					// getMethod finds only public methods whose parameter type matches exactly,
					// and throws NoSuchMethodException rather than returning null when none does.
					Method method = cl.getMethod(getSetMethod(), new Class[] { getClassForParent()});
					if (method != null) {
						try {
							method.invoke(so, new Object[] {(getLogicalParent())});
						}
						catch(IllegalArgumentException e) {
							Logger.error(e);
						}
						catch(IllegalAccessException e) {
							Logger.error(e);
						}
						catch(InvocationTargetException e) {
							Logger.error(e);
						}
					}

				}
				catch(SecurityException e) {
					Logger.error(e);
				}
				catch(NoSuchMethodException e) {
					Logger.error(e);
				}
			}
			
			// Goes through the checked add, so an object already present is not added twice.
			add(so);
			return so;
		}
		
		return null;
	}

	public String getDefaultNamePrefix() {
		return "StorageObject";
	}
	
	public boolean canCreateElement() {
		if (set != null) {
			// Creation needs all three: not forbidden, allowed by the backing set, and fewer
			// elements than the cap, e.g. 99999 with the default cap.
			return !isForbiddenCreateElement() && set.canCreateElement() && (size() < getAllowedNumberOfElements());
		}
		return false;
	}
	
	/**
	 * Removes only the first placeholder that wraps that exact instance, compared by identity;
	 * removal also calls remove on the placeholder.
	 */
	public void removePlaceHolderFor(StorageObject object) {
		StorageObject[] ar = (StorageObject[])toArray();
		for (int i=0; i<ar.length; i++) {
			StorageObject so = ar[i];
			if (so instanceof StorageObjectPlaceHolder) {
				if (((StorageObjectPlaceHolder)so).getStorageObject() == object) {
					remove(so);
					return;
				}
			}
		}
	}
	
	public boolean containsPlaceHolderFor(StorageObject object) {
		Iterator it = iterator();
		while (it.hasNext()) {
			StorageObject so = (StorageObject)it.next();
			if (so instanceof StorageObjectPlaceHolder) {
				if (((StorageObjectPlaceHolder)so).getStorageObject() == object) {
					return true;
				}
			}
		}
		return false;
	}

	public Class getClassForParent() {
		return parcl;
	}

	public void setClassForParent(Class parClass) {
		parcl = parClass;
	}

	public String getSetMethod() {
		return setMethod;
	}

	public void setSetMethod(String setMethod) {
		this.setMethod = setMethod;
	}
	
	public void changed(ModelObjectSet set, ModelObjectSetEvent event) {
		//a storage object removed from the underlying set is removed here too
		if (event.isType(0)) {
			if (event.getAffected() instanceof StorageObject) {
				remove(event.getAffected());
			}
		}
		
	}

	public int getAllowedNumberOfElements() {
		return allowedNumberOfElements;
	}

	public void setAllowedNumberOfElements(int allowedNumberOfElements) {
		this.allowedNumberOfElements = allowedNumberOfElements;
	}

	public boolean remove(ModelObject object) {
		// After a successful removal the storage object's own remove runs too; justRemove skips
		// that step.
		boolean result = super.remove(object);
		if (result && (object instanceof StorageObject)) {
			((StorageObject)object).remove();
			return true;
		}
		return result;
	}
	
	public boolean justRemove(ModelObject object) {
		return super.remove(object);
	}
	
	public boolean isForbiddenCreateElement() {
		return forbiddenCreateElement;
	}

	public void setForbiddenCreateElement(boolean forbiddenCreateElement) {
		this.forbiddenCreateElement = forbiddenCreateElement;
	}

	public ModelObject getLogicalParent() {
		if (logicalParent != null) {
			return logicalParent;
		}
		// Falls back to the parent when no logical parent has been set.
		return (ModelObject)getParent();
	}

	public void setLogicalParent(ModelObject logicalParent) {
		this.logicalParent = logicalParent;
	}
	
	public void add(ModelObject object) {
		// Placeholders are deduplicated by the storage object they wrap, other objects by plain
		// containment.
		if (object instanceof StorageObjectPlaceHolder) {
			//check if there is no place holder for that object already existing
			if (!containsPlaceHolderFor(((StorageObjectPlaceHolder)object).getStorageObject())) {
				super.add(object);
			}
		}
		else {
			if (!contains(object)) {
				super.add(object);
			}
		}
	}

	/**
	 * Adds with neither the duplicate nor the placeholder check.
	 */
	public void addWithoutCheck(ModelObject object) {
		super.add(object);
	}

	public StorageObjectSet getStorageObjectSet() {
		return set;
	}

	public void setStorageObjectSet(StorageObjectSet set) {
		this.set = set;
	}

	@Override
	public ModelIDObject getObjectByID(String objectID) {
		// Matches an element's own ID first, then for a proxy the ID of its wrapped design object,
		// with any exception from that second test ignored; objectID must not be null.
		Iterator it = elements.iterator();

		while (it.hasNext()) {

			ModelIDObject object = (ModelIDObject)it.next();

			if (objectID.equals(object.getObjectID())) {

				return object;

			}
			
			try {
				if (object instanceof RelationalObjectProxy) {
					if (objectID.equals(((RelationalObjectProxy)object).getObject().getObjectID())) {
						return object;
					}
				}
			} catch (Exception e) {
			}
		}

		return null;
	}

	/**
	 * @return the element with that ID, null for none
	 */
	public ModelIDObject getById(String id) {
		return getObjectByID(id);
	}
}
