package oracle.spatial.util;

/**
 * Stand-in for the database maker's spatial error (oracle.spatial.util.GeometryExceptionWithContext):
 * a geometry that cannot be read.
 */
public class GeometryExceptionWithContext extends Exception {

	public GeometryExceptionWithContext(String message) {
		super(message);
	}

	private static final long serialVersionUID = 1L;
}
