package oracle.dbtools.crest.model.scheduling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Scheduler job. Its properties are its attributes, read from the columns of the scheduler's job
 * view; its arguments are held in a list and serialized under "arguments", ordered by position.
 */
public class SchedulerJob extends SchedulerObject {

	/**
	 * Package-visible and mutable. getSortedArguments reorders it in place. addArgument reuses the
	 * entry at a position, so positions stay unique.
	 */
	List<SchedulerArgument> arguments = new ArrayList<SchedulerArgument>();

	/** The job events that RAISE_EVENTS names, with their flag values in the scheduler's API. */
	private static final String[] EVENTS = { "JOB_STARTED", "JOB_SUCCEEDED", "JOB_FAILED", "JOB_BROKEN", "JOB_COMPLETED",
			"JOB_STOPPED", "JOB_SCH_LIM_REACHED", "JOB_DISABLED", "JOB_CHAIN_STALLED" };

	public SchedulerJob() {
	}

	/**
	 * The attributes of a job that DBMS_SCHEDULER sets, with what the DDL builders read besides
	 * (the owners of the objects named, the schedule's type, whether the job has constraints); not
	 * what the scheduler keeps itself (state, counts, run dates, creator, flags).
	 */
	@Override
	public void initPropsList() {
		// initDataTypes first gives every property listed here VARCHAR2, so a new property needs
		// an entry there only if it has another type.
		Collections.addAll(propsList, OWNER, JOB_NAME, PROGRAM_OWNER, PROGRAM_NAME, JOB_TYPE, JOB_ACTION,
				NUMBER_OF_ARGUMENTS, SCHEDULE_OWNER, SCHEDULE_NAME, SCHEDULE_TYPE, START_DATE, REPEAT_INTERVAL,
				EVENT_QUEUE_OWNER, EVENT_QUEUE_NAME, EVENT_QUEUE_AGENT, EVENT_CONDITION, FILE_WATCHER_OWNER,
				FILE_WATCHER_NAME, END_DATE, JOB_CLASS, ENABLED, AUTO_DROP, RESTART_ON_RECOVERY, RESTART_ON_FAILURE,
				JOB_PRIORITY, MAX_RUNS, MAX_FAILURES, SCHEDULE_LIMIT, MAX_RUN_DURATION, LOGGING_LEVEL, STORE_OUTPUT,
				STOP_ON_WINDOW_CLOSE, INSTANCE_STICKINESS, RAISE_EVENTS, JOB_WEIGHT, DESTINATION_OWNER, DESTINATION,
				CREDENTIAL_OWNER, CREDENTIAL_NAME, INSTANCE_ID, ALLOW_RUNS_IN_RESTRICTED_MODE, COMMENTS, RESTARTABLE,
				HAS_CONSTRAINTS, CONNECT_CREDENTIAL_OWNER, CONNECT_CREDENTIAL_NAME, FAIL_ON_SCRIPT_ERROR,
				PARALLEL_INSTANCES);
	}

	@Override
	public void initDataTypes() {
		// Every property starts as VARCHAR2. The loops below overwrite the exceptions, so they
		// must run after this one.
		for (String prop : propsList) {
			dataTypes.put(prop, "VARCHAR2");
		}
		for (String prop : new String[] { NUMBER_OF_ARGUMENTS, JOB_PRIORITY, MAX_RUNS, MAX_FAILURES, JOB_WEIGHT,
				INSTANCE_ID }) {
			dataTypes.put(prop, "NUMBER");
		}
		for (String prop : new String[] { ENABLED, AUTO_DROP, RESTART_ON_RECOVERY, RESTART_ON_FAILURE, STORE_OUTPUT,
				STOP_ON_WINDOW_CLOSE, INSTANCE_STICKINESS, ALLOW_RUNS_IN_RESTRICTED_MODE, RESTARTABLE, HAS_CONSTRAINTS,
				FAIL_ON_SCRIPT_ERROR, PARALLEL_INSTANCES }) {
			dataTypes.put(prop, "BOOLEAN");
		}
		// Dates keep fractional seconds to 6 digits and the time zone.
		for (String prop : new String[] { START_DATE, END_DATE }) {
			dataTypes.put(prop, "TIMESTAMP(6) WITH TIME ZONE");
		}
		// Durations take up to 3 digits of days and whole seconds only.
		for (String prop : new String[] { SCHEDULE_LIMIT, MAX_RUN_DURATION }) {
			dataTypes.put(prop, "INTERVAL DAY(3) TO SECOND(0)");
		}
	}

