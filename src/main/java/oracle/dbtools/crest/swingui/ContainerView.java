package oracle.dbtools.crest.swingui;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The view of a design object that holds elements (a table, a view, an entity): a box in the
 * diagram that lines connect at points of its perimeter.
 */
public abstract class ContainerView extends TopView {

	/** The connectors ending at the box, each with the point where it ends. */
	private final List<Object[]> connections = new ArrayList<Object[]>();

	public ContainerView() {
	}

	public ContainerView(DesignPartView dpv) {
		super(dpv);
	}

	public Point2D getCenterPoint() {
		Rectangle r = getBounds();
		return new Point2D.Double(r.getCenterX(), r.getCenterY());
	}

	/**
	 * @return the point where the line from the box's center toward {@code p} leaves the box
	 */
	public Point2D getPerimeterPoint(Point2D source, Point2D p, boolean ortho, boolean snap) {
		// t scales the vector from the center to whichever side it reaches first. With bounds
		// (0,0,100,50) and p at (150,25), dx is 100, tx is 0.5 and ty is MAX_VALUE, giving
		// (100,25).
		Rectangle r = getBounds();
		double cx = r.getCenterX();
		double cy = r.getCenterY();
		double dx = p.getX() - cx;
		double dy = p.getY() - cy;
		if (dx == 0 && dy == 0) {
			return new Point2D.Double(cx, cy);
		}
		// A zero component can never reach that side. MAX_VALUE keeps that side from being chosen
		// and avoids dividing by zero.
		double tx = dx == 0 ? Double.MAX_VALUE : (r.getWidth() / 2) / Math.abs(dx);
		double ty = dy == 0 ? Double.MAX_VALUE : (r.getHeight() / 2) / Math.abs(dy);
		double t = Math.min(tx, ty);
		return new Point2D.Double(cx + t * dx, cy + t * dy);
	}

	/**
	 * Records that the connector ends at that point of the box (in place of its earlier point).
	 */
	public void addConnection(Point2D p, TVConnector connector) {
		// Removing first keeps at most one entry per connector.
		removeConnection(connector);
		connections.add(new Object[] { connector, p });
	}

	public void removeConnection(TVConnector connector) {
		for (Iterator<Object[]> it = connections.iterator(); it.hasNext();) {
			// Connectors are compared by identity, not equals.
			if (it.next()[0] == connector) {
				it.remove();
			}
		}
	}

	/**
	 * @return the point of another connector that ends at {@code p}, null for none
	 */
	public Point2D getOtherPointAt(Point2D p, TVConnector connector) {
		for (Object[] connection : connections) {
			// Points are compared with equals, so only an exact coordinate match counts. The
			// asking connector's own entry is skipped.
			if (connection[0] != connector && p.equals(connection[1])) {
				return (Point2D) connection[1];
			}
		}
		return null;
	}
}
