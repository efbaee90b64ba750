/*
 * Abstract base view for a connector drawn between two diagram views: it holds the line as a list
 * of edge points and up to three text labels, one at the source end, one at the centre and one at
 * the target end. The edge points drive the bounds, moving and the default label positions, and
 * getActualPoints hands callers a copy of that list. Labels are created on demand when a subclass
 * calls displayLabel. Their boxes are kept in three rectangles, where -1 in every component means
 * unset. Temporary labels carry styling that readProps copies into the real label once it exists.
 * straightLine and createDefaultSelfReferencePoints rebuild the edge points from the source and
 * target container views and register each endpoint with its view through addConnection.
 */
package oracle.dbtools.crest.swingui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.ConnectionInterface;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.EditableFonts;
import oracle.dbtools.crest.model.design.Label;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.options.format.DefaultFontAndColor;

/**
 * This class acts as common top level view for all connection views (e.g.
 * relationships, line connections).
 * 
 */
public abstract class TVConnector extends TopView {
    /**
     * Site codes passed as the int argument to getLabel, removeLabel, getLabelBoundsFor,
     * setLabelBoundsFor, setLabel and updateLabelPos; any other value matches no case, so those
     * methods return null or a -1 rectangle, or do nothing.
     */
    public static final int SITE_SOURCE = 0;
    public static final int SITE_CENTER = 1;
    public static final int SITE_TARGET = 2;
    /**
     * Step in pixels by which straightLine slides an endpoint along the shared overlap band while
     * another connection already sits at the tried point.
     */
    private int offset = 13;
    public static boolean updateSettings = false;

    /**
     * Ordered Point2D list for the line: the first element is the source end and the last is the
     * target end, which is how getDefaultLabelPosition and getCenterPoint read it.
     */
    protected List edgePoints = new ArrayList();
    /**
     * Bounds of the centre label; all three label rectangles start as (-1,-1,-1,-1), which
     * getOrCreateLabel reads as no position and no size set.
     */
    protected Rectangle labelBounds;
    protected Rectangle sourceLabelBounds;
    protected Rectangle targetLabelBounds;
    /**
     * Set by updateLabelPos while it moves a label view, so that any nested call to updateLabelPos
     * made during setBounds returns without doing anything.
     */
    public boolean wait = false;
    private Label sourceLabel;
    private Label centerLabel;
    private Label targetLabel;
    /**
     * Per-site labels created on demand by the getTemp*Label methods; readProps copies their
     * colours and fonts into the real label and then removes the temporary one.
     */
    private Label tempSourceLabel;
    private Label tempCenterLabel;
    private Label tempTargetLabel;
    /**
     * Scale of 1000 parts, the same unit that getCenterLabelPosition uses locally for its 500,500
     * position.
     */
    public static final int PERMILLE = 1000;

    /**
     * Both constructors start with no labels and with all three label rectangles unset.
     */
    public TVConnector(DesignPartView dpv) {
        super(dpv);
        sourceLabelBounds = new Rectangle(-1, -1, -1, -1);
        labelBounds = new Rectangle(-1, -1, -1, -1);
        targetLabelBounds = new Rectangle(-1, -1, -1, -1);
        sourceLabel = null;
        centerLabel = null;
        targetLabel = null;
    }

    /**
     * Same initial state as the other constructor, but no DesignPartView is passed to the
     * superclass.
     */
    public TVConnector() {
        sourceLabelBounds = new Rectangle(-1, -1, -1, -1);
        labelBounds = new Rectangle(-1, -1, -1, -1);
        targetLabelBounds = new Rectangle(-1, -1, -1, -1);
        sourceLabel = null;
        centerLabel = null;
        targetLabel = null;
    }

    /**
     * Returns the live list, not a copy; straightLine and createDefaultSelfReferencePoints clear
     * and refill it directly.
     */
    public List getEdgePoints() {
        return edgePoints;
    }

