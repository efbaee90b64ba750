package oracle.dbtools.crest.exports.ddl.scheduling.compare;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.crest.exports.ddl.scheduling.DDLConstantsSched;
import oracle.dbtools.crest.exports.ddl.scheduling.SSBSchedulerJob;
import oracle.dbtools.crest.model.scheduling.SchedulerArgument;
import oracle.dbtools.crest.model.scheduling.SchedulerJob;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerJobCompare;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerObjectCompare;

/**
 * Alters an existing job into the edited one: what it runs, its schedule, its event or file
 * watcher queue, its other attributes and its argument values, with the job disabled meanwhile
 * when an attribute is cleared or what it runs changes.
 */
public class CSSBSchedulerJob extends CSSBScheduler {

    /** Attribute, owner property and name property of the objects a job names. */
    private static final String[][] NAMED_OBJECTS = { { "program_name", "PROGRAM_OWNER", "PROGRAM_NAME" },
            { "schedule_name", "SCHEDULE_OWNER", "SCHEDULE_NAME" }, { "credential_name", "CREDENTIAL_OWNER", "CREDENTIAL_NAME" },
            { "connect_credential_name", "CONNECT_CREDENTIAL_OWNER", "CONNECT_CREDENTIAL_NAME" },
            { "destination_name", "DESTINATION_OWNER", "DESTINATION" } };

    /** What the scheduler keeps itself (the schedule's type): no attribute sets or clears it. */
    private static final String[] KEPT_BY_SCHEDULER = { "SCHEDULE_TYPE" };

    /**
     * Properties ignored when deciding whether cleared attributes require the job to be disabled
     * first.
     */
    Map<String, String> excludeNullsMap = new HashMap<String, String>();

    /**
     * The job's identity and ENABLED never count as cleared attributes that force a disable.
     */
    public CSSBSchedulerJob() {
        for (String prop : KEPT_BY_SCHEDULER) {
            excludeNullsMap.put(prop, prop);
        }
        excludeNullsMap.put("OWNER", "OWNER");
        excludeNullsMap.put("JOB_NAME", "JOB_NAME");
        excludeNullsMap.put("HAS_CONSTRAINTS", "HAS_CONSTRAINTS");
        excludeNullsMap.put("ENABLED", "ENABLED");
    }

    /**
     * The properties written by their own steps below, and those that the scheduler keeps itself.
     */
    @Override
    public Map<String, String> getExcludeMap() {
        // The map is created once and reused; putting the same keys again leaves it unchanged.
        if (excludeMap == null) {
            excludeMap = new HashMap<String, String>();
        }
        for (String prop : KEPT_BY_SCHEDULER) {
            excludeMap.put(prop, prop);
        }
        for (String prop : new String[] { "OWNER", "JOB_NAME", "JOB_TYPE", "JOB_ACTION", "PROGRAM_OWNER", "PROGRAM_NAME",
                "SCHEDULE_OWNER", "SCHEDULE_NAME", "SCHEDULE_TYPE", "FILE_WATCHER_OWNER", "FILE_WATCHER_NAME",
                "EVENT_QUEUE_OWNER", "EVENT_QUEUE_NAME", "EVENT_QUEUE_AGENT", "EVENT_CONDITION", "CREDENTIAL_OWNER",
                "CREDENTIAL_NAME", "CONNECT_CREDENTIAL_OWNER", "CONNECT_CREDENTIAL_NAME", "DESTINATION_OWNER",
                "DESTINATION", "RAISE_EVENTS", "HAS_CONSTRAINTS", "ENABLED", "NUMBER_OF_ARGUMENTS" }) {
            excludeMap.put(prop, prop);
        }
        return excludeMap;
    }

