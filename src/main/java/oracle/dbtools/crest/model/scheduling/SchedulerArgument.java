/*
 * Scheduler argument built on SchedulerObject: declares five properties with their type names,
 * takes its name and position from stored ARGUMENT_NAME and ARGUMENT_POSITION values, and reports
 * whether its metadata attribute is one of eight fixed names.
 */
package oracle.dbtools.crest.model.scheduling;

import java.util.Arrays;
import java.util.List;

public class SchedulerArgument extends SchedulerObject implements Positioned {
	
	String[] metadataAttributes = {JOB_OWNER, JOB_NAME, JOB_SUBNAME, JOB_START, JOB_SCHEDULED_START, EVENT_MESSAGE, WINDOW_START, WINDOW_END};
	
	/**
	 * Fixed-size list view of metadataAttributes; every entry is upper case, which
	 * isMetadataArgument relies on.
	 */
	List<String> meta = Arrays.asList(metadataAttributes);
	
	@Override
	public void initPropsList() {
		propsList.add(ARGUMENT_NAME);
		propsList.add(ARGUMENT_POSITION);
		propsList.add(ARGUMENT_TYPE);
		propsList.add(METADATA_ATTRIBUTE);
		propsList.add(DEFAULT_VALUE);
	}

	@Override
	public void initDataTypes() {
		dataTypes.put(ARGUMENT_NAME,"VARCHAR2");
		dataTypes.put(ARGUMENT_POSITION,"NUMBER");
		dataTypes.put(ARGUMENT_TYPE,"VARCHAR2");
		dataTypes.put(METADATA_ATTRIBUTE,"VARCHAR2");
		dataTypes.put(DEFAULT_VALUE,"VARCHAR2");
		dataTypes.put(DEFAULT_ANYDATA_VALUE,"ANYDATA");
	}

	@Override
	public void initdefaults() {
		
	}

	@Override
	public String getName() {
		return getProperty(ARGUMENT_NAME);
	}

	/**
	 * True only for a whole number above zero: "2" passes, while "0", "-1", "x" or no value fail.
	 */
	@Override
	public boolean isMinimumDefined() {
		String pos = getProperty(ARGUMENT_POSITION);
		if  (pos == null || pos.isEmpty())
			return false;
		
		try {
			int i = Integer.parseInt(pos);
			if (i <= 0) {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	
	//TODO need a fix her as when it is not specified properly it returns 0
	@Override
	public int getPosition() {
		String pos = getProperty(ARGUMENT_POSITION);
		if  (pos == null || pos.isEmpty())
			return 0;
		
		try {
			return Integer.parseInt(pos);
		} catch (Exception ex) {
			
		}
		
		return 0;
	}
	
	/**
	 * Example: a stored value of job_name upper-cases to JOB_NAME and matches; an empty or absent
	 * value gives false.
	 */
	public boolean isMetadataArgument() {
		String val = getProperty(METADATA_ATTRIBUTE);
		if  (val == null || val.isEmpty())
			return false;
		return meta.contains(val.toUpperCase());
	}


}