	/** The values a job has unless they are set. */
	@Override
	public void initdefaults() {
		// Defaults are strings like all property values, so booleans are "TRUE" and "FALSE" and
		// numbers are decimal text.
		defaults.put(NUMBER_OF_ARGUMENTS, "0");
		defaults.put(ENABLED, "FALSE");
		defaults.put(AUTO_DROP, "TRUE");
		defaults.put(JOB_CLASS, "DEFAULT_JOB_CLASS");
		defaults.put(JOB_PRIORITY, "3");
		defaults.put(RESTART_ON_RECOVERY, "FALSE");
		defaults.put(RESTART_ON_FAILURE, "FALSE");
		defaults.put(LOGGING_LEVEL, "RUNS");
		defaults.put(STORE_OUTPUT, "TRUE");
		defaults.put(STOP_ON_WINDOW_CLOSE, "FALSE");
		defaults.put(INSTANCE_STICKINESS, "TRUE");
		defaults.put(JOB_WEIGHT, "1");
		defaults.put(ALLOW_RUNS_IN_RESTRICTED_MODE, "FALSE");
		defaults.put(RESTARTABLE, "FALSE");
		defaults.put(HAS_CONSTRAINTS, "FALSE");
		defaults.put(FAIL_ON_SCRIPT_ERROR, "FALSE");
		defaults.put(PARALLEL_INSTANCES, "FALSE");
	}

	@Override
	public void initNames() {
		// These are the properties that hold owner or object names. Each is registered under its
		// own key.
		for (String prop : new String[] { OWNER, JOB_NAME, PROGRAM_OWNER, PROGRAM_NAME, SCHEDULE_OWNER, SCHEDULE_NAME,
				EVENT_QUEUE_OWNER, EVENT_QUEUE_NAME, FILE_WATCHER_OWNER, FILE_WATCHER_NAME, DESTINATION_OWNER, DESTINATION,
				CREDENTIAL_OWNER, CREDENTIAL_NAME, CONNECT_CREDENTIAL_OWNER, CONNECT_CREDENTIAL_NAME, JOB_CLASS }) {
			names.put(prop, prop);
		}
	}

	@Override
	public String getName() {
		return getProperty(JOB_NAME);
	}

	/**
	 * A job needs a name and what it runs: an action with its type, or a program.
	 */
	@Override
	public boolean isMinimumDefined() {
		if (isNullOrEmpty(JOB_NAME)) {
			return false;
		}
		// && binds tighter than ||. A program name alone is enough; otherwise both action and type
		// are needed, so JOB_ACTION alone does not define a job.
		return !isNullOrEmpty(PROGRAM_NAME) || !isNullOrEmpty(JOB_ACTION) && !isNullOrEmpty(JOB_TYPE);
	}

	public String getProgramName() {
		return getProperty(PROGRAM_NAME);
	}

	public String getProgramNameFormatted() {
		return getFormattedName(PROGRAM_OWNER, PROGRAM_NAME);
	}

	public String getScheduleNameFormatted() {
		return getFormattedName(SCHEDULE_OWNER, SCHEDULE_NAME);
	}

	public String getFileWatcherNameFormatted() {
		return getFormattedName(FILE_WATCHER_OWNER, FILE_WATCHER_NAME);
	}

	public String getDestinationNameFormatted() {
		return getFormattedName(DESTINATION_OWNER, DESTINATION);
	}

	public String getCredentialNameFormatted() {
		return getFormattedName(CREDENTIAL_OWNER, CREDENTIAL_NAME);
	}

	public String getConnectCredentialNameFormatted() {
		return getFormattedName(CONNECT_CREDENTIAL_OWNER, CONNECT_CREDENTIAL_NAME);
	}

	/**
	 * @return the event queue as a queue spec, "owner.queue" followed by ", agent" when the job
	 *         has an agent; null without a queue
	 */
	public String getEventQueueSpecNameFormatted() {
		String queue = getFormattedName(EVENT_QUEUE_OWNER, EVENT_QUEUE_NAME);
		// The agent is appended only to an existing queue. An agent without a queue still gives
		// null.
		if (queue != null && !isNullOrEmpty(EVENT_QUEUE_AGENT)) {
			queue += ", " + getProperty(EVENT_QUEUE_AGENT);
		}
		return queue;
	}

