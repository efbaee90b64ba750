package oracle.dbtools.crest.imports;

/**
 * An optimizer hint of a view's query, e.g. ORDERED or INDEX(e emp_idx).
 */
public class OptimizerHint {

	private String hint;

	public OptimizerHint(String hint) {
		this.hint = hint;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	/**
	 * @return whether it is the ORDERED hint (join in the order of the FROM clause)
	 */
	public boolean isOrderedHint() {
		// Case and surrounding blanks are ignored, so " ordered " matches, but a hint with
		// arguments such as ORDERED(x) does not.
		return hint != null && "ORDERED".equalsIgnoreCase(hint.trim()); //$NON-NLS-1$
	}
}
