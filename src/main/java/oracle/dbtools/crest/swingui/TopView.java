package oracle.dbtools.crest.swingui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.ObjectListener;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.EditableFonts;
import oracle.dbtools.crest.util.GUID;

/**
 * The view of one design object in a diagram (a box for a table, a line for a relation): its
 * model, its bounds in pixels and its fonts. A plain object: nothing is drawn.
 */
public abstract class TopView implements ObjectListener, EditableFonts {

	protected DesignPartView dpv;

	private DesignObject model;

	private final Rectangle bounds = new Rectangle(0, 0, 0, 0);

	private final List editableFonts = new ArrayList();

	private final List hiddenElements = new ArrayList();

	private String viewID = new GUID().toString();

	public TopView() {
	}

	/**
	 * A view of the diagram, which lists it among its views.
	 */
	public TopView(DesignPartView dpv) {
		this.dpv = dpv;
		dpv.registerTopView(this);
	}

	public DesignPartView getDesignPartView() {
		return dpv;
	}

	public DesignObject getModel() {
		return model;
	}

	public void setModel(DesignObject model) {
		this.model = model;
	}

	/**
	 * @return whether the view is a line between two other views
	 */
	public boolean isConnection() {
		return false;
	}

	public Rectangle getBounds() {
		return new Rectangle(bounds);
	}

	public void setBounds(Rectangle rect) {
		bounds.setBounds(rect);
	}

	public Point getLocation() {
		return bounds.getLocation();
	}

	public void setLocation(Point location) {
		bounds.setLocation(location);
	}

	public Dimension getSize() {
		return bounds.getSize();
	}

	public void setSize(Dimension size) {
		bounds.setSize(size);
	}

	public void move(int dx, int dy) {
		bounds.translate(dx, dy);
	}

	/**
	 * @return the view's fonts, in a list that may be changed
	 */
	public List getEditableFonts() {
		return editableFonts;
	}

	/**
	 * @return the font object of that name, made with the default font when the view has none
	 */
	public FontObject getFontObject(String name) {
		for (Object fo : editableFonts) {
			if (((FontObject) fo).getName().equals(name)) {
				return (FontObject) fo;
			}
		}
		FontObject fo = new FontObject(name, new Font(Font.DIALOG, EditableFonts.FO_TITLE.equals(name) ? Font.BOLD : Font.PLAIN, 10));
		editableFonts.add(fo);
		return fo;
	}

	/**
	 * @return the elements of the model (columns, keys) that the view does not show
	 */
	public List getHiddenElements() {
		return hiddenElements;
	}

	/**
	 * @return the identity of the view, the same for as long as it lives
	 */
	public String getViewID() {
		return viewID;
	}

	public void setViewID(String viewID) {
		this.viewID = viewID;
	}

	/**
	 * @return a second view of the same model in the diagram, with the same bounds and hidden
	 *         elements; null when the diagram makes no view for the model
	 */
	public TopView createViewSynonym(DesignPartView dpv) {
		TopView view = dpv.createTopViewFor(model);
		if (view != null) {
			view.setBounds(getBounds());
			view.getHiddenElements().addAll(hiddenElements);
			dpv.registerTopView(view);
		}
		return view;
	}

	/**
	 * Told of a change of its model; a view has nothing to redraw.
	 */
	public void changed(DesignObject object, ObjectChangeEvent event) {
	}

	@Override
	public String toString() {
		return model == null ? super.toString() : model.getName();
	}
}
