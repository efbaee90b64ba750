package oracle.dbtools.crest.swingui.relational;

import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.swingui.TVConnector;

/**
 * The line of a foreign key between the views of its two tables.
 */
public class TVFKRelation extends TVConnector {

	public TVFKRelation(DesignPartView dpv) {
		super(dpv);
	}

	@Override
	public boolean isConnection() {
		return true;
	}

	@Override
	public void removeConnection() {
		// The edge points are emptied before the view unregisters itself from its design part
		// view.
		getEdgePoints().clear();
		getDesignPartView().unregisterTopView(this);
	}
}
