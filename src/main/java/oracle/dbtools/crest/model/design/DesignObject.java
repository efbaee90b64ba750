package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.ObjectListener;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.util.options.Settings;

/**
 * An object of a design part. Those that listen to it ({@link ObjectListener}) are told of its
 * changes.
 */
public abstract class DesignObject extends ModelIDObject {

	/**
	 * The prototype of an array of design objects: an empty one.
	 */
	public static final DesignObject[] PROTOTYPE = new DesignObject[0];

	private final DesignPart designPart;

	private final List<ObjectListener> listeners = new ArrayList<ObjectListener>();

	/**
	 * Whether the object changed since the design was saved.
	 */
	protected boolean dirty;

	private boolean backup;

	private boolean visible = true;

	private boolean nameHasQuotes;

	private String remoteObjectID;

	private boolean deprecated;

	private final Change change = new Change();

	/**
	 * The object registers itself while it is still being constructed, under whatever ID it has at
	 * that point.
	 */
	public DesignObject(DesignPart designPart) {
		this.designPart = designPart;
		if (getDesign() != null) {
			getDesign().register(this);
		}
	}

	/**
	 * Gives the object the ID; the design then knows it under the new one.
	 */
	@Override
	public void setObjectID(String id) {
		Design design = getDesign();
		// The old entry is removed only if it maps to this object, so another object that holds
		// the same ID keeps its entry. This must happen before super.setObjectID, while the old ID
		// is still known.
		if (design != null && design.getDesignObject(getObjectID()) == this) {
			design.removeDesignObject(this);
		}
		super.setObjectID(id);
		if (design != null) {
			design.register(this);
		}
	}

	public DesignPart getDesignPart() {
		return designPart;
	}

	/**
	 * @return the design of the object's part, else the one set
	 */
	@Override
	public Design getDesign() {
		// Falls back to the inherited design when there is no part, or the part has no design.
		return designPart == null || designPart.getDesign() == null ? super.getDesign() : designPart.getDesign();
	}

	/**
	 * @return the design's preference of that name, null without a design
	 */
	public String getPreference(String name) {
		Design design = getDesign();
		return design == null ? null : design.getSettings().getPreference(name);
	}

	/**
	 * @return the settings of the object's design
	 */
	public Settings getPreferences() {
		// Needs a design; unlike getPreference, this has no null check.
		return getDesign().getSettings();
	}

	/**
	 * @return the database site selected for the object's part
	 */
	@Override
	public RDBMSSite getSelectedRDBMSSite() {
		return designPart == null ? super.getSelectedRDBMSSite() : designPart.getSelectedRDBMSSite();
	}

	/**
	 * @return the file the object is saved in apart from its part, null for none
	 */
	public String getStorageName() {
		return null;
	}

	/**
	 * @return the database type selected for the object's part
	 */
	public RDBMSType getSelectedRDBMSType() {
		// Needs a part; designPart is not checked for null.
		return designPart.getSelectedRDBMSType();
	}

	/**
	 * @return whether the object may be reached from every part of the design
	 */
	public boolean isDesignLevelAccessibleObject() {
		return false;
	}

	/**
	 * @return whether the object may be changed
	 */
	public boolean isWriteable() {
		return !isReadOnly();
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Marks the object changed (or saved); a change marks its design changed too.
	 */
	public void setDirty(boolean dirty) {
		// Only marking the object changed stamps the time and marks the design. Clearing leaves
		// the design dirty.
		this.dirty = dirty;
		if (dirty) {
			change.setTimeNow();
			if (getDesign() != null) {
				getDesign().setDirty(true);
			}
		}
	}

	/**
	 * @return when the object last changed
	 */
	public Change getChange() {
		return change;
	}

	/**
	 * @return whether the object is a backup copy (kept for a compare, not part of the design)
	 */
	public boolean isBackup() {
		return backup;
	}

	public void setBackup(boolean backup) {
		this.backup = backup;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * @return whether the name was given in quotes (and keeps its case)
	 */
	public boolean getNameHasQuotes() {
		return nameHasQuotes;
	}

	public void setNameHasQuotes(boolean nameHasQuotes) {
		this.nameHasQuotes = nameHasQuotes;
	}

	/**
	 * @return whether the object is marked as no longer to be used
	 */
	public boolean isDeprecated() {
		return deprecated;
	}

	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}

	/**
	 * @return the ID of the object in another design that this one stands for, null for none
	 */
	public String getRemoteObjectID() {
		return remoteObjectID;
	}

	public void setRemoteObjectID(String remoteObjectID) {
		this.remoteObjectID = remoteObjectID;
	}

	/**
	 * @return whether the diagram shows the object
	 */
	public boolean hasRepresentationInDPV(DesignPartView dpv) {
		return dpv.getViewFor(this) != null;
	}

	public void addObjectListener(ObjectListener listener) {
		// A listener is held at most once; adding it again does nothing.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeObjectListener(ObjectListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the object's listeners of the change.
	 */
	@Override
	public void fireChange(ObjectChangeEvent change) {
		// Iterates a copy, so a listener may add or remove listeners while it is being told.
		for (ObjectListener listener : new ArrayList<ObjectListener>(listeners)) {
			listener.changed(this, change);
		}
	}

	/**
	 * When an object last changed.
	 */
	public static class Change {

		private long time;

		public void setTimeNow() {
			time = System.currentTimeMillis();
		}

		public long getTime() {
			return time;
		}
	}
}
