/*
 * Generates a PL/SQL block that recreates a scheduler job. doAppend builds the block in a private
 * buffer. First comes a DBMS_SCHEDULER.CREATE_JOB call whose parameters come from the append
 * helpers in a fixed order. Then come SET_ATTRIBUTE calls for the connect credential, the
 * remaining properties and raise events, then SET_JOB_ARGUMENT_VALUE calls, then the enable call;
 * the finished block is copied into the caller's buffer. getExcludeMap names the properties that
 * the generic attribute loop must skip.
 */
package oracle.dbtools.crest.exports.ddl.scheduling;

import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.scheduling.SchedulerArgument;
import oracle.dbtools.crest.model.scheduling.SchedulerJob;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;

public class SSBSchedulerJob extends SQLStatementBuilderScheduler {
    
    /**
     * Refills the same map on every call; put with equal key and value is idempotent, so repeated
     * calls and the doubled HAS_CONSTRAINTS entry leave it unchanged. JOB_NAME, JOB_TYPE,
     * JOB_ACTION, PROGRAM_NAME, SCHEDULE_NAME, EVENT_CONDITION, CREDENTIAL_NAME,
     * CONNECT_CREDENTIAL_NAME, RAISE_EVENTS and ENABLED are written by dedicated steps, so
     * excluding them keeps appendAtrtributes from writing them a second time.
     */
    public Map<String, String> getExcludeMap() {
        if (excludeMap == null) {
            excludeMap = new TreeMap<String, String>();
        }
        excludeMap.put("JOB_NAME", "JOB_NAME");
        excludeMap.put("OWNER", "OWNER");
        excludeMap.put("JOB_TYPE", "JOB_TYPE");
        excludeMap.put("JOB_ACTION", "JOB_ACTION");
        excludeMap.put("PROGRAM_NAME", "PROGRAM_NAME");
        excludeMap.put("PROGRAM_OWNER", "PROGRAM_OWNER");
        excludeMap.put("FILE_WATCHER_NAME", "FILE_WATCHER_NAME");
        excludeMap.put("FILE_WATCHER_OWNER", "FILE_WATCHER_OWNER");
        excludeMap.put("SCHEDULE_TYPE", "SCHEDULE_TYPE");
        excludeMap.put("SCHEDULE_OWNER", "SCHEDULE_OWNER");
        excludeMap.put("SCHEDULE_NAME", "SCHEDULE_NAME");
        excludeMap.put("EVENT_QUEUE_OWNER", "EVENT_QUEUE_OWNER");
        excludeMap.put("EVENT_QUEUE_NAME", "EVENT_QUEUE_NAME");
        excludeMap.put("EVENT_QUEUE_AGENT", "EVENT_QUEUE_AGENT");
        excludeMap.put("EVENT_CONDITION", "EVENT_CONDITION");
        excludeMap.put("HAS_CONSTRAINTS", "HAS_CONSTRAINTS");
        excludeMap.put("CREDENTIAL_OWNER", "CREDENTIAL_OWNER");
        excludeMap.put("CREDENTIAL_NAME", "CREDENTIAL_NAME");
        excludeMap.put("CONNECT_CREDENTIAL_OWNER", "CONNECT_CREDENTIAL_OWNER");
        excludeMap.put("CONNECT_CREDENTIAL_NAME", "CONNECT_CREDENTIAL_NAME");
        excludeMap.put("DESTINATION", "DESTINATION");
        excludeMap.put("DESTINATION_OWNER", "DESTINATION_OWNER");
        excludeMap.put("FAIL_ON_SCRIPT_ERROR", "FAIL_ON_SCRIPT_ERROR");
        excludeMap.put("HAS_CONSTRAINTS", "HAS_CONSTRAINTS");
        excludeMap.put("RAISE_EVENTS", "RAISE_EVENTS");
        excludeMap.put("ENABLED", "ENABLED");

        return excludeMap;
    }

