package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ObjectChangeEvent;

/**
 * An object of a design part.
 */
public abstract class DesignObject extends ModelIDObject {

	private final DesignPart designPart;

	private boolean readOnly;

	private String ownerDesignName;

	private final List<ObjectChangeEvent> changes = new ArrayList<ObjectChangeEvent>();

	public DesignObject(DesignPart designPart) {
		this.designPart = designPart;
		if (getDesign() != null) {
			getDesign().register(this);
		}
	}

	public DesignPart getDesignPart() {
		return designPart;
	}

	public Design getDesign() {
		return designPart == null ? null : designPart.getDesign();
	}

	/**
	 * @return the design's preference of that name, null without a design
	 */
	public String getPreference(String name) {
		Design design = getDesign();
		return design == null ? null : design.getSettings().getPreference(name);
	}

	/**
	 * @return whether the object may be reached from every part of the design
	 */
	public boolean isDesignLevelAccessibleObject() {
		return false;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setOwnerDesignName(String name) {
		ownerDesignName = name;
	}

	/**
	 * Records a change of the object.
	 */
	public void fireChange(ObjectChangeEvent change) {
		changes.add(change);
	}

}
