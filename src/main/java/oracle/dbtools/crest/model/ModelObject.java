package oracle.dbtools.crest.model;

import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;

/**
 * The root of the design model: a named object with properties (name-value pairs an import or
 * the user adds).
 */
public abstract class ModelObject {

	/**
	 * Starts empty, and setName never makes it null.
	 */
	protected String name = "";

	/**
	 * A TreeMap, so properties iterate in key order and a null key throws.
	 */
	private final Map<String, String> properties = new TreeMap<String, String>();

	private ModelObject parent;

	private Design design;

	private String sourceConnName = ""; //$NON-NLS-1$

	private String sourceObjSchema = ""; //$NON-NLS-1$

	private String sourceObjName = ""; //$NON-NLS-1$

	public String getName() {
		return name;
	}

	/**
	 * @return whether the name changed
	 */
	public boolean setName(String name) {
		// A null name or an unchanged one is ignored and reported as no change.
		if (name == null || name.equals(this.name)) {
			return false;
		}
		this.name = name;
		return true;
	}

	/**
	 * @return the property's value, null when it is not set
	 */
	public String getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/**
	 * @return the object that holds this one (its set or collection), null for none
	 */
	public Object getParent() {
		return parent;
	}

	public void setParent(ModelObject parent) {
		this.parent = parent;
	}

	/**
	 * @return the design the object belongs to, null for none
	 */
	public Design getDesign() {
		return design;
	}

	public void setDesign(Design design) {
		this.design = design;
	}

	/**
	 * @return the database site selected for the object: that of its design's relational model,
	 *         null without a design
	 */
	public RDBMSSite getSelectedRDBMSSite() {
		// Only a missing design gives null; the relational design is called without a check.
		return design == null ? null : design.getRelationalDesign().getSelectedRDBMSSite();
	}

	/**
	 * @return the name of the connection the object was imported over, "" for none
	 */
	public String getSourceConnName() {
		return sourceConnName;
	}

	public void setSourceConnName(String name) {
		// Null is stored as "", so the source getters never return null.
		sourceConnName = name == null ? "" : name;
	}

	/**
	 * @return the schema of the database object the object was imported from, "" for none
	 */
	public String getSourceObjSchema() {
		return sourceObjSchema;
	}

	public void setSourceObjSchema(String schema) {
		sourceObjSchema = schema == null ? "" : schema;
	}

	/**
	 * @return the name of the database object the object was imported from, "" for none
	 */
	public String getSourceObjName() {
		return sourceObjName;
	}

	public void setSourceObjName(String name) {
		sourceObjName = name == null ? "" : name;
	}

	/**
	 * Forgets where the object was imported from.
	 */
	public void clearSourceDBInfo() {
		// Resets to "" rather than null, the same value the setters store for null.
		sourceConnName = "";
		sourceObjSchema = "";
		sourceObjName = "";
	}

	public String getLongName() {
		return getName();
	}

	/**
	 * @return the number of the object's children in a tree of the model; none for a leaf
	 */
	public int getNumberOfChildren() {
		// These are leaf defaults. A subclass with children overrides them together, so the
		// counts, the lookups and isLeaf agree.
		return 0;
	}

	/**
	 * @return the child at that position, null for none
	 */
	public ModelObject getChild(int index) {
		return null;
	}

	/**
	 * @return the position of the child, -1 when it is not one
	 */
	public int getIndexForChild(ModelObject child) {
		return -1;
	}

	public boolean isLeaf() {
		return true;
	}

	/**
	 * @return whether the object is a collection of other objects
	 */
	public boolean isObjectCollection() {
		return false;
	}

	@Override
	public String toString() {
		return getName();
	}
}
