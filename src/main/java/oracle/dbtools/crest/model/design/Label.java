package oracle.dbtools.crest.model.design;

import java.awt.Color;
import java.awt.geom.Point2D;

import oracle.dbtools.crest.model.design.logical.Relation;
import oracle.dbtools.crest.swingui.TVConnector;
import oracle.dbtools.crest.swingui.TopView;

/**
 * A text shown beside a line of a diagram (at its source, center or target): the name of a
 * relation, its cardinality or its attributes.
 */
public class Label extends DesignObject {

	private TVConnector tvConnector;

	private int site;

	private String text = "";

	private Point2D lastPos;

	/**
	 * The label uses the default colors until this is set false. The two colors below stay null
	 * until they are set.
	 */
	private boolean useDefaultColor = true;

	private Color backgroundColor;

	private Color foregroundColor;

	private boolean connectorSelected;

	public Label(DesignPart designPart) {
		super(designPart);
	}

	public TVConnector getTVConnector() {
		return tvConnector;
	}

	public void setTVConnector(TVConnector tvConnector) {
		this.tvConnector = tvConnector;
	}

	/**
	 * @return {@code TVConnector.SITE_SOURCE}, {@code SITE_CENTER} or {@code SITE_TARGET}
	 */
	public int getSite() {
		return site;
	}

	public void setSite(int site) {
		this.site = site;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		// The text is never null: null is stored as "".
		this.text = text == null ? "" : text;
	}

	public Point2D getLastPos() {
		return lastPos;
	}

	public void setLastPos(Point2D lastPos) {
		this.lastPos = lastPos;
	}

	/**
	 * @return whether the label, at the center of a relation's line, lists the relation's
	 *         attributes
	 */
	public boolean isRelationshipAttributesLabel() {
		// The site and null checks come before the connector's model is read, and the instanceof
		// test comes before the cast. So any label that is not a relation's center label returns
		// false without an exception.
		return site == TVConnector.SITE_CENTER && tvConnector != null && tvConnector.getModel() instanceof Relation
				&& ((Relation) tvConnector.getModel()).hasAttributes();
	}

	public boolean useDefaultColor() {
		return useDefaultColor;
	}

	public void setUseDefaultColor(boolean useDefaultColor) {
		this.useDefaultColor = useDefaultColor;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public Color getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(Color foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public boolean isConnectorSelected() {
		return connectorSelected;
	}

	public void setConnectorSelected(boolean connectorSelected) {
		this.connectorSelected = connectorSelected;
	}

	/**
	 * @return the label's view in the diagram of its line, null for none
	 */
	public TopView getTopView() {
		// A label with no connector has no view, and the connector's diagram view is not consulted
		// then.
		return tvConnector == null ? null : tvConnector.getDesignPartView().getViewFor(this);
	}
}
