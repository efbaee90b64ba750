package oracle.dbtools.crest.model.design.engineering;

/**
 * One property of a compare of two objects: its name, its value on the left (source) and on the
 * right (target) side, whether they differ (modified) and what the user chose (selected for the
 * merge, excluded, filtered out); a DDL holder property goes into the DDL of the change.
 */
public class EngPropertyHolder {

	private final String name;

	/**
	 * Both values start as "" and their setters turn null into "", so neither getter returns null.
	 */
	private String leftValue = ""; //$NON-NLS-1$

	private String rightValue = ""; //$NON-NLS-1$

	/**
	 * Nothing here compares the two values. The caller sets modified.
	 */
	private boolean modified;

	private boolean selected;

	private boolean excluded;

	/**
	 * A property is editable by default. Every other flag starts false.
	 */
	private boolean editable = true;

	private boolean filtered;

	private boolean ddlHolder;

	public EngPropertyHolder(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getLeftValue() {
		return leftValue;
	}

	public void setLeftValue(String value) {
		leftValue = value == null ? "" : value;
	}

	public String getRightValue() {
		return rightValue;
	}

	public void setRightValue(String value) {
		rightValue = value == null ? "" : value;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isExcluded() {
		return excluded;
	}

	public void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isFiltered() {
		return filtered;
	}

	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	public boolean isDDLHolder() {
		return ddlHolder;
	}

	public void setDDLHolder(boolean ddlHolder) {
		this.ddlHolder = ddlHolder;
	}

	@Override
	public String toString() {
		// Anything that prints the holder shows just its name.
		return name;
	}
}
