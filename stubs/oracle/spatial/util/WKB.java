package oracle.spatial.util;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.geometry.JGeometry;

/**
 * Stand-in for the database maker's well-known-binary reader (oracle.spatial.util.WKB), with the
 * members this program calls: reads 2D WKB points, line strings, polygons, their multi forms and
 * geometry collections.
 */
public class WKB {

	public WKB() {
	}

	/** GeoJSON type names by WKB type code. */
	private static final String[] NAMES = { null, "Point", "LineString", "Polygon", "MultiPoint", "MultiLineString",
			"MultiPolygon", "GeometryCollection" };

	/**
	 * @return The geometry that the WKB bytes hold
	 * @throws GeometryExceptionWithContext for bytes that are not 2D WKB
	 */
	public JGeometry toJGeometry(byte[] wkb) throws GeometryExceptionWithContext {
		try {
			final ByteBuffer buffer = ByteBuffer.wrap(wkb);
			final JGeometry geometry = geometry(buffer);
			if (buffer.hasRemaining()) {
				throw new GeometryExceptionWithContext("Unexpected bytes after the geometry at " + buffer.position());
			}
			return geometry;
		} catch (BufferUnderflowException e) {
			throw new GeometryExceptionWithContext("Truncated WKB geometry");
		}
	}

	private static JGeometry geometry(ByteBuffer buffer) throws GeometryExceptionWithContext {
		final int type = header(buffer);
		if (type == 7) {
			final List<JGeometry> geometries = new ArrayList<>();
			for (int i = count(buffer); i > 0; i--) {
				geometries.add(geometry(buffer));
			}
			return new JGeometry(geometries);
		}
		if (type >= 4) {
			// a multi geometry: its parts are of the single type
			final List<Object> parts = new ArrayList<>();
			for (int i = count(buffer); i > 0; i--) {
				final int part = header(buffer);
				if (part != type - 3) {
					throw new GeometryExceptionWithContext("A " + NAMES[type] + " holds a " + NAMES[part]);
				}
				parts.add(coordinates(buffer, part));
			}
			return new JGeometry(NAMES[type], parts);
		}
		return new JGeometry(NAMES[type], coordinates(buffer, type));
	}

	private static int header(ByteBuffer buffer) throws GeometryExceptionWithContext {
		final byte order = buffer.get();
		if (order != 0 && order != 1) {
			throw new GeometryExceptionWithContext("Invalid WKB byte order: " + order);
		}
		buffer.order(order == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		final int type = buffer.getInt();
		if (type < 1 || type >= NAMES.length) {
			throw new GeometryExceptionWithContext("Unsupported WKB geometry type: " + type);
		}
		return type;
	}

	private static Object coordinates(ByteBuffer buffer, int type) throws GeometryExceptionWithContext {
		switch (type) {
		case 1:
			return position(buffer);
		case 2:
			return positions(buffer);
		default:
			final List<Object> rings = new ArrayList<>();
			for (int i = count(buffer); i > 0; i--) {
				rings.add(positions(buffer));
			}
			return rings;
		}
	}

	private static double[] position(ByteBuffer buffer) {
		return new double[] { buffer.getDouble(), buffer.getDouble() };
	}

	private static List<Object> positions(ByteBuffer buffer) throws GeometryExceptionWithContext {
		final List<Object> positions = new ArrayList<>();
		for (int i = count(buffer); i > 0; i--) {
			positions.add(position(buffer));
		}
		return positions;
	}

	private static int count(ByteBuffer buffer) throws GeometryExceptionWithContext {
		final int count = buffer.getInt();
		if (count < 0 || count > buffer.remaining()) {
			throw new GeometryExceptionWithContext("Invalid WKB element count: " + count);
		}
		return count;
	}
}
