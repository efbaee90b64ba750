package oracle.spatial.geometry;

import java.util.List;

/**
 * Stand-in for the database maker's spatial geometry (oracle.spatial.geometry.JGeometry), with
 * the members this program calls: a geometry as read by {@link oracle.spatial.util.WKB}, written
 * out as GeoJSON.
 */
public class JGeometry {

	/**
	 * @param type        the GeoJSON type (Point, LineString, Polygon, MultiPoint, ...)
	 * @param coordinates a position ({@code double[]}), or a list of (lists of) positions
	 */
	public JGeometry(String type, Object coordinates) {
		this.type = type;
		this.coordinates = coordinates;
		this.geometries = null;
	}

	/**
	 * A GeometryCollection.
	 */
	public JGeometry(List<JGeometry> geometries) {
		this.type = "GeometryCollection";
		this.coordinates = null;
		this.geometries = geometries;
	}

	/**
	 * @return The geometry as a GeoJSON geometry object
	 */
	public String toGeoJson() {
		final StringBuilder json = new StringBuilder("{\"type\":\"").append(type).append('"');
		if (geometries != null) {
			json.append(",\"geometries\":[");
			for (int i = 0; i < geometries.size(); i++) {
				json.append(i == 0 ? "" : ",").append(geometries.get(i).toGeoJson());
			}
			json.append(']');
		} else {
			json.append(",\"coordinates\":");
			coordinates(json, coordinates);
		}
		return json.append('}').toString();
	}

	@Override
	public String toString() {
		return toGeoJson();
	}

	private static void coordinates(StringBuilder json, Object value) {
		json.append('[');
		if (value instanceof double[]) {
			final double[] position = (double[]) value;
			// an empty point (NaN coordinates) has no position
			for (int i = 0; i < position.length && !Double.isNaN(position[i]); i++) {
				json.append(i == 0 ? "" : ",").append(number(position[i]));
			}
		} else {
			final List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++) {
				json.append(i == 0 ? "" : ",");
				coordinates(json, list.get(i));
			}
		}
		json.append(']');
	}

	private static String number(double d) {
		return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
	}

	private final Object coordinates;
	private final List<JGeometry> geometries;
	private final String type;
}
