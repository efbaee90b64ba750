package oracle.dbtools.crest.model.design.engineering;

/**
 * The names of the constraint properties that a compare of columns (or attributes) reports.
 */
public interface EngPropertiesComparator {

	/**
	 * The values name the properties in a compare, and NON-NLS keeps them out of translation.
	 */
	String CHECK_CONSTRAINT_NAME = "Check Constraint Name"; //$NON-NLS-1$

	String CHECK_CONSTRAINT = "Check Constraint"; //$NON-NLS-1$

	String RANGE_CONSTRAINT = "Range Constraint"; //$NON-NLS-1$

	String LOV_CONSTRAINT = "LOV Constraint"; //$NON-NLS-1$
}