	/**
	 * @return the flags of the events that RAISE_EVENTS lists (e.g. "JOB_STARTED,JOB_FAILED"
	 *         gives 1 + 4), 0 for none
	 */
	public static int getRaiseEventsNumber(String raiseEvents) {
		int number = 0;
		if (raiseEvents != null) {
			// Items are trimmed and upper-cased, so " job_failed" matches. Unknown names are
			// ignored. Event i gives 1 << i, e.g. JOB_FAILED (index 2) gives 4 and
			// JOB_CHAIN_STALLED (index 8) gives 256.
			for (String event : raiseEvents.split(",")) {
				String name = event.trim().toUpperCase(Locale.ROOT);
				for (int i = 0; i < EVENTS.length; i++) {
					if (EVENTS[i].equals(name)) {
						// OR rather than addition, so a repeated event does not change the result.
						number |= 1 << i;
					}
				}
			}
		}
		return number;
	}

	/**
	 * A missing or unparsable count gives 0.
	 */
	public int getNumberOfArguments() {
		String num = getProperty(NUMBER_OF_ARGUMENTS);
		if (num == null || num.isEmpty())
			return 0;
		try {
			// Surrounding spaces are trimmed first, so " 2 " counts as 2.
			return Integer.parseInt(num.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public List<SchedulerArgument> getArguments() {
		return arguments;
	}

	/**
	 * Sorts the live list in place, so getArguments sees the new order too.
	 */
	public List<SchedulerArgument> getSortedArguments() {
		// Uses the program's comparator, so job and program arguments are ordered the same way.
		// The sort is stable.
		Collections.sort(arguments, SchedulerProgram.POSITION_COMPARATOR);
		return arguments;
	}

	public SchedulerArgument getArgumentByPosition(int position) {
		// Linear scan that returns the first match, or null when no argument has that position.
		for (SchedulerArgument arg : arguments) {
			if (position == arg.getPosition())
				return arg;
		}
		return null;
	}

	/**
	 * Positions start at 1 and, when NUMBER_OF_ARGUMENTS is set, run up to it (a job of a program
	 * may leave it 0). The listed properties of the argument are copied into the job's argument
	 * at that position, made when there is none.
	 *
	 * @return whether the argument was taken
	 */
	public boolean addArgument(SchedulerArgument arg) {
		int num = getNumberOfArguments();
		int position = arg.getPosition();
		// Positions of 0 or below are always rejected. The upper bound applies only when the count
		// is positive, so with NUMBER_OF_ARGUMENTS 0, position 7 is accepted.
		if (position <= 0 || num > 0 && position > num)
			return false;
		SchedulerArgument target = getArgumentByPosition(position);
		if (target == null) {
			// A JobArgument is stored rather than the passed object, so later changes to the
			// caller's argument do not reach the job.
			target = new JobArgument();
			arguments.add(target);
		}
		// Properties flow from arg into target, not the other way.
		arg.copyProperties(target);
		return true;
	}

	@Override
	public List<CollectionDescriptor> getCollectionDescriptors() {
		// Without arguments there is no descriptor, so no "arguments" key is written. With
		// arguments, the base descriptors are replaced rather than extended.
		if (arguments.size() > 0) {
			List<CollectionDescriptor> list = new ArrayList<CollectionDescriptor>();
			CollectionDescriptor cd = new CollectionDescriptor();
			cd.name = SchedulerProgram.ARGUMENTS;
			// A method reference, so every read sorts the current list instead of taking a
			// snapshot here.
			cd.coll = this::getSortedArguments;
			list.add(cd);
			return list;
		}
		return super.getCollectionDescriptors();
	}

	@Override
	public SchedulerObject createObjectForCollection(String collName) {
		// Case-insensitive, so "ARGUMENTS" also matches. A null name goes to the base method
		// because equalsIgnoreCase(null) is false.
		if (SchedulerProgram.ARGUMENTS.equalsIgnoreCase(collName))
			return new JobArgument();
		return super.createObjectForCollection(collName);
	}

	@Override
	public void addObject(String collName, SchedulerObject obj) {
		// Arguments pass through addArgument's position checks, so one out of range is dropped
		// without notice.
		if (SchedulerProgram.ARGUMENTS.equalsIgnoreCase(collName) && obj instanceof SchedulerArgument) {
			addArgument((SchedulerArgument) obj);
			return;
		}
		super.addObject(collName, obj);
	}
}
