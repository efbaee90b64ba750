package oracle.dbtools.crest.swingui;

/**
 * The view of a label of a line (its name or cardinality) in a diagram.
 */
public class TVLabel extends TopView {

	public TVLabel(DesignPartView dpv) {
		super(dpv);
	}
}
