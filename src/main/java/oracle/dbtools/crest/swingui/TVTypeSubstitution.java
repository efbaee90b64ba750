package oracle.dbtools.crest.swingui;

/**
 * The line of a type substitution between the views of a table and its subtype.
 */
public class TVTypeSubstitution extends TVConnector {

	public TVTypeSubstitution(DesignPartView dpv) {
		super(dpv);
	}

	@Override
	public boolean isConnection() {
		return true;
	}

	@Override
	public void removeConnection() {
		getEdgePoints().clear();
		getDesignPartView().unregisterTopView(this);
	}
}
