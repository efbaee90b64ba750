package oracle.dbtools.crest.util.options;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of a design: what an import from a database takes in, and named preferences.
 */
public class Settings {

	private boolean importSecondaryTables;
	private boolean importSpatialProperties;
	private boolean importColumnDetails = true;
	private boolean importPartitions = true;
	private boolean importTriggers = true;
	private boolean scanForUsedStructuredTypes;
	private final Map<String, String> preferences = new HashMap<String, String>();

	public boolean isImportSecondaryTables() { return importSecondaryTables; }
	public void setImportSecondaryTables(boolean value) { importSecondaryTables = value; }
	public boolean isImportSpatialProperties() { return importSpatialProperties; }
	public void setImportSpatialProperties(boolean value) { importSpatialProperties = value; }
	public boolean isImportColumnDetails() { return importColumnDetails; }
	public void setImportColumnDetails(boolean value) { importColumnDetails = value; }
	public boolean isImportPartitions() { return importPartitions; }
	public void setImportPartitions(boolean value) { importPartitions = value; }
	public boolean isImportTriggers() { return importTriggers; }
	public void setImportTriggers(boolean value) { importTriggers = value; }
	public boolean isScanForUsedStructuredTypes() { return scanForUsedStructuredTypes; }
	public void setScanForUsedStructuredTypes(boolean value) { scanForUsedStructuredTypes = value; }

	/**
	 * @return the preference of that name, null when it is not set
	 */
	public String getPreference(String name) {
		return preferences.get(name);
	}

}
