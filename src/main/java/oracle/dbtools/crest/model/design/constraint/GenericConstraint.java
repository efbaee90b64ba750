package oracle.dbtools.crest.model.design.constraint;

/**
 * The key of a check constraint's text that holds for every database type: a constraint's
 * implementation for a type falls back to it.
 */
public class GenericConstraint {

	/**
	 * There is a single instance and equals is not overridden, so as a map key it matches by
	 * identity.
	 */
	private static final GenericConstraint INSTANCE = new GenericConstraint();

	private GenericConstraint() {
	}

	public static GenericConstraint getStaticInstance() {
		return INSTANCE;
	}

	@Override
	public String toString() {
		return "Generic Constraint"; //$NON-NLS-1$
	}
}
