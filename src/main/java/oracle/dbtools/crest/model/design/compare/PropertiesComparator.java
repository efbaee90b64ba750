package oracle.dbtools.crest.model.design.compare;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.PropertyNames;
import oracle.dbtools.crest.model.design.compare.storage.StoragePropertiesComparator;
import oracle.dbtools.crest.model.design.compare.storage.oracle.StorageTemplateComparator;
import oracle.dbtools.crest.model.design.engineering.EngPropertiesComparator;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.util.options.Settings;

/**
 * Compares two model objects property by property: the left (source) and the right (target)
 * object, either of which may be null when the object is on one side only. Each property is a
 * holder with both values; a holder whose values differ is modified and, unless the property is
 * filtered, selected (the source's value is to be applied). Storage properties (segment,
 * tablespace) and physical properties (those of the objects' proxies) are compared by their own
 * comparators.
 */
public abstract class PropertiesComparator implements EngPropertiesComparator, PropertyNames {

	/**
	 * These texts are the holder names. Lookups and copies match them exactly, case included.
	 */
	public static final String NAME = "Name"; //$NON-NLS-1$
	public static final String SCHEMA = "Schema"; //$NON-NLS-1$
	public static final String COMMENT = "Comment"; //$NON-NLS-1$
	public static final String COMMENT_IN_RDBMS = "Comment in RDBMS"; //$NON-NLS-1$
	public static final String DATA_TYPE = "Data Type"; //$NON-NLS-1$
	public static final String MANDATORY = "Mandatory"; //$NON-NLS-1$
	public static final String NNC_NAME = "Not Null Constraint Name"; //$NON-NLS-1$
	public static final String DEFAULT_VALUE = "Default Value"; //$NON-NLS-1$
	public static final String AUTO_INCREMENT = "Auto Increment"; //$NON-NLS-1$
	public static final String IDENTITY_COLUMN = "Identity Column"; //$NON-NLS-1$
	public static final String SEQUENCE_NAME = "Sequence Name"; //$NON-NLS-1$
	public static final String TRIGGER_NAME = "Trigger Name"; //$NON-NLS-1$
	public static final String INDEX_STATUS = "Index State"; //$NON-NLS-1$
	public static final String INDEX_FUNCTION_EXPRESSION = "Index Expression"; //$NON-NLS-1$
	public static final String COLUMNS = "Columns"; //$NON-NLS-1$
	public static final String DELETE_RULE = "Delete Rule"; //$NON-NLS-1$
	public static final String COLUMN_ASSOCIATION = "Column Association"; //$NON-NLS-1$
	public static final String REFERRED_COLUMNS = "Referred Columns"; //$NON-NLS-1$
	public static final String TRANSFERABLE = "Transferable"; //$NON-NLS-1$
	public static final String ABBREVIATION = "Abbreviation"; //$NON-NLS-1$
	public static final String TEMP_TABLE_SCOPE = "Temporary Table Scope"; //$NON-NLS-1$
	public static final String TABLE_TYPE = "Classification Type"; //$NON-NLS-1$
	public static final String STRUCTURED_TYPE = "Structured Type"; //$NON-NLS-1$
	public static final String ALLOW_TYPE_SUBSTITUTION = "Allow Type Substitution"; //$NON-NLS-1$
	public static final String SPATIAL_TABLE = "Spatial Table"; //$NON-NLS-1$
	public static final String MIN_VOLUMES = "Minimum Volumes"; //$NON-NLS-1$
	public static final String EXPECTED_VOLUMES = "Expected Volumes"; //$NON-NLS-1$
	public static final String MAX_VOLUMES = "Maximum Volumes"; //$NON-NLS-1$
	public static final String GROWTH_PERCENT = "Growth Percent"; //$NON-NLS-1$
	public static final String GROWTH_TYPE = "Growth Type"; //$NON-NLS-1$
	public static final String NORMAL_FORM = "Normal Form"; //$NON-NLS-1$
	public static final String ADEQUATELY_NORMALIZED = "Adequately Normalized"; //$NON-NLS-1$
	public static final String COLUMNS_ORDER = "Columns Order"; //$NON-NLS-1$
	public static final String ON_PREBUILT_TABLE = "On Prebuilt Table"; //$NON-NLS-1$
	public static final String MATERIALIZED_QUERY_TABLE = "Materialized Query Table"; //$NON-NLS-1$
	public static final String MATERIALIZED_QUERY = "Materialized Query"; //$NON-NLS-1$
	public static final String INCLUDE_SCRIPTS = "Include Scripts"; //$NON-NLS-1$
	public static final String BEFORE_DROP_SCRIPT = "Before Drop Script"; //$NON-NLS-1$
	public static final String BEFORE_CREATE_SCRIPT = "Before Create Script"; //$NON-NLS-1$
	public static final String AFTER_CREATE_SCRIPT = "After Create Script"; //$NON-NLS-1$
	public static final String END_OF_SCRIPT = "End of Script"; //$NON-NLS-1$

