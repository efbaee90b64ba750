package oracle.dbtools.crest.swingui;

/**
 * The view of a note (a text box) in a diagram.
 */
public class TVNote extends TopView {

	public TVNote(DesignPartView dpv) {
		super(dpv);
	}
}
