/*
 * Produces DDL text or JSON for Oracle Scheduler jobs, programs and schedules from a type string
 * and either a JSON document, a schema and name, or both. New-object DDL builds a model object
 * from the JSON. Existing-object DDL and the JSON details load the object through
 * DBMExtractionHandlerScheduling. Compare DDL pairs the object built from JSON, as source, with
 * the one loaded from the database, as target. Each DDL path wraps its single object in a
 * one-element list for the DDL maker and returns the maker's content.
 */
package oracle.dbtools.crest.imports.metadata.scheduling;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.json.JsonObject;

import oracle.dbtools.crest.exports.ddl.scheduling.SchedulerDDLMaker;
import oracle.dbtools.crest.exports.ddl.scheduling.compare.SchedulerCDDLMaker;
import oracle.dbtools.crest.model.scheduling.JSONToSchedulerObject;
import oracle.dbtools.crest.model.scheduling.SchedulerJob;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;
import oracle.dbtools.crest.model.scheduling.SchedulerProgram;
import oracle.dbtools.crest.model.scheduling.SchedulerSchedule;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerJobCompare;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerObjectCompare;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerProgramCompare;

public class SDW_SchedUtil {

    public static boolean isSupportedType(String type) {
        // Because && binds tighter than ||, the null test guards only the first comparison. A null
        // type still returns false, since equalsIgnoreCase(null) is false. Matching ignores case,
        // so "SCHEDULER_JOB" passes here, while createObject matches exactly and returns null for
        // it.
        if (type != null && "scheduler_job".equalsIgnoreCase(type) ||
            "scheduler_program".equalsIgnoreCase(type) ||
            "scheduler_schedule".equalsIgnoreCase(type)) {
            return true;
        }
        return false;
    }
    
    public static String getNewObjectDDL(Connection conn, String objectType, JsonObject jdoc) {
        // The type must be one of the three lower-case names. Any other value gives a null object,
        // and a null type throws NullPointerException inside createObject.
        SchedulerObject obj = createObject(objectType);
        JSONToSchedulerObject tr = new JSONToSchedulerObject();
        tr.processProperties(obj, jdoc);
        List<SchedulerObject> objects = new ArrayList<SchedulerObject>();
        objects.add(obj);
        SchedulerDDLMaker ddlm = new SchedulerDDLMaker();
        ddlm.generateDDLContent(objects);
        return ddlm.getContent();
    }

    
    /**
     * Matching is exact and case-sensitive. An unknown type falls through and returns null.
     */
    static SchedulerObject createObject(String type) {
        SchedulerObject obj = null;

        if (type.equals("scheduler_job")) {
            return new SchedulerJob();
        } else if (type.equals("scheduler_program")) {
            return new SchedulerProgram();
        } else if (type.equals("scheduler_schedule")) {
            return new SchedulerSchedule();
        }
        return obj;
    }
    static SchedulerObjectCompare createObjectCompare(String type, SchedulerObject source, SchedulerObject target) {
        SchedulerObjectCompare obj = null;

        if (type.equals("scheduler_job")) {
            return new SchedulerJobCompare(source, target);
        } else if (type.equals("scheduler_program")) {
            return new SchedulerProgramCompare(source, target);
        } else if (type.equals("scheduler_schedule")) {
            // Schedules use the general SchedulerObjectCompare, while jobs and programs get their
            // own compare classes.
            return new SchedulerObjectCompare(source, target);
        }
        return obj;
    }

    public static String getExistingObjectDDL(Connection conn, String type, String schema, String name,
                                              Logger log) {

        DBMExtractionHandlerScheduling handler = new DBMExtractionHandlerScheduling(conn);
        SchedulerObject job = handler.getSchedulerObject(conn, type, schema, name);
        List<SchedulerObject> objects = new ArrayList<SchedulerObject>();
        objects.add(job);
        SchedulerDDLMaker ddlc = new SchedulerDDLMaker();
        ddlc.generateDDLContent(objects);
        return ddlc.getContent();
    }

    public static String getCompareObjectDDL(Connection conn, String objectType, JsonObject jdoc, String schemaName,
                                             String objectName) {
        SchedulerObject source = createObject(objectType);
        JSONToSchedulerObject tr = new JSONToSchedulerObject();
        tr.processProperties(source, jdoc);

        // load the target from the database
        DBMExtractionHandlerScheduling handler = new DBMExtractionHandlerScheduling(conn);
        // The target is looked up with the same type string used to build the source. The compare
        // object receives the JSON source first and the database target second.
        SchedulerObject job = handler.getSchedulerObject(conn, objectType, schemaName, objectName);
        SchedulerObjectCompare comp = createObjectCompare(objectType, source, job);
        List<SchedulerObjectCompare> objects = new ArrayList<SchedulerObjectCompare>();
        objects.add(comp);

        SchedulerCDDLMaker ddlc = new SchedulerCDDLMaker();
        ddlc.generateDDLContent(objects);
        return ddlc.getContent();
    }

    /**
     * Writes the details of a scheduler object as JSON.
     * @param conn connection
     * @param wr the print writer
     * @param type internal object type
     * @param schema schema to loook up object
     * @param name name of object
     * @param log optional
     * @return boolean if added 
     */
    public static boolean addObjectDetails(Connection conn, PrintWriter wr, String type, String schema, String name,
                                           Logger log) {
        // Arguments are checked before any database work. A null or empty schema, name or type
        // returns false and writes nothing.
        if ((schema == null || schema.isEmpty()) || (name == null || name.isEmpty()) ||
            (type == null || type.isEmpty())) {
            return false;
        }
        DBMExtractionHandlerScheduling handler = new DBMExtractionHandlerScheduling(conn);
        SchedulerObject job = handler.getSchedulerObject(conn, type, schema, name);
        if (job != null) {
            // The JSON is printed without a flush, so the caller has to flush or close the writer
            // to send it.
            wr.print(job.toJSONString(true));
        } else {
            return false;
        }
        return true;
    }

    public static void main(String[] args) {

    }
}
