package oracle.dbtools.crest.model.propertyholder;

/**
 * Accepts the values of a class (and null).
 */
public class PVClass implements PropertyVerifier {

	private final Class clazz;

	public PVClass(Class clazz) {
		this.clazz = clazz;
	}

	public boolean accept(Object value) {
		// Subclass instances pass as well, and null passes whatever the class.
		return value == null || clazz.isInstance(value);
	}

	public String getErrorMessage(Object rejectedValue) {
		// Example: the value 3 for class String gives "Expected a value of java.lang.String: 3".
		return "Expected a value of " + clazz.getName() + ": " + rejectedValue; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