	/** When set, the properties that hold only design data (not DDL) are not compared. */
	public static boolean DDL_ONLY = false;

	private final ModelIDObject leftObject;
	private final ModelIDObject rightObject;
	private CompareObjectSelection leftSelectionObject;
	private StoragePropertiesComparator physicalPropertiesComparator;
	private final List storagePropertiesFilterList = new ArrayList();

	protected final List propertiesList = new ArrayList();
	protected StorageTemplateComparator templateComparator;
	protected final Settings settings;
	/** Whether a different schema is a difference to apply (else it is only shown). */
	protected boolean useSchema = true;
	/** Whether names and schemas are compared case sensitively. */
	protected boolean caseSensitive = false;
	/** Whether a different column order is a difference to apply. */
	protected boolean useColumnsOrder = false;

	/**
	 * The constructor builds no holders. Each subclass calls the init methods once its own fields
	 * are set.
	 */
	protected PropertiesComparator(ModelIDObject leftObject, ModelIDObject rightObject) {
		this.leftObject = leftObject;
		this.rightObject = rightObject;
		ModelIDObject some = leftObject != null ? leftObject : rightObject;
		// Settings come from whichever object exists. They are null when both objects are null or
		// the design is missing, and subclasses must allow for that.
		settings = some != null && some.getDesign() != null ? some.getDesign().getSettings() : null;
	}

	protected void initPropertiesList() {
	}

	public ModelIDObject getLeftObject() {
		return leftObject;
	}

	public ModelIDObject getRightObject() {
		return rightObject;
	}

	public String getLeftName() {
		return leftObject != null ? leftObject.getName() : ""; //$NON-NLS-1$
	}

	public String getRightName() {
		return rightObject != null ? rightObject.getName() : ""; //$NON-NLS-1$
	}

	/** The node of the left tree that this comparator belongs to. */
	public CompareObjectSelection getLeftSelectionObject() {
		return leftSelectionObject;
	}

	public void setLeftSelectionObject(CompareObjectSelection leftSelectionObject) {
		this.leftSelectionObject = leftSelectionObject;
	}

	public List getPropertiesList() {
		return propertiesList;
	}

	/** The compared storage properties (segment and tablespace) of the objects' proxies. */
	public List getStoragePropertiesList() {
		// With no template comparator, each call returns a new empty list, and adding to it
		// changes nothing.
		return templateComparator != null ? templateComparator.getPropertiesList() : new ArrayList();
	}

	/** The compared properties of the objects' proxies. */
	public List getPhysicalPropertiesList() {
		return physicalPropertiesComparator != null ? physicalPropertiesComparator.getPropertiesList() : new ArrayList();
	}

	public StoragePropertiesComparator getPhysicalPropertiesComparator() {
		return physicalPropertiesComparator;
	}

	protected void setPhysicalPropertiesComparator(StoragePropertiesComparator physicalPropertiesComparator) {
		this.physicalPropertiesComparator = physicalPropertiesComparator;
	}

	/** The holder of the property among the compared, storage and physical ones; null for none. */
	public EngPropertyHolder getPropertyHolderByName(String name) {
		// The lists are searched in this order and the first name match wins, so a name in the
		// compared list hides the same name among the storage or physical properties.
		for (Object o : propertiesList) {
			if (((EngPropertyHolder) o).getName().equals(name)) {
				return (EngPropertyHolder) o;
			}
		}
		for (Object o : getStoragePropertiesList()) {
			if (((EngPropertyHolder) o).getName().equals(name)) {
				return (EngPropertyHolder) o;
			}
		}
		return physicalPropertiesComparator != null ? physicalPropertiesComparator.getPropertyHolderByName(name) : null;
	}

	/** True when the property differs and the target's value is kept (it is not selected). */
	public boolean isTargetSelected(String name) {
		EngPropertyHolder ph = getPropertyHolderByName(name);
		// An unmodified or missing property gives false.
		return ph != null && ph.isModified() && !ph.isSelected();
	}

	/** True when a compared property (of any list) differs and is to be applied. */
	public boolean hasSelectedProperties() {
		List all = new ArrayList(propertiesList);
		all.addAll(getStoragePropertiesList());
		all.addAll(getPhysicalPropertiesList());
		for (Object o : all) {
			EngPropertyHolder ph = (EngPropertyHolder) o;
			// Excluded or filtered holders never count, even when they are still marked selected.
			if (ph.isModified() && ph.isSelected() && !ph.isExcluded() && !ph.isFiltered()) {
				return true;
			}
		}
		return false;
	}

	/** Adds a holder with both values, modified and selected when they differ. */
	protected EngPropertyHolder addProperty(String name, String left, String right) {
		EngPropertyHolder ph = new PropertyHolder(name);
		// A missing side always shows blank, whatever value is passed, and only a pair of existing
		// objects can be modified, so a one-sided object never has a selected holder. The compare
		// is exact, so "Abc" and "abc" differ here, unlike in the name row.
		ph.setLeftValue(leftObject != null ? left : ""); //$NON-NLS-1$
		ph.setRightValue(rightObject != null ? right : ""); //$NON-NLS-1$
		if (isExcludedFromComparison(name)) {
			ph.setExcluded(true);
		} else if (leftObject != null && rightObject != null && !ph.getLeftValue().equals(ph.getRightValue())) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		return ph;
	}

