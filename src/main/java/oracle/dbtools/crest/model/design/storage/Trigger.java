package oracle.dbtools.crest.model.design.storage;

/**
 * A trigger of a storage design: when it fires (its time and the actions that fire it) and its
 * body.
 */
public abstract class Trigger extends StorageObject {

	/** The actions that fire a trigger. */
	public static final String[] ACTION_TYPES = { "INSERT", "UPDATE", "DELETE" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Defaults to the first action type, INSERT. The setter accepts any string, not only the
	 * values in ACTION_TYPES.
	 */
	private String actions = ACTION_TYPES[0];

	private String triggerTime = ""; //$NON-NLS-1$

	private String body = ""; //$NON-NLS-1$

	protected Trigger(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public String getActions() {
		return actions;
	}

	public void setActions(String actions) {
		// Every setter fires a data change, even when the value is unchanged.
		this.actions = actions;
		fireDataFieldChange();
	}

	public String getTriggerTime() {
		return triggerTime;
	}

	public void setTriggerTime(String triggerTime) {
		this.triggerTime = triggerTime;
		fireDataFieldChange();
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		// A null body is stored as an empty string, so getBody never returns null.
		this.body = body == null ? "" : body; //$NON-NLS-1$
		fireDataFieldChange();
	}

	@Override
	public String getObjectTypeName() {
		return "Trigger"; //$NON-NLS-1$
	}
}
