/*
 * Property-name keys for scheduler objects, grouped by jobs, programs, arguments, metadata
 * attributes and chain steps. As interface fields each is implicitly public, static and final, and
 * SchedulerArgument uses them unqualified as keys for propsList, dataTypes and getProperty. All
 * values but two equal their constant names; those two are lower case.
 */
package oracle.dbtools.crest.model.scheduling;

public interface SchedulerConstants {
	
	/**
	 * OWNER comes before the group banners and belongs to none of them.
	 */
	String OWNER = "OWNER";
	
	////////////////////////////////////////////
	//                                        //
	//                 job                    //
	//                                        //
	////////////////////////////////////////////
	
	String JOB_NAME = "JOB_NAME";
	/**
	 * JOB_NAME and JOB_SUBNAME join the six metadata names in SchedulerArgument's
	 * metadataAttributes list.
	 */
	String JOB_SUBNAME = "JOB_SUBNAME";
	String JOB_STYLE = "JOB_STYLE";
	String JOB_CREATOR = "JOB_CREATOR";
	String CLIENT_ID = "CLIENT_ID";
	String GLOBAL_UID = "GLOBAL_UID";
	
	String PROGRAM_OWNER = "PROGRAM_OWNER";
	String PROGRAM_NAME = "PROGRAM_NAME";

	String JOB_TYPE = "JOB_TYPE";
	String JOB_ACTION = "JOB_ACTION";
	String NUMBER_OF_ARGUMENTS = "NUMBER_OF_ARGUMENTS";
	String SCHEDULE_OWNER = "SCHEDULE_OWNER"; 
	String SCHEDULE_NAME = "SCHEDULE_NAME";
	String SCHEDULE_TYPE = "SCHEDULE_TYPE";
	String START_DATE = "START_DATE"; 
	String REPEAT_INTERVAL = "REPEAT_INTERVAL";
	
	String EVENT_QUEUE_OWNER = "EVENT_QUEUE_OWNER";
	String EVENT_QUEUE_NAME = "EVENT_QUEUE_NAME";
	String EVENT_QUEUE_AGENT = "EVENT_QUEUE_AGENT";
	String EVENT_CONDITION = "EVENT_CONDITION";
	/**
	 * Lower case, so it never equals "EVENT_QUEUE_SPEC" in a case-sensitive lookup such as a map
	 * key.
	 */
	String EVENT_QUEUE_SPEC = "event_queue_spec";
	String EVENT_RULE = "EVENT_RULE";
	
	String FILE_WATCHER_OWNER = "FILE_WATCHER_OWNER";
	String FILE_WATCHER_NAME = "FILE_WATCHER_NAME";
	
	String END_DATE = "END_DATE";
	String JOB_CLASS = "JOB_CLASS"; 
	String ENABLED = "ENABLED";
	String AUTO_DROP = "AUTO_DROP";
	
	String RESTART_ON_RECOVERY = "RESTART_ON_RECOVERY";
	String RESTART_ON_FAILURE = "RESTART_ON_FAILURE";
	String STATE = "STATE";
	String JOB_PRIORITY = "JOB_PRIORITY";
	String RUN_COUNT = "RUN_COUNT";
	String UPTIME_RUN_COUNT = "UPTIME_RUN_COUNT";
	String MAX_RUNS = "MAX_RUNS";
	String FAILURE_COUNT = "FAILURE_COUNT";
	String UPTIME_FAILURE_COUNT = "UPTIME_FAILURE_COUNT";
	String MAX_FAILURES = "MAX_FAILURES";
	String RETRY_COUNT = "RETRY_COUNT";
	String LAST_START_DATE = "LAST_START_DATE";
	String LAST_RUN_DURATION = "LAST_RUN_DURATION";  
	String NEXT_RUN_DATE = "NEXT_RUN_DATE";
	String SCHEDULE_LIMIT = "SCHEDULE_LIMIT";
	String MAX_RUN_DURATION = "MAX_RUN_DURATION"; 
	String LOGGING_LEVEL = "LOGGING_LEVEL";
	String STORE_OUTPUT = "STORE_OUTPUT";
	String STOP_ON_WINDOW_CLOSE = "STOP_ON_WINDOW_CLOSE";
	String INSTANCE_STICKINESS = "INSTANCE_STICKINESS"; 
	String RAISE_EVENTS = "RAISE_EVENTS";
	String SYSTEM = "SYSTEM";
	