	protected void initNameProperty() {
		// Unlike addProperty, the name row honours caseSensitive. With it off, "EMP" and "emp" are
		// equal.
		EngPropertyHolder ph = new PropertyHolder(NAME);
		ph.setLeftValue(leftObject != null ? leftObject.getName() : ""); //$NON-NLS-1$
		ph.setRightValue(rightObject != null ? rightObject.getName() : ""); //$NON-NLS-1$
		if (isExcludedFromComparison(NAME)) {
			ph.setExcluded(true);
		} else if (leftObject != null && rightObject != null && (caseSensitive ? !ph.getLeftValue().equals(ph.getRightValue())
				: !ph.getLeftValue().equalsIgnoreCase(ph.getRightValue()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
	}

	protected void initCommentsAndNotes() {
		// With DDL_ONLY set, the COMMENT holder is never built, so it can be neither shown nor
		// copied. The flag is read while the holders are built, so changing it later does not
		// rebuild existing comparators.
		if (!DDL_ONLY) {
			addProperty(COMMENT, leftObject != null ? leftObject.getComment() : "", //$NON-NLS-1$
					rightObject != null ? rightObject.getComment() : ""); //$NON-NLS-1$
		}
		addProperty(COMMENT_IN_RDBMS, leftObject != null ? leftObject.getCommentInRDBMS() : "", //$NON-NLS-1$
				rightObject != null ? rightObject.getCommentInRDBMS() : ""); //$NON-NLS-1$
	}

	/** The user-defined properties; the model compares none. */
	protected void initDynamicProperties() {
	}

	/** The properties excluded from a compare (the design settings exclude none). */
	protected void initPropertiesFilterList() {
	}

	protected void initStoragePropertiesFilterList() {
	}

	public List getStoragePropertiesFilterList() {
		return storagePropertiesFilterList;
	}

	/** Marks the storage holders whose names are in the list as filtered (not applied). */
	public void filterStoragePropertiesList(List names) {
		for (Object o : getStoragePropertiesList()) {
			EngPropertyHolder ph = (EngPropertyHolder) o;
			// The names list must not be null. Filtering also clears the selection, so a holder
			// that was selected before is no longer applied.
			if (names.contains(ph.getName())) {
				ph.setFiltered(true);
				ph.setSelected(false);
			}
		}
	}

	/**
	 * The storage holders need no exclusion: the template comparator leaves a property unmodified
	 * when a side has no storage to compare.
	 */
	protected void updateStoragePropertiesExcludeFlag() {
	}

	/**
	 * No property is excluded here. All holders are built, compared and shown.
	 */
	public boolean isExcludedFromComparison(String name) {
		return false;
	}

	/** Compares two texts without regard to line ends and surrounding blanks. */
	protected boolean isEqualClearLine(String s1, String s2) {
		return clearLine(s1).equals(clearLine(s2));
	}

	private static String clearLine(String s) {
		// Example: "a\r\n b \r" becomes "a\n b", the same as "a\n b". Inner blanks stay, so "a\n
		// b" and "a\nb" still differ. A null text counts as empty.
		return s == null ? "" : s.replace("\r\n", "\n").replace('\r', '\n').trim(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Applies the selected properties to the target object. */
	public void copySelectedProperties() {
		copyPropertiesFromLeftToRight();
	}

	/** Copies the selected name and comments from the source to the target object. */
	protected void copyPropertiesFromLeftToRight() {
		// Copying needs both objects, so a one-sided object is left as it is.
		if (leftObject == null || rightObject == null) {
			return;
		}
		for (Object o : propertiesList) {
			EngPropertyHolder ph = (EngPropertyHolder) o;
			// Only the selected flag is checked here, so deselecting a holder is what keeps the
			// target's value.
			if (ph.isSelected()) {
				if (ph.getName().equals(NAME)) {
					rightObject.setName(leftObject.getName());
				} else if (ph.getName().equals(COMMENT)) {
					rightObject.setComment(leftObject.getComment());
				} else if (ph.getName().equals(COMMENT_IN_RDBMS)) {
					rightObject.setCommentInRDBMS(leftObject.getCommentInRDBMS());
				}
			}
		}
	}

	/** Whether a selected difference can be applied only when the object is created anew. */
	protected boolean hasCreateProperties() {
		return false;
	}

	/** Whether the object must be re-created (renamed away, created, restored). */
	protected boolean hasToBeRename() {
		return hasCreateProperties();
	}

	/** Whether only the name changes. */
	protected boolean hasToBeRenameOnly() {
		EngPropertyHolder ph = getPropertyHolderByName(NAME);
		// This is false whenever re-creation is needed, even if the name also differs.
		return !hasToBeRename() && ph != null && ph.isSelected();
	}

	protected boolean hasToBeDrop() {
		return false;
	}
}
