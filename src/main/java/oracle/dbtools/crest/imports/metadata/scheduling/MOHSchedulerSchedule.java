/*
 * Reads Oracle Scheduler schedules from the data dictionary and turns each one into a validated
 * SchedulerSchedule model object. generate walks the selected objects and keeps only those whose
 * type matches SCHEDULER_SCHEDULE, ignoring case. For each one it binds the schema and name to a
 * single reused query and copies every model property from the column of the same label. getSQL
 * supplies that query, reading the DBA_ view or the ALL_ view.
 */
package oracle.dbtools.crest.imports.metadata.scheduling;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;
import oracle.dbtools.crest.model.scheduling.SchedulerSchedule;
import oracle.dbtools.common.util.Closeables;

/**
 * This class implements Model Object Handler for Scheduler Schedules
 */
public class MOHSchedulerSchedule extends MOHSchedHandler {
    public static final String OBJECT_TYPE = "SCHEDULER_SCHEDULE";
    public static final String DBA_TABLE = "SYS.DBA_SCHEDULER_SCHEDULES";
    public static final String ALL_TABLE = "SYS.ALL_SCHEDULER_SCHEDULES";

    public MOHSchedulerSchedule(DBMExtractionHandlerScheduling dbmeHandler) {
        super(dbmeHandler);
    }

    @Override
    public List<SchedulerObject> generate(Connection conn, List<DBObject> selectedObjects) throws Exception {
        // isDBA picks the view that getSQL reads: DBA_SCHEDULER_SCHEDULES when true, otherwise
        // ALL_SCHEDULER_SCHEDULES.
        boolean dba = isDBA(conn);

        String sql = getSQL(dba);
        List<SchedulerObject> res = new ArrayList<SchedulerObject>();

        // PreparedStatement
        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            for (DBObject dbo: selectedObjects) {

                if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())){

                    // The statement is prepared once and reused for every matching object. If no
                    // object has the schedule type, nothing is prepared and an empty list is
                    // returned.
                    if (statement == null) {
                        statement = conn.prepareStatement(sql);
                    }

                    statement.setString(1, dbo.getSchema());
                    statement.setString(2, dbo.getName());

                    rs = statement.executeQuery();
                    // Only the first row is read, since owner plus schedule name select one
                    // schedule. No row means nothing is added for that object.
                    if (rs != null && rs.next()) {
                        SchedulerSchedule sched = new SchedulerSchedule();
                        List<String> props = sched.getPropsList();

                        for (String prop: props) {
                            String value = null;

                            try {
                                // The property name is used as a column label, so each name in
                                // getPropsList must match a column or alias in getSQL. A name that
                                // is not selected throws here, is printed, and is then stored as
                                // null.
                                value = rs.getString(prop);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("propname - "+prop);
                            }

                            sched.setProperty(prop, value);
                        }
                        rs.close();
                        sched.validate();
                        res.add(sched);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        } finally {
            Closeables.close(rs, statement);            
        }

        return res;
    }

    /**
     * Dates are rendered as ISO-style text with a time zone region, so they come back as
     * strings rather than timestamps.
     */
    String getSQL(boolean dba) {
        // The to_char aliases keep the labels START_DATE and END_DATE so that reading by property
        // name still finds them. The first placeholder is the owner and the second is the schedule
        // name, matching the setString order.
        String sql = "select \r\n" +
        "    OWNER,\r\n" + 
        "    SCHEDULE_NAME,\r\n" + 
        "    SCHEDULE_TYPE,\r\n" + 
        "    to_char( START_DATE ,'YYYY-MM-DD\"T\"HH24:MI:SS TZR') as START_DATE,\r\n" + 
        "    REPEAT_INTERVAL,\r\n" + 
        "    EVENT_QUEUE_OWNER,\r\n" + 
        "    EVENT_QUEUE_NAME,\r\n" + 
        "    EVENT_QUEUE_AGENT,\r\n" + 
        "    EVENT_CONDITION,\r\n" + 
        "    FILE_WATCHER_OWNER,\r\n" + 
        "    FILE_WATCHER_NAME,\r\n" + 
        "    to_char( END_DATE ,'YYYY-MM-DD\"T\"HH24:MI:SS TZR') as END_DATE,\r\n" + 
        "    COMMENTS from "+(dba? DBA_TABLE : ALL_TABLE)+" \nwhere owner = ? and SCHEDULE_NAME = ?";
        
        return sql;
    }
}
