package oracle.dbtools.crest.swingui.logical;

import oracle.dbtools.crest.swingui.ContainerView;
import oracle.dbtools.crest.swingui.DesignPartView;

/**
 * The box of an entity in a logical diagram.
 */
public class TVEntity extends ContainerView {

	public TVEntity(DesignPartView dpv) {
		super(dpv);
	}
}
