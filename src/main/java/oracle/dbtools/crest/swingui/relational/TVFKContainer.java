/*
 * Abstract container view that collects the foreign key views ending at its model's table, looking
 * only at views that belong to its own design part view.
 */
package oracle.dbtools.crest.swingui.relational;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.relational.FKArc;
import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.swingui.ContainerView;
import oracle.dbtools.crest.swingui.DesignPartView;

public abstract class TVFKContainer extends ContainerView {

	public TVFKContainer(DesignPartView dpv) {
		super(dpv);
	}


	public void addArcs(){

	}

	private void addArc (FKContainer table){

	}

	public void addArc(FKArc arc) {
         
	}

	public TVFKRelation[] getAllFKConnections(){
		// Needs the model to be an FKContainer; otherwise the cast throws ClassCastException.
		List fkeys = ((FKContainer)this.getModel()).getAllFKeysEndingToTable();
		List list = new ArrayList();
		DesignPartView dpv = this.getDesignPartView();
		Iterator it = fkeys.iterator();
		while (it.hasNext()) {
			FKIndexAssociation fk = (FKIndexAssociation)it.next();
			// The view lookup uses this container's design part view, so views drawn in other
			// diagrams are not returned.
			TVFKRelation tv = (TVFKRelation)fk.getFirstViewForDPV(dpv);
			// Skips foreign keys that have no view in this diagram, so the array can be shorter
			// than the key list, or empty.
			if (tv!=null){
				list.add(tv);
			}
		}
		return (TVFKRelation[])list.toArray(new TVFKRelation[0]);
	}
		
}