    /**
     * @return pixel bounds for this view
     */
    public Rectangle getBounds() {
        // Finds the smallest box around all edge points in one pass, truncating to int; for
        // example, points (10,20) and (50,5) give Rectangle(10,5,40,15). With no points it returns
        // a fixed 1x1 rectangle at (1,1).
        if (edgePoints.size() > 0) {
            boolean first = true;
            double xmin = 0;
            double ymin = 0;
            double xmax = 0;
            double ymax = 0;

            for (Iterator it = edgePoints.iterator(); it.hasNext();) {
                Point2D p = (Point2D) it.next();
                // The first point seeds both the minimum and the maximum, so a later point can lie
                // only below the minimum or above the maximum, and an else-if is enough.
                if (first) {
                    first = false;
                    xmax = p.getX();
                    xmin = xmax;
                    ymax = p.getY();
                    ymin = ymax;
                } else {
                    double x = p.getX();
                    double y = p.getY();
                    if (x < xmin) {
                        xmin = x;
                    } else if (x > xmax) {
                        xmax = x;
                    }
                    if (y < ymin) {
                        ymin = y;
                    } else if (y > ymax) {
                        ymax = y;
                    }
                }
            }
            return new Rectangle((int) xmin, (int) ymin,
                    (int) (xmax - xmin), (int) (ymax - ymin));
        } else {
            return new Rectangle(1, 1, 1, 1);
        }
    }

    /**
     * Shifts every edge point in place; point objects shared with lists from getActualPoints move
     * with them.
     */
    public void move(int dx, int dy) {
        for (Iterator it = edgePoints.iterator(); it.hasNext();) {
            Point2D p = (Point2D) it.next();
            p.setLocation(p.getX() + dx, p.getY() + dy);
        }
    }

    /**
     * Always returns a new empty list.
     */
    public List getEdgeViewPoints() {
        List list = new ArrayList();
        return list;
    }

    /**
     * Removal is delegated to the model object, and success is always reported.
     */
    public boolean remove(DesignObject connection) {
        connection.remove();
        return true;
    }

    /**
     * The subclass hook runs first, then the labels and their views are removed, then this view is
     * detached from the design part view and, when the model is a connection, from the model's own
     * list of top views.
     */
    public void hide() {
        doPrivateActions();
        clearLabels();
        getDesignPartView().removeView(this);
        DesignObject dobj = getModel();
        if (dobj instanceof ConnectionInterface) {
            ((ConnectionInterface) dobj).removeTopView(this);
        }
    }

    public boolean canRemove() {
        return true;
    }

    /**
     * Hook for subclasses, called at the start of hide; empty here.
     */
    protected void doPrivateActions() {

    }

    public void removeConnection() {

    }

    /**
     * removeLabel skips sites that have no label, so this is safe to call when some labels are
     * missing.
     */
    public void clearLabels() {
        removeLabel(SITE_SOURCE);
        removeLabel(SITE_CENTER);
        removeLabel(SITE_TARGET);
    }

    public Rectangle getLabelBounds() {
        return labelBounds;
    }

    public void setLabelBounds(Rectangle labelBounds) {
        this.labelBounds = labelBounds;
    }

    public Rectangle getSourceLabelBounds() {
        return sourceLabelBounds;
    }

    public void setSourceLabelBounds(Rectangle sourceLabelBounds) {
        this.sourceLabelBounds = sourceLabelBounds;
    }

    public Rectangle getTargetLabelBounds() {
        return targetLabelBounds;
    }

    public void setTargetLabelBounds(Rectangle targetLabelBounds) {
        this.targetLabelBounds = targetLabelBounds;
    }

