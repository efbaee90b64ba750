/*
 * Names shared by the scheduler DDL builders: lower-case DBMS_SCHEDULER parameter names, the ARR
 * separator that joins each name to its value, upper-case data type prefixes, and schedule type
 * names. The builder classes implement this interface so they can use these names without
 * qualification.
 */
package oracle.dbtools.crest.exports.ddl.scheduling;

public interface DDLConstantsSched {
    
    public static final String JOB_NAME = "job_name"; 
    public static final String PROGRAM_NAME = "program_name";
    /**
     * Named-notation arrow, so a parameter is written as job_name => 'X'.
     */
    public static final String ARR = " => ";
    public static final String JOB_TYPE = "job_type"; 
    public static final String JOB_ACTION = "job_action"; 
    public static final String QUEUE_SPEC = "queue_spec"; 
    public static final String EVENT_SPEC = "event_spec"; 
    public static final String SCHEDULE_NAME = "schedule_name"; 
    public static final String CREDENTIAL_NAME = "credential_name"; 
    public static final String CONNECT_CREDENTIAL_NAME = "connect_credential_name"; 
    public static final String DESTINATION_NAME = "destination_name"; 
    public static final String EVENT_CONDITION = "event_condition"; 
    public static final String FILE_WATCHER = "FILE_WATCHER"; 
    
    //data type names
    public static final String VARCHAR = "VARCHAR"; 
    /**
     * Data type names are matched with startsWith against an upper-cased type, so VARCHAR also
     * matches VARCHAR2.
     */
    public static final String BOOLEAN = "BOOLEAN"; 
    public static final String NUMBER = "NUMBER"; 
    public static final String TIMESTAMP = "TIMESTAMP"; 
    
    public static final String ENABLED = "enabled"; 
    public static final String PROGRAM_TYPE = "program_type";
    public static final String PROGRAM_ACTION = "program_action"; 
    
    public static final String REPEAT_INTERVAL = "repeat_interval";
    
    public static final String ST_CALENDAR = "CALENDAR"; 
    /**
     * Holds the same text as FILE_WATCHER above.
     */
    public static final String ST_FILE_WATCHER = "FILE_WATCHER";
    public static final String ST_EVENT = "EVENT";
}
