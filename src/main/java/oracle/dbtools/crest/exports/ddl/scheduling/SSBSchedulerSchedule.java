/*
 * Builds a PL/SQL anonymous block that recreates a scheduler schedule. It calls
 * DBMS_SCHEDULER.CREATE_EVENT_SCHEDULE or CREATE_SCHEDULE depending on isEventSchedule, followed
 * by attribute settings and END. The parameters after schedule_name are picked by SCHEDULE_TYPE in
 * appendParams: calendar schedules get a repeat interval, file watcher and event schedules get a
 * queue spec with an optional event condition. As with programs, the block is built in a local
 * buffer and copied to the caller's buffer in one step. Schedules that fail isMinimumDefined
 * produce a message instead.
 */
package oracle.dbtools.crest.exports.ddl.scheduling;

import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.scheduling.SchedulerObject;
import oracle.dbtools.crest.model.scheduling.SchedulerSchedule;

public class SSBSchedulerSchedule extends SQLStatementBuilderScheduler {


	/**
	 * Lazily creates the inherited map and re-puts the same keys each call, which leaves it
	 * unchanged after the first call. The keys cover the name, type, interval, file watcher and
	 * event queue properties handled by appendParams, plus owner, constraints and enabled.
	 */
	@Override
	public Map<String, String> getExcludeMap() {
		if (excludeMap == null) {
			excludeMap = new TreeMap<String, String>();
		}
		excludeMap.put("OWNER", "OWNER");
		excludeMap.put("SCHEDULE_NAME", "SCHEDULE_NAME");
		excludeMap.put("REPEAT_INTERVAL", "REPEAT_INTERVAL");
		excludeMap.put("FILE_WATCHER_NAME", "FILE_WATCHER_NAME");
		excludeMap.put("FILE_WATCHER_OWNER", "FILE_WATCHER_OWNER");

		excludeMap.put("SCHEDULE_TYPE", "SCHEDULE_TYPE");
		excludeMap.put("EVENT_QUEUE_OWNER", "EVENT_QUEUE_OWNER");
		excludeMap.put("EVENT_QUEUE_NAME", "EVENT_QUEUE_NAME");
		excludeMap.put("EVENT_QUEUE_AGENT", "EVENT_QUEUE_AGENT");
		excludeMap.put("EVENT_CONDITION", "EVENT_CONDITION");

		excludeMap.put("HAS_CONSTRAINTS", "HAS_CONSTRAINTS");
		excludeMap.put("ENABLED", "ENABLED");
		return excludeMap;
	}

