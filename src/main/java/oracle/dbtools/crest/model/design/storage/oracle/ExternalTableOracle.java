/*
 * Holds the settings of an external table (owner, access driver, default directory, access
 * parameters, location, parallel degree and reject limit) as plain fields. Most setters fire a
 * data-field change; setOwner fires a name change instead, because the owner's long name prefixes
 * getLongName(). Some setters validate their input and leave the field unchanged on a bad value:
 * the access parameter type is checked against a fixed choice list, parallel via
 * ConstantsOracle.checkParallel, and the reject limit is normalised. setUser and getUser simply
 * map to the owner.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;

public class ExternalTableOracle extends AbstractStorageObjectOracle implements
		OwnedObjectOracle {

	protected UserOracle owner;

	protected String accessDriverType = "ORACLE_LOADER";

	protected DirectoryOracle defaultDir;

	public static final String OPAQUE_FORMAT_SPEC = "Opaque Format Spec";

	public static final String CLOB_SUBQUERY = "CLOB Subquery";

	protected String accessParametersType = OPAQUE_FORMAT_SPEC;

	private static final String[] accessParametersChoices = {
			OPAQUE_FORMAT_SPEC, CLOB_SUBQUERY, "NONE" };

	/**
	 * A shared lookup set for the choice array, built on first use by checkAccessParameters.
	 */
	private static Set accessParametersSet = null;

	protected String opaqueFormatSpec = "";

	protected String clobSubquery = "";

	protected String location = "";

	protected String parallel = "NOPARALLEL";

	/**
	 * Holds 0 until setParallelNum is called.
	 */
	protected int parallelNum;

	protected String rejectLimit = "";
	
	protected StorageObjectCollection cols;

	public void showPropertyDialog() {

	}

	public static final String TYPE_NAME = "ExtTbl";
	public static final String OLD_TYPE_NAME = "ExternalTable";
	
	public String getObjectTypeName() {
		return TYPE_NAME;
	}

	public String getOldObjectTypeName() {
		return OLD_TYPE_NAME;
	}

	public String getIDPrefix() {
		return "ExternalTable";
	}

	public static String[] getAccessParametersChoices() {
		return accessParametersChoices;
	}

	/**
	 * The set is built once, on the first call, and is then reused by every instance; the check is
	 * exact and case-sensitive.
	 */
	protected boolean checkAccessParameters(String value) {
		if (accessParametersSet == null) {
			accessParametersSet = new HashSet();
			accessParametersSet.addAll(Arrays
					.asList(getAccessParametersChoices()));
		}
		return accessParametersSet.contains(value);
	}

	public String getAccessDriverType() {
		return accessDriverType;
	}

	public void setAccessDriverType(String accessDriverType) {
		this.accessDriverType = accessDriverType;
		fireDataFieldChange();
	}

	public String getAccessParametersType() {
		return accessParametersType;
	}

	/**
	 * A value that is not in the choice list is dropped silently, and no change event is fired.
	 */
	public void setAccessParametersType(String accessParametersType) {
		if (checkAccessParameters(accessParametersType)) {
			this.accessParametersType = accessParametersType;
			fireDataFieldChange();
		}
	}

	public DirectoryOracle getDefaultDir() {
		return defaultDir;
	}

	public void setDefaultDir(DirectoryOracle defaultDir) {
		this.defaultDir = defaultDir;
		fireDataFieldChange();
	}

	public UserOracle getOwner() {
		return owner;
	}

	/**
	 * Unlike DimensionOracle.setUser, this fires NAME_CHANGED even when the same owner is set
	 * again.
	 */
	public void setOwner(UserOracle owner) {
		this.owner = owner;
		fireChange(ObjectChangeEvent.NAME_CHANGED);
	}

	/**
	 * Returns the long name to identify this object. This is either the short
	 * name flagged with the owners name or just the short name, if there is no
	 * owner.
	 * 
	 * @return long, unique name
	 */
	public String getLongName() {
		// With an owner long name of "SCOTT" and the name "EXT_SALES", the result is
		// "SCOTT.EXT_SALES"; with no owner or an empty owner long name, the inherited long name is
		// used.
		if (getOwner() != null && !"".equals(getOwner().getLongName())) {
			return new StringBuffer(getOwner().getLongName()).append('.')
					.append(getName()).toString();
		} else {
			return super.getLongName();
		}
	}

	/**
	 * Same rule as in the dimension: every name is accepted while loading or with no object set,
	 * and a short name is qualified with the owner's long name before the uniqueness lookup.
	 */
	public boolean allowName(String name, boolean isLongName) {
		if (getStorageDesign() != null) {
			if (getStorageDesign().isLoading())
				return true;
		}
		ModelObjectSet objectSet = getObjectSet();
		if (objectSet == null) {
			return true;
		}
		if (!isLongName) {
			// check for long name
			if (getOwner() != null)
				name = getOwner().getLongName() + "." + name;
		}
		return !objectSet.containsLongName(this, name);
	}

	public String getClobSubquery() {
		return clobSubquery;
	}

	public void setClobSubquery(String clobSubquery) {
		this.clobSubquery = clobSubquery;
		fireDataFieldChange();
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
		fireDataFieldChange();
	}

	public String getOpaqueFormatSpec() {
		return opaqueFormatSpec;
	}

	public void setOpaqueFormatSpec(String opaqueFormatSpec) {
		this.opaqueFormatSpec = opaqueFormatSpec;
		fireDataFieldChange();
	}

	public String getParallel() {
		return parallel;
	}

	/**
	 * When checkParallel rejects the value, the field is kept and no event is fired.
	 */
	public void setParallel(String parallel) {
		if (ConstantsOracle.checkParallel(parallel)) {
			this.parallel = parallel;
			fireDataFieldChange();
		}
	}

	public int getParallelNum() {
		return parallelNum;
	}

	public void setParallelNum(int parallelNum) {
		this.parallelNum = parallelNum;
		fireDataFieldChange();
	}

	public String getRejectLimit() {
		return rejectLimit;
	}

	/**
	 * A null value returns at once with no event. After trimming, "" clears the limit, " unlimited
	 * " becomes "UNLIMITED" and " 50 " is stored as "50". A non-numeric value such as "abc" keeps
	 * the old limit, but the change event at the end still fires.
	 */
	public void setRejectLimit(String rejectLimit) {
		if (rejectLimit == null) {
			return;
		}
		rejectLimit = rejectLimit.trim();
		if (rejectLimit.equals("")) {
			this.rejectLimit = "";
		} else if (rejectLimit
				.equalsIgnoreCase("UNLIMITED")) {
			this.rejectLimit = "UNLIMITED";
		} else {
			try {
				Integer.parseInt(rejectLimit);
				this.rejectLimit = rejectLimit;
			} catch (NumberFormatException e) {
				// non-numeric values are ignored
			}
		}
		fireDataFieldChange();
	}
	
	/**
	 * Does nothing when no column collection is set.
	 */
	public void clearNoneMergableStructure(){
		if (cols != null){
			cols.removeAll();
		}
	}

	public void setUser(UserOracle user) {
		setOwner(user);
	}

	public UserOracle getUser() {
		return getOwner();
	}

	public StorageObjectCollection getColumns() {
		return this.cols;
	}

}
