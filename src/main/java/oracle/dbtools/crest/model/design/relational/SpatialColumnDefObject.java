package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.List;

/**
 * The spatial definition of a table's geometry column (or of a function of its columns): the
 * dimensions of its coordinates and its coordinate system.
 */
public class SpatialColumnDefObject {

	/**
	 * A dimension of the coordinates: its name, bounds and tolerance.
	 */
	public static class TableDimension {
		/**
		 * Bounds and tolerance are kept as text and are "" until set. The setters store any value,
		 * null included.
		 */
		private String name = "";
		private String lowBoundary = "";
		private String upperBoundary = "";
		private String tolerance = "";

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLowBoundary() {
			return lowBoundary;
		}

		public void setLowBoundary(String lowBoundary) {
			this.lowBoundary = lowBoundary;
		}

		public String getUpperBoundary() {
			return upperBoundary;
		}

		public void setUpperBoundary(String upperBoundary) {
			this.upperBoundary = upperBoundary;
		}

		public String getTolerance() {
			return tolerance;
		}

		public void setTolerance(String tolerance) {
			this.tolerance = tolerance;
		}
	}

	/**
	 * Set independently of the function flag; nothing here keeps the two in step.
	 */
	private Column spatialColumn;

	private boolean function;

	private String funcExpression = "";

	private String systemID = "";

	private final List<TableDimension> tableDimensions = new ArrayList<TableDimension>();

	/**
	 * @return the geometry column, null for a definition on a function
	 */
	public Column getSpatialColumn() {
		return spatialColumn;
	}

	public void setSpatialColumn(Column column) {
		spatialColumn = column;
	}

	public boolean isFunction() {
		return function;
	}

	public void setFunction(boolean function) {
		this.function = function;
	}

	public String getFuncExpression() {
		return funcExpression;
	}

	public void setFuncExpression(String expression) {
		// Unlike the Index and Table setters, null is stored as is, so getFuncExpression may
		// return null.
		funcExpression = expression;
	}

	/**
	 * @return the coordinate system's ID (SRID), "" for none
	 */
	public String getSystemID() {
		return systemID;
	}

	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	/**
	 * @return the dimensions, the list itself
	 */
	public List<TableDimension> getTableDimensions() {
		// Callers add and remove dimensions on this list directly, and their order is kept.
		return tableDimensions;
	}
}