	@Override
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		if (object instanceof SchedulerSchedule) {
			SchedulerSchedule sched = (SchedulerSchedule) object;
			if (sched.isMinimumDefined()) {

				Map<String, String> excludeMap = getExcludeMap();

				StringBuffer buffer = new StringBuffer();
				appendStringWithSpace(buffer, "BEGIN");
				appendNewLine(buffer, prettyPrint, 1);
				// Event schedules use CREATE_EVENT_SCHEDULE; every other schedule uses
				// CREATE_SCHEDULE, whatever its type.
				if (sched.isEventSchedule()) {
					appendStringWithSpace(buffer, "DBMS_SCHEDULER.CREATE_EVENT_SCHEDULE (");
				} else {
					appendStringWithSpace(buffer, "DBMS_SCHEDULER.CREATE_SCHEDULE (");
				}
				appendObjectName(buffer, sched, prettyPrint);
				appendParams(buffer, sched, prettyPrint);
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, ");");

				appendAtrtributes(buffer, sched, prettyPrint, excludeMap);
				appendNewLine(buffer, prettyPrint, 0);

				appendString(buffer, "END");
				appendLineFinisher(buffer, prettyPrint);

				appendToBuffer(oldbuffer, buffer, "");
			} else {
				// Writes a plain text message into the caller's buffer, naming a repeat interval,
				// queue or file watcher as the required parts.
				appendStringWithSpace(oldbuffer,
						"invalid schedule definitiion for "
								+ sched.getName()
								+ "\n schedule name and repeat interval, or queue or file watcher should be defined");
			}
		}

	}

	/**
	 * Writes schedule_name as the first parameter with no leading comma; for a formatted name S
	 * this gives schedule_name => 'S'.
	 */
	public static void appendObjectName(StringBuffer buffer, SchedulerObject obj,
			boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 2);
		appendString(buffer, "schedule_name => '" + obj.getNameFormatted() + "'");
	}

	/**
	 * The type is upper-cased, so "calendar" reaches the CALENDAR case and writes only
	 * repeat_interval. A non-empty type matching none of the three cases adds no parameters. A
	 * null or empty type falls to the else branch.
	 */
	public static void appendParams(StringBuffer buffer, SchedulerSchedule obj,
			boolean prettyPrint) {
		String stype = obj.getProperty("SCHEDULE_TYPE");
		if (stype != null && !stype.isEmpty()) {
			switch (stype.toUpperCase()) {
			case "CALENDAR":
				appendRepeatInterval(buffer, obj, prettyPrint);
				break;
			case "FILE_WATCHER":
				appendFileWatcher(buffer, obj, prettyPrint);
				break;
			case "EVENT":
				appendEventQueueSpec(buffer, obj, prettyPrint);
				break;
			}
		} else {
			// no schedule type: emit whichever parameters are defined
			appendRepeatInterval(buffer, obj, prettyPrint);
			appendFileWatcher(buffer, obj, prettyPrint);
			appendEventQueueSpec(buffer, obj, prettyPrint);
		}
	}

	/**
	 * Writes repeat_interval only when non-empty, inserting the value between quotes unchanged.
	 */
	public static void appendRepeatInterval(StringBuffer buffer, SchedulerObject obj,
			boolean prettyPrint) {
		String type = obj.getProperty("REPEAT_INTERVAL");
		if (type != null && !type.isEmpty()) {
			appendString(buffer, ',');
			appendNewLine(buffer, prettyPrint, 2);
			appendString(buffer, "repeat_interval => '" + type + "'");
		}
	}

	/**
	 * Writes nothing unless the formatted file watcher name is non-empty. It then adds an optional
	 * event_condition followed by queue_spec carrying the watcher name.
	 */
	public static void appendFileWatcher(StringBuffer buffer, SchedulerSchedule obj,
			boolean prettyPrint) {
		String name = obj.getFormatedFileWatcherName();
		if (name != null && !name.isEmpty()) {
			String event = obj.getProperty("event_condition");
			if (event != null && !event.isEmpty()) {
				appendString(buffer, ',');
				appendNewLine(buffer, prettyPrint, 2);
				// Doubling single quotes keeps the condition inside one SQL literal; for example,
				// a = 'X' becomes a = ''X''.
				appendString(buffer, "event_condition => '" + event.replace("'", "''") + "'");
			}
			appendString(buffer, ',');
			appendNewLine(buffer, prettyPrint, 2);
			appendString(buffer, "queue_spec => '" + name + "'");
		}
	}

	/**
	 * Writes nothing unless the formatted event queue name is non-empty. The condition and the
	 * queue spec follow the same pattern as appendFileWatcher.
	 */
	public static void appendEventQueueSpec(StringBuffer buffer, SchedulerSchedule obj,
			boolean prettyPrint) {
		String name = obj.getFormatedEventQueueName();
		if (name != null && !name.isEmpty()) {
			// event condition;
			String event = obj.getProperty("event_condition");
			if (event != null && !event.isEmpty()) {
				appendString(buffer, ',');
				appendNewLine(buffer, prettyPrint, 2);
				appendString(buffer, "event_condition => '" + event.replace("'", "''") + "'");
			}
			// agent
			String agent = obj.getProperty("EVENT_QUEUE_AGENT");
			if (agent != null && !agent.isEmpty()) {
				// Appends the formatted agent after a comma; queue Q with agent A gives queue_spec
				// => 'Q,A'.
				name = name + "," + SchedulerObject.getFormatedSimpleName(agent);
			}
			appendString(buffer, ',');
			appendNewLine(buffer, prettyPrint, 2);
			appendString(buffer, "queue_spec => '" + name + "'");
		}
	}
	/**
	 * Adds DBMS_SCHEDULER.enable only when ENABLED equals TRUE ignoring case.
	 */
	public static void appendEnable(StringBuffer buffer, SchedulerObject job, boolean prettyPrint) {
        String res = job.getProperty("ENABLED");
        if (res != null && !res.isEmpty()) {
            if ("TRUE".equalsIgnoreCase(res)) {
                String name = job.getNameFormatted();
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "DBMS_SCHEDULER.enable(name => '" + name + "');");
            }
        }
    }

	/**
	 * Claims only SchedulerSchedule instances.
	 */
	@Override
	public boolean canHandle(Object object) {
		if (object instanceof SchedulerSchedule) {
			return true;
		}
		return false;
	}

}
