/*
 * Job-level argument: drops the metadata attribute and default value, adds a value, and never
 * counts as a metadata argument.
 */
package oracle.dbtools.crest.model.scheduling;

public class JobArgument extends SchedulerArgument {

	@Override
	public void initPropsList() {
		
		super.initPropsList();
		
		propsList.remove(METADATA_ATTRIBUTE);
		propsList.remove(DEFAULT_VALUE);
		
		propsList.add(VALUE);
		excludeFromCompare.put(ARGUMENT_TYPE,ARGUMENT_TYPE);
		
	}
	
	@Override
	public void initDataTypes() {

		super.initDataTypes();
		
		// Two-argument remove drops an entry only while it maps to that type.
		dataTypes.remove(METADATA_ATTRIBUTE, "VARCHAR2");
		dataTypes.remove(DEFAULT_VALUE, "VARCHAR2");
		dataTypes.remove(DEFAULT_ANYDATA_VALUE, "ANYDATA");
		dataTypes.put(VALUE, "VARCHAR2");
		dataTypes.put(ANYDATA_VALUE, "ANYDATA");
		
	}
	
	@Override
	public boolean isMetadataArgument() {
		return false;
	}
	
}
