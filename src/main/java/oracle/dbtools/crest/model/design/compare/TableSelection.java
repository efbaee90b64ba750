package oracle.dbtools.crest.model.design.compare;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.ModelIDObject;

/**
 * The node of a table in a compare tree, with the options for re-creating the table: how its
 * data is backed up (renamed table, unloaded to files, per partition, or not at all), whether it
 * is restored, and where the script stops.
 */
public class TableSelection extends CompareObjectSelection {

	public static final String NONE = "None"; //$NON-NLS-1$
	public static final String BACKUP_RENAME = "Rename"; //$NON-NLS-1$
	public static final String BACKUP_UNLOAD = "Unload"; //$NON-NLS-1$
	public static final String BACKUP_UNLOAD_PARTITION = "Unload Partitions"; //$NON-NLS-1$
	public static final String RESTORE = "Restore"; //$NON-NLS-1$
	public static final String STOP_BEFORE_BACKUP = "Stop before backup"; //$NON-NLS-1$
	public static final String STOP_AFTER_BACKUP = "Stop after backup"; //$NON-NLS-1$
	public static final String STOP_AFTER_RECREATE = "Stop after re-create"; //$NON-NLS-1$

	/**
	 * The four option fields are final and set here, so the getters always return Rename, Restore,
	 * None and an empty directory.
	 */
	private final String backupOption = BACKUP_RENAME;
	private final String restoreOption = RESTORE;
	private final String scriptExecuteOption = NONE;
	private final String unloadDirectory = ""; //$NON-NLS-1$

	public TableSelection(ModelIDObject table) {
		// The table node is created with a null type.
		super(table, null);
	}

	public String getBackupOption() {
		return backupOption;
	}

	public String getRestoreOption() {
		return restoreOption;
	}

	public String getScriptExecuteOption() {
		return scriptExecuteOption;
	}

	/** The folder unloaded data goes to; "" for the design's. */
	public String getUnloadDirectory() {
		return unloadDirectory;
	}

	/**
	 * The column nodes (kind 0) whose data a re-created table gets back: those on both sides,
	 * without the new ones and those dropped.
	 */
	public List getObjectsForRestore(int kind) {
		List list = new ArrayList();
		for (Object o : getChildObjects(kind)) {
			CompareObjectSelection node = (CompareObjectSelection) o;
			// && binds tighter than ||, so a node that can be created is left out whether or not
			// it is selected, while a droppable node is left out only when it is selected.
			if (!(node.canBeCreate() || node.canBeDrop() && node.isSelected())) {
				list.add(node);
			}
		}
		return list;
	}
}
