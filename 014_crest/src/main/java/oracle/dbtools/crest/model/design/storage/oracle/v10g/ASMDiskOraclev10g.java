package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;

/**
 * The v10g form of {@link AbstractStorageObjectOracle}.
 */
public class ASMDiskOraclev10g extends AbstractStorageObjectOracle {

	public ASMDiskOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private FailGroupOraclev10g failGroup;
	public FailGroupOraclev10g getFailGroup() {
		return failGroup;
	}

	private String force = "";
	public String getForce() {
		return force;
	}

	private String searchString = "";
	public String getSearchString() {
		return searchString;
	}

	private String size = "";
	public String getSize() {
		return size;
	}

	private String sizeMeasurementUnit = "";
	public String getSizeMeasurementUnit() {
		return sizeMeasurementUnit;
	}
}
