package oracle.dbtools.crest.swingui.relational;

import oracle.dbtools.crest.swingui.DesignPartView;

/**
 * The box of a view in a relational diagram.
 */
public class TVView extends TVFKContainer {

	/**
	 * Only passes the design part view on; all behavior comes from TVFKContainer.
	 */
	public TVView(DesignPartView dpv) {
		super(dpv);
	}
}