	String JOB_WEIGHT = "JOB_WEIGHT";
	/**
	 * NLS_ENV values can be long space-separated NAME='value' lists, as in the sample printed by
	 * JSONToSchedulerObject.main.
	 */
	String NLS_ENV = "NLS_ENV";
	String SOURCE = "SOURCE";
	String NUMBER_OF_DESTINATIONS = "NUMBER_OF_DESTINATIONS";
	String DESTINATION_OWNER = "DESTINATION_OWNER";
	String DESTINATION = "DESTINATION";
	String CREDENTIAL_OWNER = "CREDENTIAL_OWNER";
	String CREDENTIAL_NAME = "CREDENTIAL_NAME";
	String INSTANCE_ID = "INSTANCE_ID";
	String DEFERRED_DROP = "DEFERRED_DROP";
	String ALLOW_RUNS_IN_RESTRICTED_MODE = "ALLOW_RUNS_IN_RESTRICTED_MODE";
	String COMMENTS = "COMMENTS";
	String FLAGS = "FLAGS";
	String RESTARTABLE = "RESTARTABLE";
	String HAS_CONSTRAINTS = "HAS_CONSTRAINTS";
	String CONNECT_CREDENTIAL_OWNER = "CONNECT_CREDENTIAL_OWNER";
	String CONNECT_CREDENTIAL_NAME = "CONNECT_CREDENTIAL_NAME";
	String FAIL_ON_SCRIPT_ERROR = "FAIL_ON_SCRIPT_ERROR";
	String PARALLEL_INSTANCES = "PARALLEL_INSTANCES";
	
	////////////////////////////////////////////
	//                                        //
	//                 program                //
	//                                        //
	////////////////////////////////////////////
	
	String PROGRAM_TYPE = "PROGRAM_TYPE";
	String PROGRAM_ACTION = "PROGRAM_ACTION";
	String DETACHED = "DETACHED";
	String PRIORITY = "PRIORITY";
	String WEIGHT = "WEIGHT";
	
	////////////////////////////////////////////
	//                                        //
	//                 argument               //
	//                                        //
	////////////////////////////////////////////
	
	String ARGUMENT_NAME = "ARGUMENT_NAME";
	/**
	 * Typed NUMBER in SchedulerArgument but read back as a String; isMinimumDefined and
	 * getPosition parse it with Integer.parseInt.
	 */
	String ARGUMENT_POSITION = "ARGUMENT_POSITION";
	String ARGUMENT_TYPE  = "ARGUMENT_TYPE";
	/**
	 * JobArgument removes METADATA_ATTRIBUTE and DEFAULT_VALUE from its property and type lists
	 * and adds VALUE instead.
	 */
	String METADATA_ATTRIBUTE = "METADATA_ATTRIBUTE";
	String DEFAULT_VALUE = "DEFAULT_VALUE";
	/**
	 * The ANYDATA names pair with DEFAULT_VALUE and VALUE: SchedulerArgument types
	 * DEFAULT_ANYDATA_VALUE as ANYDATA, and JobArgument swaps it for ANYDATA_VALUE.
	 */
	String DEFAULT_ANYDATA_VALUE = "DEFAULT_ANYDATA_VALUE";
	String OUT_ARGUMENT = "OUT_ARGUMENT";
	String VALUE = "VALUE";
	String ANYDATA_VALUE = "ANYDATA_VALUE";
	
	/**
	 * Lower case, so it is a different key from any upper-case name such as VALUE.
	 */
	String ARGUMENT_VALUE = "argument_value";
	
	////////////////////////////////////////////
	//                                        //
	//                 metadata               //
	//                                        //
	////////////////////////////////////////////

	String JOB_OWNER = "JOB_OWNER";
	/**
	 * These six names, after upper-casing, are the values isMetadataArgument accepts as metadata
	 * attributes, so changing any value here changes that test.
	 */
	String JOB_START = "JOB_START";
	String WINDOW_START = "WINDOW_START";
	String WINDOW_END = "WINDOW_END";
	String EVENT_MESSAGE = "EVENT_MESSAGE";
	String JOB_SCHEDULED_START = "JOB_SCHEDULED_START";
	
	////////////////////////////////////////////
	//                                        //
	//                 chain steps            //
	//                                        //
	////////////////////////////////////////////
	
	String CHAIN_NAME = "CHAIN_NAME";
	/**
	 * Chain-step property names; neither argument class uses any of them.
	 */
	String STEP_NAME = "STEP_NAME";
	String EVENT_SCHEDULE_OWNER = "EVENT_SCHEDULE_OWNER";
	String EVENT_SCHEDULE_NAME = "EVENT_SCHEDULE_NAME";
	String SKIP = "SKIP";
	String PAUSE = "PAUSE";
	String PAUSE_BEFORE = "PAUSE_BEFORE";
	String STEP_TYPE = "STEP_TYPE";
	String TIMEOUT = "TIMEOUT";
	
}
