/*
 * Holds one automatic storage management disk of a storage design: a link to its fail group plus
 * text settings. Each text field starts as an empty string, so its getter returns "" rather than
 * null until a setter changes it.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;

/**
 * A disk of automatic storage management (release 10g and later), in its fail group.
 */
public class ASMDiskOraclev10g extends AbstractStorageObjectOracle {

	/**
	 * Null until setFailGroup is called; setting it stores the reference on the disk alone.
	 */
	private FailGroupOraclev10g failGroup;
	private String force = "";
	private String searchString = "";
	/**
	 * The size is kept as text, with its unit held apart in sizeMeasurementUnit.
	 */
	private String size = "";
	private String sizeMeasurementUnit = "";

	public ASMDiskOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public FailGroupOraclev10g getFailGroup() {
		return failGroup;
	}

	public void setFailGroup(FailGroupOraclev10g failGroup) {
		this.failGroup = failGroup;
	}

	public String getForce() {
		return force;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSizeMeasurementUnit() {
		return sizeMeasurementUnit;
	}

	public void setSizeMeasurementUnit(String sizeMeasurementUnit) {
		this.sizeMeasurementUnit = sizeMeasurementUnit;
	}
}
