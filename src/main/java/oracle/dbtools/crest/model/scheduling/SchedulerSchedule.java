/*
 * Models a scheduler schedule with thirteen ordered properties and their data types, and no
 * defaults. A schedule is minimally defined when it has a name plus either a repeat interval, an
 * event condition with a queue name, or a file watcher name. Helpers build owner-qualified queue
 * and file watcher names. validate removes the event queue properties from a FILE_WATCHER
 * schedule.
 */
package oracle.dbtools.crest.model.scheduling;

public class SchedulerSchedule extends SchedulerObject {

	public SchedulerSchedule() {

	}
	@Override
	public void initPropsList() {
		// This order is the order the properties appear in JSON output.
		propsList.add("OWNER");
		propsList.add("SCHEDULE_NAME");
		propsList.add("SCHEDULE_TYPE");
		propsList.add("START_DATE");
		propsList.add("REPEAT_INTERVAL");
		propsList.add("EVENT_QUEUE_OWNER");
		propsList.add("EVENT_QUEUE_NAME");
		propsList.add("EVENT_QUEUE_AGENT");
		propsList.add("EVENT_CONDITION");
		propsList.add("FILE_WATCHER_OWNER");
		propsList.add("FILE_WATCHER_NAME");
		propsList.add("END_DATE");
		propsList.add("COMMENTS");
	}
	
	@Override
	public void initDataTypes()
	{
		dataTypes.put("OWNER","VARCHAR2");
		dataTypes.put("SCHEDULE_NAME","VARCHAR2");
		dataTypes.put("SCHEDULE_TYPE","VARCHAR2");
		dataTypes.put("START_DATE","TIMESTAMP(6) WITH TIME ZONE"); // TIMESTAMP(6) WITH TIME ZONE
		dataTypes.put("REPEAT_INTERVAL","VARCHAR2");
		dataTypes.put("EVENT_QUEUE_OWNER","VARCHAR2");
		dataTypes.put("EVENT_QUEUE_NAME","VARCHAR2");
		dataTypes.put("EVENT_QUEUE_AGENT","VARCHAR2");
		dataTypes.put("EVENT_CONDITION","VARCHAR2");
		dataTypes.put("FILE_WATCHER_OWNER","VARCHAR2");
		dataTypes.put("FILE_WATCHER_NAME","VARCHAR2");
		dataTypes.put("END_DATE","TIMESTAMP(6) WITH TIME ZONE");
		dataTypes.put("COMMENTS","VARCHAR2");
	}

	

	@Override
	public String getName() {
		return getProperty("SCHEDULE_NAME");
	}

	@Override
	public boolean isMinimumDefined() {
		String name = getName();
		if (name == null || name.isEmpty()) {
			return false;
		}
		// The checks short-circuit: a repeat interval is enough on its own. An event condition
		// counts only when EVENT_QUEUE_NAME is also set.
		String value = getProperty("REPEAT_INTERVAL");
		if (value != null && !value.isEmpty()) {
			return true;
		}
		value = getProperty("EVENT_CONDITION");
		if (value != null && !value.isEmpty()) {
			value = getProperty("EVENT_QUEUE_NAME");
			if (value != null && !value.isEmpty()) {
				return true;
			}
		}
		value = getProperty("FILE_WATCHER_NAME");
		if (value != null && !value.isEmpty()) {
			return true;
		}
		return false;
	}
	
	public String getFormatedEventQueueName()
	{
		return getFormattedName("EVENT_QUEUE_OWNER", "EVENT_QUEUE_NAME");
	}
	public String getFormatedFileWatcherName()
	{
		return getFormattedName("FILE_WATCHER_OWNER", "FILE_WATCHER_NAME");
	}
	public boolean isEventSchedule()
	{
		// True when either name is set. An owner alone does not count, because getFormattedName
		// returns null without a name.
		return getFormatedFileWatcherName() != null ||getFormatedEventQueueName() != null;
	}
	/**
	 * For example, owner HR, name Q1 and agent A give HR.Q1,A. The agent is appended only when it
	 * is set, and null is returned when there is no queue name.
	 */
	public String getEventQueueSpecNameFormatted() {
		String name = getProperty("EVENT_QUEUE_NAME");
		if (name == null || name.isEmpty())
			return null;
		String res = "";
		String owner = getProperty("EVENT_QUEUE_OWNER");
		if (owner != null && !owner.isEmpty()) {
			res = getFormatedSimpleName(owner) + ".";
		}
		res += getFormatedSimpleName(name);
		String agent = getProperty("EVENT_QUEUE_AGENT");
		if (agent != null && !agent.isEmpty()) {
			res += "," + getFormatedSimpleName(agent);
		}
		return res;
	}

	@Override
	public void validate() {
		// Runs only for SCHEDULE_TYPE FILE_WATCHER, matched case-insensitively. The queue owner
		// and agent are removed only when a queue name is present, since the spec is null without
		// it.
		String type = getProperty("SCHEDULE_TYPE");
		if (type != null && "FILE_WATCHER".equalsIgnoreCase(type)) {
			String name = getEventQueueSpecNameFormatted();
			if (name != null && !name.isEmpty()) {
				removeProperty("EVENT_QUEUE_OWNER");
				removeProperty("EVENT_QUEUE_NAME");
				removeProperty("EVENT_QUEUE_AGENT");
			}
		}
	}
}
