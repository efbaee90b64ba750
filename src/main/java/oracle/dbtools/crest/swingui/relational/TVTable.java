package oracle.dbtools.crest.swingui.relational;

import oracle.dbtools.crest.swingui.DesignPartView;

/**
 * The box of a table in a relational diagram.
 */
public class TVTable extends TVFKContainer {

	/**
	 * Only passes the design part view on; all behavior comes from TVFKContainer.
	 */
	public TVTable(DesignPartView dpv) {
		super(dpv);
	}
}
