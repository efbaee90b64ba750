package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ModelIDObject;

/**
 * The storage of a table in the maker's database: its organization and, for an external table,
 * its access driver, default directory and location.
 */
public class TableProxyOracle extends ModelIDObject {

	private String organization;
	private String accessDriverType;
	private DirectoryOracle defaultDir;
	private String location;
	private String bigDataRowProcessing;

	public void setOrganization(String organization) { this.organization = organization; }
	public void setAccessDriverType(String type) { this.accessDriverType = type; }
	public void setDefaultDir(DirectoryOracle dir) { this.defaultDir = dir; }
	public void setLocation(String location) { this.location = location; }
	public void setBigDataRowProcessing(String value) { this.bigDataRowProcessing = value; }
}
