/*
 * Holds the shared state for merging into a design: the design, an optional design part view that
 * limits which objects are processed, a target part ID, and comparator maps. The objects map and
 * the physical comparator map are static, so every instance and subclass sees the same maps.
 * getProcessedObjects filters a set down to the objects shown in that view.
 */
package oracle.dbtools.crest.model.design.compare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.swingui.DesignPartView;

public abstract class AbstractMerging {
	protected Design design;
	protected DesignPartView processedDPV;
	protected String targetDesPartID;
	protected Map comparatorsMap;
    protected static Map physComparatorsMap;
    protected static Map objectsMap;
	
	public AbstractMerging(Design design) {
		this.design = design;
	}

	/**
	 * Returns the objects of the set that are represented in the processed
	 * design part view, or all of them when no view is set.
	 */
	public DesignObject[] getProcessedObjects(DesignObjectSet col) {
		// With no view set, nothing is filtered and the whole set is returned.
		if (processedDPV == null) {
			return (DesignObject[]) col.toArray();
		}
		Collection col2 = new ArrayList();
		Iterator it = col.iterator();
		while (it.hasNext()) {
			DesignObject dobj = (DesignObject) it.next();
			if (dobj.hasRepresentationInDPV(processedDPV)) {
				col2.add(dobj);
			}
		}
        // The set's prototype array fixes the element type of the result, so it is not a plain
        // Object[].
        return (DesignObject[]) col2.toArray(col.getProtoArray());
	}

	/**
	 * Does nothing here, so new objects keep their default graphical properties.
	 */
	public void setGraphicalPropertiesOnNewObject(ContainerObject oldObject,
			ContainerObject newObject) {
	}

    public Map getComparatorsMap() {
        return comparatorsMap;
    }
    
    public static Map getPhysComparatorsMap() {
        return physComparatorsMap;
    }
    
    public static void setObjectsMap(Map objectsMap) {
        AbstractMerging.objectsMap = objectsMap;
    }
    
    public static Map getObjectsMap() {
        return objectsMap;
    }
}
