/*
 * Caches one StorageDesign per RDBMSSite in instances, building it on first request, and keeps a
 * StorageDesignSet, elements, that holds the storage designs listed under the relational design.
 * Designs move into and out of that list as their temporary flag changes, and clearing drops both
 * the cache and the list.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;

public class StorageDesignFactory extends ModelObject
{
	private Map instances = new HashMap();
	/**
	 * Named, parented and given its design in the constructor.
	 */
	StorageDesignSet elements = new StorageDesignSet();
	private RelationalDesign physicalDesign;
	
	public StorageDesignFactory(RelationalDesign physicalDesign) {
		this.physicalDesign = physicalDesign;
		elements.setName(Messages.getString("StorageDesignFactory.PhysicalModels"));
		elements.setParent(physicalDesign);
		elements.setDesign(physicalDesign.getDesign());
		setDesign(physicalDesign.getDesign());
	}

	public static final String getStorageDesignSetName() {
		return Messages.getString("StorageDesignFactory.PhysicalModels");
	}

	public RDBMSSiteSet getRDBMSSiteSet() {
			return getDesign().getRDBMSSiteSet();
	}

	public RDBMSSite[] getRDBMSSites() {
		return getRDBMSSiteSet().toSiteArray();
	}

	
	/**
	 * The first request for a site creates the design, parents it to elements without adding it,
	 * caches it and clears its loading flag; later requests return the cached instance.
	 */
	public StorageDesign getStorageDesign(RDBMSSite site) {
		if ((!instances.containsKey(site))) {
			StorageDesign stoDes = StorageDesign.createStorageDesign(getPhysicalDesign(), site, physicalDesign.getDesign());
			stoDes.setParent(elements); 
			instances.put(site, stoDes);
			stoDes.setLoading(false);
		}
		StorageDesign stoDes = (StorageDesign)instances.get(site);
		return stoDes;
	}
	
	public StorageDesign[] getOpenStorageDesigns() {
		List list = new ArrayList();
		Iterator it = instances.values().iterator();
		while (it.hasNext()) {
			StorageDesign sd = (StorageDesign)it.next();
			if (sd.isOpen()) {
				list.add(sd);
			}
		}
		// Only cached designs that report themselves open are returned.
		return (StorageDesign[])list.toArray(StorageDesign.PROTOTYPE_ARRAY);
	}
	
	public RDBMSSite[] getOpenRDBMSSites() {
		// Returns the sites of every cached design, whether open or not.
		return (RDBMSSite[]) instances.keySet().toArray(RDBMSSiteSet.PROTO_ARRAY);
	}
	
	public void removeStorageDesign(StorageDesign sd) {
		// A design not cached under its site is left untouched, including in elements.
		if (instances.containsKey(sd.getRDBMSSite())) {
			instances.remove(sd.getRDBMSSite());
			elements.remove(sd);
		}
	}
	public StorageDesignSet getSorageDesigns() {
		return elements;
	}
	
	public void sdTempStatusChanged(StorageDesign sd) {
		// A non-temporary design not yet listed is parented and added; a temporary one is removed;
		// a non-temporary one already listed is left alone.
		if (!sd.isTempModel() && !elements.contains(sd)) {
			sd.setParent(elements);
			elements.add(sd);
		}
		else {
			if (sd.isTempModel()) {
				elements.remove(sd);
			}
		}
	}

	public RelationalDesign getPhysicalDesign() {
		return physicalDesign;
	}
	
	public boolean existStorageDesign(RDBMSSite site) {
		// True only if a design is cached for that site.
		return (instances.get(site) != null);  
	}
	
	public void clearStorageDesigns() {
		instances.clear();
		elements.removeAll();
	}
}
