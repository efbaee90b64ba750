package oracle.dbtools.crest.model.placeholder;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.swingui.DesignPartView;

/**
 * Stands in the set of a diagram's displays for one subordinate display; it has the display's
 * name.
 */
public class DesignPartViewPlaceHolder extends DesignObject implements PlaceHolder {

	private final DesignPartView view;

	public DesignPartViewPlaceHolder(DesignPart designPart, DesignPartView view) {
		super(designPart);
		this.view = view;
		// The view learns of its placeholder during construction, and a null view throws
		// NullPointerException here.
		view.setPlaceHolder(this);
	}

	public DesignPartView getObject() {
		return view;
	}

	@Override
	public String getName() {
		// Read from the view on each call, so a renamed view shows its new name.
		return view.getName();
	}
}
