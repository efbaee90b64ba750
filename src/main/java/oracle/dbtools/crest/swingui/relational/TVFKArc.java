package oracle.dbtools.crest.swingui.relational;

import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.swingui.TopView;

/**
 * The view of an arc (foreign keys of which only one may hold) across the lines of its keys.
 */
public class TVFKArc extends TopView {

	/**
	 * Adds no state or behavior of its own; everything comes from TopView.
	 */
	public TVFKArc(DesignPartView dpv) {
		super(dpv);
	}
}