    @Override
    protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
        if (object instanceof SchedulerJobCompare) {
            SchedulerJobCompare comp = (SchedulerJobCompare) object;
            if (comp.isModified()) {
                Map<String, String> excludeMap = getExcludeMap();
                StringBuffer buffer = new StringBuffer();
                appendStringWithSpace(buffer, "BEGIN");
                // Passed to appendEnable at the end, which is told whether this block wrote a
                // disable call.
                boolean disabled = false;
                // The disable call is written right after BEGIN, ahead of every set_attribute and
                // argument call in the block.
                if (comp.hasAttributesToSetNull(excludeNullsMap)
                        || comp.propertyChanged(new String[] { "PROGRAM_NAME", "JOB_TYPE", "JOB_ACTION" })) {
                    disabled = true;
                    appendDisable(buffer, comp, prettyPrint);
                }
                appendActionJobType(buffer, comp, prettyPrint);
                String name = comp.getObjectFormattedName();
                // Owner and name are compared together, so a change in either writes the whole
                // qualified name.
                for (String[] named : NAMED_OBJECTS) {
                    if (comp.propertyChanged(new String[] { named[1], named[2] })) {
                        appendSetAttribute(buffer, name, named[0], comp.getFormattedName(named[1], named[2]),
                                DDLConstantsSched.VARCHAR, prettyPrint);
                    }
                }
                // At most one of these two writes for a given job: the file-watcher step needs
                // SCHEDULE_TYPE to be the file watcher type, and the event step any other type.
                appendFileWatcherQueueSpec(buffer, comp, prettyPrint);
                appendEventQueueDetails(buffer, comp, prettyPrint);
                // RAISE_EVENTS is kept as text and written as the number that
                // SchedulerJob.getRaiseEventsNumber gives for it.
                if (comp.propertyChanged("RAISE_EVENTS")) {
                    appendSetAttribute(buffer, name, "raise_events",
                            String.valueOf(SchedulerJob.getRaiseEventsNumber(comp.getProperty("RAISE_EVENTS"))),
                            DDLConstantsSched.NUMBER, prettyPrint);
                }
                // Cleared attributes are written before set ones, and both skip the properties
                // handled by their own steps above.
                appendNullAtrtributes(buffer, comp, prettyPrint, excludeMap);
                appendAtrtributes(buffer, comp, prettyPrint, excludeMap);
                // Arguments follow the attributes and come before the closing enable.
                appendArguments(buffer, comp, prettyPrint);
                appendEnable(buffer, comp, disabled, prettyPrint);
                appendNewLine(buffer, prettyPrint, 0);
                appendString(buffer, "END");
                appendLineFinisher(buffer, prettyPrint);
                appendToBuffer(oldbuffer, buffer, "");
            }
        }
    }

    /** A changed job type or action sets both, as the job runs them together. */
    public static void appendActionJobType(StringBuffer buffer, SchedulerObjectCompare comp, boolean prettyPrint) {
        // The source's values are written, and only when both are non-empty; otherwise nothing is
        // set even though one of them changed.
        if (comp.propertyChanged(new String[] { "JOB_TYPE", "JOB_ACTION" })) {
            String type = comp.getSource().getProperty("JOB_TYPE");
            String action = comp.getSource().getProperty("JOB_ACTION");
            if (type != null && !type.isEmpty() && action != null && !action.isEmpty()) {
                String name = comp.getObjectFormattedName();
                appendSetAttribute(buffer, name, DDLConstantsSched.JOB_TYPE, type, DDLConstantsSched.VARCHAR, prettyPrint);
                appendSetAttribute(buffer, name, DDLConstantsSched.JOB_ACTION, replaceSingle_Quote(action),
                        DDLConstantsSched.VARCHAR, prettyPrint);
            }
        }
    }

    /**
     * For a file watcher schedule: the event spec with the event condition as its value and the
     * file watcher as its queue, when either changed.
     */
    public static void appendFileWatcherQueueSpec(StringBuffer buffer, SchedulerObjectCompare comp, boolean prettyPrint) {
        String type = comp.getSource().getProperty("SCHEDULE_TYPE");
        if (DDLConstantsSched.FILE_WATCHER.equalsIgnoreCase(type)
                && comp.propertyChanged(new String[] { "FILE_WATCHER_OWNER", "FILE_WATCHER_NAME", "EVENT_CONDITION" })) {
            // A null watcher name writes nothing, so the condition is not set either.
            String watcher = comp.getFormattedName("FILE_WATCHER_OWNER", "FILE_WATCHER_NAME");
            if (watcher != null) {
                appendSetAttribute(buffer, comp.getObjectFormattedName(), DDLConstantsSched.EVENT_SPEC, getEventCondition(comp),
                        DDLConstantsSched.VARCHAR, prettyPrint, true, watcher, DDLConstantsSched.VARCHAR);
            }
        }
    }

    /**
     * For an event-based object (any schedule type but a file watcher): the event spec with the
     * event condition as its value and the queue spec ("owner.queue,agent") as its queue, when
     * either changed.
     */
    public static void appendEventQueueDetails(StringBuffer buffer, SchedulerObjectCompare comp, boolean prettyPrint) {
        String type = comp.getSource().getProperty("SCHEDULE_TYPE");
        if (!DDLConstantsSched.FILE_WATCHER.equalsIgnoreCase(type) && comp.propertyChanged(
                new String[] { "EVENT_QUEUE_OWNER", "EVENT_QUEUE_NAME", "EVENT_QUEUE_AGENT", "EVENT_CONDITION" })) {
            // A null queue spec writes nothing, so the condition is not set either.
            String queue = comp.getEventQueueSpecFormattedFormatted();
            if (queue != null) {
                appendSetAttribute(buffer, comp.getObjectFormattedName(), DDLConstantsSched.EVENT_SPEC, getEventCondition(comp),
                        DDLConstantsSched.VARCHAR, prettyPrint, true, queue, DDLConstantsSched.VARCHAR);
            }
        }
    }

    /** The edited condition, else the existing one unless it is cleared. */
    private static String getEventCondition(SchedulerObjectCompare comp) {
        String condition = comp.getProperty("EVENT_CONDITION");
        if (condition == null && !comp.containsNullProp("EVENT_CONDITION") && comp.getTarget() != null) {
            condition = comp.getTarget().getProperty("EVENT_CONDITION");
        }
        return condition;
    }

    /** Argument values the edited job no longer has are reset; new or changed ones are set. */
    public void appendArguments(StringBuffer buffer, SchedulerJobCompare comp, boolean prettyPrint) {
        // Resets are written before new values, so a position that is both removed and added ends
        // up holding the new value.
        for (SchedulerArgument arg : comp.getArgsToRemove()) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "DBMS_SCHEDULER.RESET_JOB_ARGUMENT_VALUE(");
            // The job name is written as a string, the argument position as a number.
            appendStringAttribute(buffer, DDLConstantsSched.JOB_NAME, comp.getObjectFormattedName(), prettyPrint);
            appendString(buffer, ',');
            appendNonStringAttribute(buffer, "argument_position", arg.getProperty("ARGUMENT_POSITION"), prettyPrint);
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, ");");
        }
        for (SchedulerArgument arg : comp.getArgsToAdd()) {
            SSBSchedulerJob.appendJobArgument(buffer, comp.getSource(), arg, prettyPrint);
        }
    }

    @Override
    public boolean canHandle(Object object) {
        // Only compares whose source object is a job are handled.
        return object instanceof SchedulerObjectCompare && ((SchedulerObjectCompare) object).getSource() instanceof SchedulerJob;
    }
}
