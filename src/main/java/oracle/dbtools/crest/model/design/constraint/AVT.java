package oracle.dbtools.crest.model.design.constraint;

/**
 * A range of allowed values (begin to end; a single value when the end is empty), with a
 * description.
 */
public class AVT implements Comparable<AVT> {

	private String beginValue = "";

	private String endValue = "";

	private String description = "";

	public AVT() {
	}

	public AVT(String beginValue, String endValue, String description) {
		this.beginValue = beginValue;
		this.endValue = endValue;
		this.description = description;
	}

	public String getBeginValue() {
		return beginValue;
	}

	public String getEndValue() {
		return endValue;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Values are ordered by begin value, then end value, as strings, so "10" sorts before "9". The
	 * description is ignored. Neither value may be null.
	 */
	public int compareTo(AVT other) {
		int c = beginValue.compareTo(other.beginValue);
		return c != 0 ? c : endValue.compareTo(other.endValue);
	}
}