    /**
     * Objects other than SchedulerJob are ignored and leave oldbuffer untouched.
     */
    @Override
    protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
        if (object instanceof SchedulerJob) {
            final SchedulerJob job = (SchedulerJob)object;
            // A job that fails isMinimumDefined gets an explanatory message in oldbuffer instead
            // of DDL.
            if (job.isMinimumDefined()) {
                Map<String, String> excludeMap = getExcludeMap();

                // Output is assembled separately and only copied into oldbuffer once the block is
                // complete.
                StringBuffer buffer = new StringBuffer();
                appendStringWithSpace(buffer, "BEGIN");
                appendNewLine(buffer, prettyPrint, 1);

                appendStringWithSpace(buffer, "DBMS_SCHEDULER.CREATE_JOB (");

                // job_name is the only CREATE_JOB parameter written without a leading comma, so it
                // must come first; each later helper adds its own comma and writes nothing when
                // its value is absent.
                appendObjectName(buffer, job, prettyPrint);

                appendActionJobType(buffer, job, prettyPrint);

                appendProgramName(buffer, job, prettyPrint);

                appendSchedule(buffer, job, prettyPrint);
                
                appendFileWatcherQueueSpec(buffer, job,  prettyPrint);

                appendEventDetails(buffer, job,  prettyPrint);

                appendDestination(buffer, job, prettyPrint);

                appendCredential(buffer, job, prettyPrint);

                appendNewLine(buffer, prettyPrint, 1);

                // The SET_ATTRIBUTE and argument calls that follow act on the job, so they must
                // come after the CREATE_JOB call has closed.
                appendStringWithSpace(buffer, ");");
                appendNewLine(buffer, prettyPrint, 0);

                appendConnecCredentialAttribute(buffer, job, prettyPrint);

                appendAtrtributes(buffer, job, prettyPrint, excludeMap);

                appendRaiseEventsAttribute(buffer, job, prettyPrint);

                appendNewLine(buffer, prettyPrint, 0);
                appendArguments(buffer, job, prettyPrint, excludeMap);

                appendNewLine(buffer, prettyPrint, 0);
                // enable should go the last
                appendEnable(buffer, job, prettyPrint);
                appendNewLine(buffer, prettyPrint, 0);

                appendString(buffer, "END");
                appendLineFinisher(buffer, prettyPrint);

                appendToBuffer(oldbuffer, buffer, "");
            } else {
                appendStringWithSpace(oldbuffer, "invalid job definitiion for " + job.getName() + "\n program name or jab type and job action should be defined");
            }

        }
    }

    /**
     * Writes job_name => 'formatted name' on an indented line.
     */
    public static void appendObjectName(StringBuffer buffer, SchedulerJob obj, boolean prettyPrint) {
        appendNewLine(buffer, prettyPrint, 2);
        appendString(buffer, DDLConstantsSched.JOB_NAME + DDLConstantsSched.ARR + "'" + obj.getNameFormatted() + "'");
    }

    /**
     * Writes job_type and job_action only when both properties are non-empty, escaping quotes in
     * the action but not in the type, and returns whether they were written. For example, type
     * PLSQL_BLOCK with action BEGIN x('a'); END; yields job_type => 'PLSQL_BLOCK', job_action =>
     * 'BEGIN x(''a''); END;'.
     */
    public static boolean appendActionJobType(StringBuffer buffer, SchedulerObject obj, boolean prettyPrint) {
        String res = "";
        String action = obj.getProperty("JOB_ACTION");
        if (action != null && (!action.isEmpty())) {
            String type = obj.getProperty("JOB_TYPE");
            if (type != null && (!type.isEmpty())) {
                appendString(buffer, ',');
                appendNewLine(buffer, prettyPrint, 2);
                appendString(buffer, DDLConstantsSched.JOB_TYPE + DDLConstantsSched.ARR + "'" + type + "',");
                appendNewLine(buffer, prettyPrint, 2);
                appendString(buffer, DDLConstantsSched.JOB_ACTION + DDLConstantsSched.ARR + "'" + replaceSingle_Quote(action) + "'");
                return true;
            }
        }
        return false;
    }

    public static void appendProgramName(StringBuffer buffer, SchedulerJob job, boolean prettyPrint) {
        String res = job.getProgramNameFormatted();
        if (res != null && (!res.isEmpty())) {
            appendString(buffer, ',');
            appendNewLine(buffer, prettyPrint, 2);
            appendString(buffer, DDLConstantsSched.PROGRAM_NAME + DDLConstantsSched.ARR + "'" + res + "'");
        }
    }

    /**
     * Runs only when SCHEDULE_TYPE is FILE_WATCHER ignoring case and a file watcher name exists.
     * The watcher name goes into queue_spec, with event_condition written before it when one is
     * set.
     */
    public static void appendFileWatcherQueueSpec(StringBuffer buffer, SchedulerJob job,  boolean prettyPrint) {
    	
    	String res = job.getFileWatcherNameFormatted();
        String type = job.getProperty("SCHEDULE_TYPE");
    	
        if ((type != null) && DDLConstantsSched.FILE_WATCHER.equalsIgnoreCase(type)) {
            if (res != null && (!res.isEmpty())) {
        		String condition = job.getProperty("EVENT_CONDITION");
        		if (condition != null && (!condition.isEmpty())) {
                    appendString(buffer, ',');
                    appendNewLine(buffer, prettyPrint, 2);
                    appendString(buffer, DDLConstantsSched.EVENT_CONDITION + DDLConstantsSched.ARR + "'" + replaceSingle_Quote(condition) + "'");		
        		}
	            // Unlike appendEventDetails, this writes queue_spec even when there is no event
	            // condition.
	            appendString(buffer, ',');
	            appendNewLine(buffer, prettyPrint, 2);
	            appendString(buffer, DDLConstantsSched.QUEUE_SPEC + DDLConstantsSched.ARR + "'" + res + "'");
            }
    	}
    }
    
    public static void appendSchedule(StringBuffer buffer, SchedulerJob job, boolean prettyPrint) {
        String res = job.getScheduleNameFormatted();
        if (res != null && (!res.isEmpty())) {
            appendString(buffer, ',');
            appendNewLine(buffer, prettyPrint, 2);
            appendString(buffer, DDLConstantsSched.SCHEDULE_NAME + DDLConstantsSched.ARR + "'" + res + "'");
        }
    }
    
    public static void appendDestination(StringBuffer buffer, SchedulerJob job, boolean prettyPrint) {
        String res = job.getDestinationNameFormatted();
        if (res != null && (!res.isEmpty())) {
            appendString(buffer, ',');
            appendNewLine(buffer, prettyPrint, 2);
            appendString(buffer, DDLConstantsSched.DESTINATION_NAME + DDLConstantsSched.ARR + "'" + res + "'");
        }
    }
    
    public static void appendCredential(StringBuffer buffer, SchedulerJob job, boolean prettyPrint) {
        String res = job.getCredentialNameFormatted();
        if (res != null && (!res.isEmpty())) {
            appendString(buffer, ',');
            appendNewLine(buffer, prettyPrint, 2);
            appendString(buffer, DDLConstantsSched.CREDENTIAL_NAME + DDLConstantsSched.ARR + "'" + res + "'");
        }
    }
    
    /**
     * Runs when there is an event queue spec and either neither a schedule type nor a schedule
     * name is set, or the schedule type is anything but FILE_WATCHER. Because
     * appendFileWatcherQueueSpec requires type FILE_WATCHER, at most one of the two writes
     * queue_spec.
     */
    public static void appendEventDetails(StringBuffer buffer, SchedulerJob job,  boolean prettyPrint) {
        String res = job.getEventQueueSpecNameFormatted();
        String type = job.getProperty("SCHEDULE_TYPE");
        String schedName = job.getProperty("SCHEDULE_NAME");

        if (((type == null && schedName == null) || ((type != null) && (!DDLConstantsSched.FILE_WATCHER.equalsIgnoreCase(type)))) && (res != null && !res.isEmpty())) {
            String condition = job.getProperty("EVENT_CONDITION");
            // Both event_condition and queue_spec are skipped when the condition is null or empty,
            // even if a queue spec exists.
            if (condition != null && !condition.isEmpty()) {
                appendString(buffer, ',');
                appendNewLine(buffer, prettyPrint, 2);
                appendString(buffer, DDLConstantsSched.EVENT_CONDITION + DDLConstantsSched.ARR + "'" + replaceSingle_Quote(condition) + "'");

                appendString(buffer, ',');
                appendNewLine(buffer, prettyPrint, 2);
                appendString(buffer, DDLConstantsSched.QUEUE_SPEC + DDLConstantsSched.ARR + "'" + res + "'");

            }
        }
    }

    /**
     * Written as a separate SET_ATTRIBUTE after CREATE_JOB rather than as a CREATE_JOB parameter.
     * The job name is built as owner.name, each part passed through getFormatedSimpleName, or is
     * just the name when the owner is null or empty. The credential value is quoted without
     * escaping.
     */
    public static void appendConnecCredentialAttribute(StringBuffer buffer, SchedulerJob job, boolean prettyPrint) {
        String res1 = job.getConnectCredentialNameFormatted();
        if (res1 != null && (!res1.isEmpty())) {
            String name = "";
            String owner = job.getOwner();
            if (owner != null && (!owner.isEmpty())) {
                name = SchedulerObject.getFormatedSimpleName(owner) + ".";
            }
            name = name + SchedulerObject.getFormatedSimpleName(job.getName());

            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "DBMS_SCHEDULER.SET_ATTRIBUTE(");
            appendNewLine(buffer, prettyPrint, 2);
            appendString(buffer, "NAME".toLowerCase() + DDLConstantsSched.ARR + "'" + name + "',");
            appendNewLine(buffer, prettyPrint, 2);
            appendString(buffer, "ATTRIBUTE".toLowerCase() + DDLConstantsSched.ARR + "'" + DDLConstantsSched.CONNECT_CREDENTIAL_NAME + "',");
            appendNewLine(buffer, prettyPrint, 2);

            appendString(buffer, "VALUE".toLowerCase() + DDLConstantsSched.ARR + "'" + res1 + "'");
            
            appendString(buffer, ");");
        }
    }

    /**
     * The RAISE_EVENTS text is turned into a number by SchedulerJob.getRaiseEventsNumber. Only a
     * positive result is written, and passing NUMBER makes appendSetAttribute emit it unquoted as
     * value => n.
     */
    public static void appendRaiseEventsAttribute(StringBuffer buffer, SchedulerJob job, boolean prettyPrint) {
        String res = job.getProperty("RAISE_EVENTS");
        int numb = SchedulerJob.getRaiseEventsNumber(res);

        if (numb > 0) {
            String name = job.getNameFormatted();
            appendSetAttribute(buffer, name, "RAISE_EVENTS", String.valueOf(numb), DDLConstantsSched.NUMBER, prettyPrint);
        }

    }

    /**
     * Writes one SET_JOB_ARGUMENT_VALUE call per argument, in the order getSortedArguments returns
     * them.
     */
    public void appendArguments(StringBuffer buffer, SchedulerJob prog, boolean prettyPrint, Map<String, String> excludeMap) {
        for (SchedulerArgument arg : prog.getSortedArguments()) {
            appendJobArgument(buffer, prog, arg, prettyPrint);
        }
    }

    public static void appendJobArgument(StringBuffer buffer, SchedulerObject prog, SchedulerArgument arg, boolean prettyPrint) {
        String value = arg.getProperty("VALUE");
        // Arguments with a null VALUE are skipped; an empty value is still written, as ''.
        if (value != null) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE (");
            appendStringAttribute(buffer, "job_name", prog.getNameFormatted(), prettyPrint);
            // argument_position is written unquoted, and only when it is present.
            if (!arg.isNullOrEmpty("ARGUMENT_POSITION")) {
                appendString(buffer, ',');
                appendNonStringAttribute(buffer, "ARGUMENT_POSITION".toLowerCase(), arg.getProperty("ARGUMENT_POSITION"), prettyPrint);
            }
            String type = null;
            if (!arg.isNullOrEmpty("ARGUMENT_TYPE")) {
                type = arg.getProperty("ARGUMENT_TYPE");
            }
            // getValue with a null data type always quotes, so after escaping a value such as it's
            // is written as 'it''s'.
            String sqlValue = getValue(replaceSingle_Quote(value), null);
            appendString(buffer, ',');
            appendNonStringAttribute(buffer, "argument_value", sqlValue, prettyPrint);
            appendNewLine(buffer, prettyPrint, 1);

            appendStringWithSpace(buffer, ");");
        }
    }

    /**
     * True for any SchedulerJob, including subclasses, which matches the check at the start of
     * doAppend.
     */
    @Override
    public boolean canHandle(Object object) {
        if (object instanceof SchedulerJob)
            return true;
        else
            return false;
    }

}
