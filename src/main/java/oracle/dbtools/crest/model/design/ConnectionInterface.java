package oracle.dbtools.crest.model.design;

import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.swingui.TopView;

/**
 * A design object that a connector line shows between two views of a diagram.
 */
public interface ConnectionInterface {

	/**
	 * Implementations detach the given view from this connection.
	 */
	void removeTopView(TopView view);

	/**
	 * The source and target views depend on which diagram view is passed.
	 */
	TopView getSourceTopView(DesignPartView dpv);

	TopView getTargetTopView(DesignPartView dpv);
}