    /**
     * Moves the site's label view so that its top-left corner lies a quarter of the way from pos
     * toward otherPoint, keeping the view's size, and records pos as the label's last position.
     * For example, pos.x=0 and otherPoint.x=100 give x=25. Nothing happens while wait is set, when
     * pos is null, or when the site has no label or no label view.
     */
    public void updateLabelPos(Point2D pos, Point2D otherPoint, Rectangle2D rect, int site) {
        if (!wait) {
            if (pos != null) {
                Label label = getLabel(site);
                if (label != null) {
                    TopView topView = dpv.getViewFor(label);
                    if (topView != null) {
                        // The guard is raised before setBounds and lowered in finally, so an
                        // exception cannot leave later calls blocked.
                        wait = true;
                        try {
                            Rectangle2D rec = topView.getBounds();
                            double dx = pos.getX();
                            double dy = pos.getY();
                            dx = getMiddle(pos.getX(), otherPoint.getX(), 2);
                            dy = getMiddle(pos.getY(), otherPoint.getY(), 2);
                            topView.setBounds(new Rectangle(
                                    new Point((int) dx, (int) dy), new Dimension((int) rec
                                            .getWidth(), (int) rec.getHeight())));
                            label.setLastPos(pos);
                        } finally {
                            this.wait = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves from other halfway toward xy, counts times, giving xy + (other - xy) / 2^counts; with
     * xy=0, other=100 and counts=2 the result is 50, then 25. With counts 0 it returns other.
     */
    private double getMiddle(double xy, double other, int counts) {
        double res = other;
        for (int i = 0; i < counts; i++) {
            res = (xy + res) / 2;
        }
        return res;
    }

    public Point2D getDefaultLabelPosition(TVConnector view, int site) {
        // For a source or target label, picks a point near the corner of the edge-point box on
        // that label's own end: p0 is the label's end and pe is the opposite end. Only the
        // relative position of p0 and pe chooses the corner; the centre site always gets null.
        if (TVConnector.SITE_CENTER != site) {
            try {
                Rectangle2D tmp = null;
                tmp = view.getBounds();
                int labelWidth = 1;
                List points = view.getActualPoints();
                Point2D p0;
                Point2D pe;
                if (site == TVConnector.SITE_SOURCE) {
                    p0 = (Point2D) points.get(0);
                    pe = (Point2D) points.get(points.size() - 1);
                } else {
                    p0 = (Point2D) points.get(points.size() - 1);
                    pe = (Point2D) points.get(0);
                }

                if (tmp == null) {
                    return null;
                }
                double x0 = tmp.getX() + labelWidth;
                // With labelWidth 1, xdir is -39, so by default the label starts 38 pixels left of
                // the box. For example, box (100,100,200,50) with source (100,100) and target
                // (300,150) gives (62,130) for the source label.
                int xdir = labelWidth - 40;
                if (p0.getX() > pe.getX()) {
                    x0 += tmp.getWidth();
                    xdir = -labelWidth;
                }

                double y0 = tmp.getY();
                int ydir = 30;
                if (p0.getY() > pe.getY()) {
                    y0 += tmp.getHeight();
                    ydir = -20;
                }

                double x = x0 + xdir;
                double y = y0 + ydir;
                return new Point2D.Double(x, y);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Midpoint of the first and last edge points, ignoring any bends in between, computed as the
     * smaller coordinate plus half the absolute difference; for example, (10,40) and (30,0) give
     * (20,20). An empty point list makes get(0) throw.
     */
    public Point2D getCenterPoint(TVConnector view) {
        Point2D p = new Point2D.Double();
        List points = view.getActualPoints();
        Point2D p0 = (Point2D) points.get(0);
        Point2D pe = (Point2D) points.get(points.size() - 1);
        double x;
        if (p0.getX() <= pe.getX()) {
            x = pe.getX() - p0.getX();
        } else {
            x = p0.getX() - pe.getX();
        }

        double y;
        if (p0.getY() <= pe.getY()) {
            y = pe.getY() - p0.getY();
        } else {
            y = p0.getY() - pe.getY();
        }

        p.setLocation(Math.min(p0.getX(), pe.getX()) + x / 2, Math.min(p0.getY(), pe.getY()) + y / 2);

        return p;
    }

    /**
     * Places the centre label at a fixed 500/1000 of the box from the corner on the first point's
     * side. Because that is exactly half, the result is always the centre of the edge-point box;
     * for example, box (100,100,200,50) gives (200,125) whichever way the line runs.
     */
    public Point2D getCenterLabelPosition(TVConnector view) {
        Rectangle2D tmp = view.getBounds();
        int unit = 1000;
        Point2D pos = new Point2D.Double(500, 500);
        List points = view.getActualPoints();
        Point2D p0 = (Point2D) points.get(0);
        Point2D pe = (Point2D) points.get(points.size() - 1);

        if ((pos == null) || (tmp == null)) {
            return null;
        }

        double x0 = tmp.getX();
        int xdir = 1;
        if (p0.getX() > pe.getX()) {
            x0 += tmp.getWidth();
            xdir = -1;
        }

        double y0 = tmp.getY();
        int ydir = 1;
        if (p0.getY() > pe.getY()) {
            y0 += tmp.getHeight();
            ydir = -1;
        }

        double x = x0 + xdir * (tmp.getWidth() * pos.getX() / unit);
        double y = y0 + ydir * (tmp.getHeight() * pos.getY() / unit);
        return new Point2D.Double(x, y);

    }

    /**
     * Removes the label's view first and then the label model, and only then clears the site's
     * field; the stored bounds rectangle for the site is left as it was.
     */
    public void removeLabel(int site) {
        Label label;
        label = getLabel(site);
        if (label != null) {
            getDesignPartView().removeViewFor(label);
            label.remove();
            switch (site) {
            case SITE_SOURCE:
                sourceLabel = null;
                break;
            case SITE_CENTER:
                centerLabel = null;
                break;
            case SITE_TARGET:
                targetLabel = null;
                break;
            }

        }
    }

    public Label getLabel(int site) {
        switch (site) {
        case SITE_SOURCE:
            return sourceLabel;
        case SITE_CENTER:
            return centerLabel;
        case SITE_TARGET:
            return targetLabel;
        }
        return null;
    }

    /**
     * Convenience accessors over getLabel for one fixed site each.
     */
    public Label getCenterLabel() {
        final Label label = getLabel(SITE_CENTER);
        return label;
    }

    public Label getSourceLabel() {
        final Label label = getLabel(SITE_SOURCE);
        return label;
    }

    public Label getTargetLabel() {
        final Label label = getLabel(SITE_TARGET);
        return label;
    }

    /**
     * These only drop the reference; unlike removeLabel, they leave the label model and its view
     * in place.
     */
    public void clearCenterLabel() {
        centerLabel = null;
    }

    public void clearSourceLabel() {
        sourceLabel = null;
    }

    public void clearTargetLabel() {
        targetLabel = null;
    }

    /**
     * Returns an existing label unchanged, and then bounds and text are ignored. Otherwise it
     * creates a label bound to this connector and site, makes sure the label has a top view, works
     * out its rectangle, and stores the label and rectangle in the site's fields before copying
     * styling from the temporary label.
     */
    private Label getOrCreateLabel(int site, Rectangle bounds, String text) {
        Label label = getLabel(site);
        if (label == null) {
            label = getDesignPartView().getDesignPart().createLabel();
            label.setTVConnector(this);
            label.setSite(site);

            TopView topView = getDesignPartView().getFirstViewFor(label);
            if (topView == null) {
                topView = getDesignPartView().createTopViewFor(label);
            }
            Point2D pos = new Point2D.Double(bounds.getX(),
                    bounds.getY());
            if ((pos.getX() == -1) && (pos.getY() == -1)) {
                // no position set: fall back to the default label position
                Point2D defLoc = getDefaultLabelPosition(this, site);
                // getDefaultLabelPosition returns null for the centre site, so an unset centre
                // label keeps (-1,-1) here and is later centred on that point.
                if (defLoc == null) {
                    pos.setLocation(new Point2D.Double(bounds.getX(),
                            bounds.getY()));
                } else {
                    pos.setLocation(defLoc);
                }
            }

            // unset width/height are computed from the default font
            int width = (int) bounds.getWidth();
            int height = (int) bounds.getHeight();

            DefaultFontAndColor dfc = null;
            // The settings key and the font slot both depend on whether the label shows
            // relationship attributes; with no settings object found, width and height stay as
            // passed in, possibly -1.
            if (label.isRelationshipAttributesLabel()) {
                dfc = label.getDesign().getDesignLevelSettings()
                        .getDefaultFCObject("Relationship Attributes");
            } else {
                dfc = label.getDesign().getDesignLevelSettings()
                        .getDefaultFCObject("Label");
            }
            if (dfc != null) {
                Font font = null;
                if (label.isRelationshipAttributesLabel()) {
                    font = dfc.getFontObject(
                            EditableFonts.FO_ATTRIBUTE)
                            .getFont();
                } else {
                    font = dfc.getFontObject(
                            EditableFonts.FO_TEXT)
                            .getFont();
                }

                StringDimension m = DesignPartView
                        .getStringDimension(font);
                // An unset width becomes the text width in that font plus 10 pixels of padding; an
                // unset height becomes twice the font's point size, for example 20 for a 10 point
                // font.
                if (width == -1) {
                    width = m.stringWidth(text) + 10;
                }
                if (height == -1) {
                    height = font.getSize() * 2;
                }
            }
            Rectangle rec = null;
            // A centre label with any negative bounds component is centred on pos, so width 60 and
            // height 20 at (200,125) give (170,115,60,20); complete bounds are copied as they are.
            // Source and target labels always use pos as their top-left corner.
            if (TVConnector.SITE_CENTER == site) {
                if ((bounds.getX() < 0) || (bounds.getY() < 0) || (bounds.getWidth() < 0)
                        || (bounds.getHeight() < 0)) {
                    rec = new Rectangle(
                            (int) pos.getX() - width / 2,
                            (int) pos.getY() - height / 2, width, height);
                } else {
                    rec = new Rectangle(bounds);
                }
            } else {
                rec = new Rectangle((int) pos.getX(), (int) pos.getY(),
                        width, height);
            }
            // The computed rectangle replaces the site's stored bounds, so getLabelBoundsFor
            // reports it afterwards.
            switch (site) {
            case SITE_SOURCE:
                sourceLabel = label;
                sourceLabelBounds = rec;
                readProps(sourceLabel, tempSourceLabel);
                break;
            case SITE_CENTER:
                centerLabel = label;
                labelBounds = rec;
                readProps(centerLabel, tempCenterLabel);
                break;
            case SITE_TARGET:
                targetLabel = label;
                targetLabelBounds = rec;
                readProps(targetLabel, tempTargetLabel);
                break;
            }
        }
        return label;
    }

    /**
     * Does nothing when temp is null. Otherwise it copies the colour settings and, when both
     * labels have top views, replaces the label's editable fonts with exactly the temp's fonts,
     * then removes the temp label.
     */
    private void readProps(Label label, Label temp) {
        if (temp != null) {
            label.setUseDefaultColor(temp
                    .useDefaultColor());
            label.setBackgroundColor(temp
                    .getBackgroundColor());
            label.setForegroundColor(temp
                    .getForegroundColor());
            if ((label.getTopView() != null) && (temp.getTopView() != null)) {
                label.getTopView().getEditableFonts().clear();
                for (Object eo : temp.getTopView().getEditableFonts()) {
                    label.getTopView().getEditableFonts().add(eo);
                }
            }
            temp.remove();
        }
    }

    /**
     * The text is set on every call, including when the label already existed and getOrCreateLabel
     * ignored the text.
     */
    protected void displayLabel(String text, java.awt.Rectangle bounds, int site) {
        Label label = getOrCreateLabel(site, bounds, text);
        if (label != null) {
            label.setText(text);
        }
    }

    /**
     * Hook for subclasses to call displayLabel for their sites; empty here.
     */
    public void displayLabels() {
    }

    /**
     * Marks each existing label as connector-selected; disconnectLabels clears the same flag, and
     * missing labels are skipped.
     */
    public void connectLabels() {
        Label label = getLabel(SITE_SOURCE);
        if (label != null) {
            label.setConnectorSelected(true);
        }
        label = getLabel(SITE_CENTER);
        if (label != null) {
            label.setConnectorSelected(true);
        }
        label = getLabel(SITE_TARGET);
        if (label != null) {
            label.setConnectorSelected(true);
        }
    }

    public void disconnectLabels() {
        Label label = getLabel(SITE_SOURCE);
        if (label != null) {
            label.setConnectorSelected(false);
        }
        label = getLabel(SITE_CENTER);
        if (label != null) {
            label.setConnectorSelected(false);
        }
        label = getLabel(SITE_TARGET);
        if (label != null) {
            label.setConnectorSelected(false);
        }
    }

    /**
     * Created once per site on first request and bound to this connector, but given no site here;
     * getOrCreateLabel consumes it through readProps.
     */
    public Label getTempCenterLabel() {
        if (tempCenterLabel == null) {
            tempCenterLabel = getDesignPartView().getDesignPart().createLabel();
            tempCenterLabel.setTVConnector(this);
        }
        return tempCenterLabel;
    }

    public Label getTempSourceLabel() {
        if (tempSourceLabel == null) {
            tempSourceLabel = getDesignPartView().getDesignPart().createLabel();
            tempSourceLabel.setTVConnector(this);
        }
        return tempSourceLabel;
    }

    public Label getTempTargetLabel() {
        if (tempTargetLabel == null) {
            tempTargetLabel = getDesignPartView().getDesignPart().createLabel();
            tempTargetLabel.setTVConnector(this);
        }
        return tempTargetLabel;
    }

    /**
     * The model is cast to ConnectionInterface, so a model of any other type throws
     * ClassCastException.
     */
    public TopView getSourceTopView() {
        return ((ConnectionInterface) getModel())
                .getSourceTopView(getDesignPartView());
    }

    public TopView getTargetTopView() {
        return ((ConnectionInterface) getModel())
                .getTargetTopView(getDesignPartView());
    }

    /**
     * Collects only the labels that exist, in the order source, target, centre.
     */
    public List getLabels() {
        List list = new ArrayList();
        if (sourceLabel != null) {
            list.add(sourceLabel);
        }
        if (targetLabel != null) {
            list.add(targetLabel);
        }
        if (centerLabel != null) {
            list.add(centerLabel);
        }
        return list;
    }

    /**
     * An unknown site gets a fresh unset rectangle that is not stored anywhere.
     */
    public Rectangle getLabelBoundsFor(int site) {
        switch (site) {
        case SITE_SOURCE:
            return getSourceLabelBounds();
        case SITE_CENTER:
            return getLabelBounds();
        case SITE_TARGET:
            return getTargetLabelBounds();
        }
        return new Rectangle(-1, -1, -1, -1);
    }

    public void setLabelBoundsFor(Rectangle rect, int site) {
        switch (site) {
        case SITE_SOURCE:
            setSourceLabelBounds(rect);
            break;
        case SITE_CENTER:
            setLabelBounds(rect);
            break;
        case SITE_TARGET:
            setTargetLabelBounds(rect);
            break;
        }        
    }

    /**
     * Only the field is set; the site's bounds and the label's own site and connector are left
     * untouched.
     */
    public void setLabel(Label label, int site) {
        switch (site) {
        case SITE_SOURCE:
            sourceLabel = label;
            break;
        case SITE_CENTER:
            centerLabel = label;
            break;
        case SITE_TARGET:
            targetLabel = label;
            break;
        }        
    }

    /**
     * Returns a new list holding the same Point2D objects as getEdgePoints, or the shared
     * immutable empty list when there are none, so callers must not add to the result in that
     * case.
     */
    public List getActualPoints() {
        List list = null;
        List edgePoints = getEdgePoints();

        for (int i = 0; i < edgePoints.size(); i++) {
            Object obj = edgePoints.get(i);

            Point2D p = ((Point2D) obj);
            if (list == null) {
                list = new ArrayList();
            }
            list.add(p);
        }

        if (list == null) {
            return Collections.EMPTY_LIST;
        } else {
            return list;
        }
    }

    /**
     * Builds the union of zero-size rectangles at each truncated point, for example (10,20) and
     * (50,5) give (10,5,40,15), and returns null for no points, where getBounds would return
     * (1,1,1,1).
     */
    public Rectangle getLineBounds() {
        List list = getActualPoints();

        if (list.size() > 0) {
            Point2D p = ((Point2D) list.get(0));
            Rectangle r = new Rectangle(new Point((int) p.getX(), (int) p.getY()));

            for (int i = 1; i < list.size(); i++) {
                p = ((Point2D) list.get(i));

                Rectangle rt = new Rectangle(new Point((int) p.getX(), (int) p.getY()));

                r = r.union(rt);
            }

            return r;
        } else {
            return null;
        }
    }

    public void resetEdgeParams() {

    }

    /**
     * A connection is self-referencing when both ends resolve to the same view object; a missing
     * end means false.
     */
    public boolean isSelfReference() {
        TopView s = getSourceTopView();
        TopView t = getTargetTopView();
        return ((s != null) && (t != null) && (s == t));
    }

    /**
     * Rebuilds the connector as a two-point line between its source and target containers. A self
     * reference gets the default loop instead. Without deletePoints, a line that already has bends
     * is left alone. Any exception is logged, and the points keep whatever state they had reached.
     */
    public void straightLine(boolean checkChanges, boolean deletePoints) {
        try {
            // is self reference
            if (isSelfReference()) {
                createDefaultSelfReferencePoints();
                return;
            }

            int n = getEdgePoints().size();
            if (!deletePoints) {
                if (n > 2) {
                    return;
                }
            }

            if (n > 2) {
                // Removes from the end backwards so that removals don't shift the indices still to
                // be removed, keeping only the first and last points.
                for (int i = n - 2; i >= 1; i--) {
                    getEdgePoints().remove(i);
                }
            }

            Point2D ps = null, pt = null;

            ContainerView source = (ContainerView) getSourceTopView();
            ContainerView target = (ContainerView) getTargetTopView();

            Point2D sc = source.getCenterPoint();
            Point2D tc = target.getCenterPoint();

            if ((source != null) && (target != null) && (source != target)) {
                Rectangle2D sr = source.getBounds();
                Rectangle2D tr = target.getBounds();
                // The boxes share a vertical range when either box's top lies within the other;
                // the line is then made horizontal at the middle of the shared band. For example,
                // source y 0..100 and target y 50..150 give a band of 50..100 and y=75.
                if ((((sr.getY() <= tr.getMaxY()) && (sr.getY() >= tr.getY()))) || (((tr.getY() <= sr.getMaxY()) && (tr.getY() >= sr.getY())))) {
                    double min = Math.max(sr.getY(), tr.getY());
                    double my = Math.min(sr.getMaxY(), tr.getMaxY());

                    double y = (min + my) / 2;

                    ps = source.getPerimeterPoint(null, tc, false, false);
                    pt = target.getPerimeterPoint(null, sc, false, false);

                    // With checkChanges set, perimeter points that are already level and inside
                    // the band are kept. Otherwise both ends move to y on the facing sides: the
                    // source's left edge if it is not left of the target, else its right edge, and
                    // the mirror of that for the target.
                    if (!checkChanges
                            || (ps.getY() != pt.getY())
                            || ((ps.getY() < min) || (ps.getY() > my))) {
                        if (ps == null) {
                            ps = new Point2D.Double();
                        }

                        if (pt == null) {
                            pt = new Point2D.Double();
                        }

                        if (sr.getX() >= tr.getX()) {
                            ps.setLocation(sr.getX(), y);
                        } else {
                            ps.setLocation(sr.getMaxX(), y);
                        }

                        if (tr.getX() >= sr.getX()) {
                            pt.setLocation(tr.getX(), y);
                        } else {
                            pt.setLocation(tr.getMaxX(), y);
                        }

                        double lt = y;
                        double lb = y;

                        // While another connection occupies the point, tries offset below the
                        // lowest tried spot and then, if still taken, offset above the highest,
                        // moving outward within the band. With y=75 and band 50..100 it tries 88
                        // and then 62, and stops once a next step would leave the band.
                        while ((source.getOtherPointAt(ps, this) != null)
                                && ((lb + offset) <= my) && ((lt - offset) >= min)) {
                            ps.setLocation(ps.getX(), lb + offset);
                            lb = ps.getY();

                            if (source.getOtherPointAt(ps, this) != null) {
                                ps.setLocation(ps.getX(), lt - offset);
                                lt = ps.getY();
                            }
                        }

                        // The target starts at the source's chosen y, runs the same search, and
                        // the source finally takes the target's y so that the line stays level.
                        pt.setLocation(pt.getX(), ps.getY());
                        lt = pt.getY();
                        lb = lt;

                        while ((target.getOtherPointAt(pt, this) != null)
                                && ((lb + offset) <= my) && ((lt - offset) >= min)) {
                            pt.setLocation(pt.getX(), lb + offset);
                            lb = pt.getY();

                            if (target.getOtherPointAt(pt, this) != null) {
                                pt.setLocation(pt.getX(), lt - offset);
                                lt = pt.getY();
                            }
                        }

                        ps.setLocation(ps.getX(), pt.getY());
                    }
                }
                // check horizontal overlap
                else if ((((sr.getX() <= tr.getMaxX()) && (sr.getX() >= tr.getX()))) || (((tr.getX() <= sr.getMaxX()) && (tr.getX() >= sr.getX())))) {
                    double min = Math.max(sr.getX(), tr.getX());
                    double mx = Math.min(sr.getMaxX(), tr.getMaxX());

                    double x = (min + mx) / 2;

                    ps = source.getPerimeterPoint(null, tc, false, false);
                    pt = target.getPerimeterPoint(null, sc, false, false);

                    if (!checkChanges
                            || (ps.getX() != pt.getX())
                            || ((ps.getX() < min) || (ps.getX() > mx))) {

                        if (ps == null) {
                            ps = new Point2D.Double();
                        }

                        if (pt == null) {
                            pt = new Point2D.Double();
                        }

                        if (sr.getY() >= tr.getY()) {
                            ps.setLocation(x, sr.getY());
                        } else {
                            ps.setLocation(x, sr.getMaxY());
                        }

                        if (tr.getY() >= sr.getY()) {
                            pt.setLocation(x, tr.getY());
                        } else {
                            pt.setLocation(x, tr.getMaxY());
                        }

                        double ll = x;
                        double lr = x;

                        while ((source.getOtherPointAt(ps, this) != null)
                                && ((lr + offset) <= mx)
                                && ((ll - offset) >= min)) {
                            ps.setLocation(lr + offset, ps.getY());
                            lr = ps.getX();

                            if (source.getOtherPointAt(ps, this) != null) {
                                ps.setLocation(ll - offset, ps.getY());
                                ll = ps.getX();
                            }
                        }

                        pt.setLocation(ps.getX(), pt.getY());
                        ll = pt.getX();
                        lr = ll;

                        while ((target.getOtherPointAt(pt, this) != null)
                                && ((lr + offset) <= mx)
                                && ((ll - offset) >= min)) {
                            pt.setLocation(lr + offset, pt.getY());
                            lr = pt.getX();

                            if (target.getOtherPointAt(pt, this) != null) {
                                pt.setLocation(ll - offset, pt.getY());
                                ll = pt.getX();
                            }
                        }

                        ps.setLocation(pt.getX(), ps.getY());
                    }
                } else {
                    // With no overlap on either axis, each end is the perimeter point toward the
                    // other container's centre.
                    ps = source.getPerimeterPoint(null, tc, false, true);
                    pt = target.getPerimeterPoint(null, sc, false, true);
                }
            }

            // The line is replaced by exactly the two endpoints, and each endpoint is registered
            // with its container.
            getEdgePoints().clear();
            getEdgePoints().add(ps);
            getEdgePoints().add(pt);

            source.addConnection(ps, this);
            target.addConnection(pt, this);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    
    /**
     * Routes a self reference as a loop out of the right side and under the box, with bends 25
     * pixels outside it. For example, box (0,0,100,40) gives bends (125,20), (125,65) and (60,65).
     * The endpoints are perimeter points toward the first and last bends, giving five points in
     * all, and both endpoints are registered with the container. The live list is returned.
     */
    public List createDefaultSelfReferencePoints() {
        List points = getEdgePoints();
        Point2D[] routed = null;

        ContainerView cv = (ContainerView) getSourceTopView();
        Rectangle2D bounds = (getSourceTopView()).getBounds();
        double index = 25.0;
        
        routed = new Point2D[3];
        routed[0] = new Point2D.Double(bounds.getX()
                + bounds.getWidth() + index, bounds.getY()
                + (bounds.getHeight() / 2));
        routed[1] = new Point2D.Double(bounds.getX()
                + bounds.getWidth() + index, bounds.getY()
                + bounds.getHeight() + index);
        routed[2] = new Point2D.Double(bounds.getX()
                + bounds.getWidth() * 0.6, bounds.getY()
                + bounds.getHeight() + index);

        points.clear();

        Point2D p = cv.getPerimeterPoint(null, routed[0], false, true);
        points.add(p);
        cv.addConnection(p, this);
        for (int i = 0; i < routed.length; i++) {
            points.add(routed[i]);
        }

        p = cv.getPerimeterPoint(null, routed[routed.length - 1], false, true);
        points.add(p);
        cv.addConnection(p, this);
        return points;
    }
}
