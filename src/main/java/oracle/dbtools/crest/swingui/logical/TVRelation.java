package oracle.dbtools.crest.swingui.logical;

import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.swingui.TVConnector;

/**
 * The line of a relation between the views of its two entities.
 */
public class TVRelation extends TVConnector {

	public TVRelation(DesignPartView dpv) {
		super(dpv);
	}

	@Override
	public boolean isConnection() {
		return true;
	}

	/**
	 * Draws the line between the entities' views.
	 */
	public void addConnection() {
		getDesignPartView().registerTopView(this);
		straightLine(false, true);
	}

	/**
	 * Takes the line out of the diagram.
	 */
	@Override
	public void removeConnection() {
		getEdgePoints().clear();
		getDesignPartView().unregisterTopView(this);
	}
}
