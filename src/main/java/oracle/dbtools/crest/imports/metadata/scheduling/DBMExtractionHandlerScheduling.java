/*
 * Reads the database version once at construction, then uses an inline PL/SQL query to test
 * whether the session can see a set of SYS dictionary views, caching the answer for the default
 * set. The scheduler handlers built by the get methods receive this object and call back into it
 * to choose DBA_ or ALL_ views. getSchedulerObject dispatches on an upper-cased type name to one
 * of three single-object lookups, each of which wraps the name in a one-element list, runs the
 * matching handler's generate and returns the object only when exactly one comes back.
 */
package oracle.dbtools.crest.imports.metadata.scheduling;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.scheduling.SchedulerJob;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;
import oracle.dbtools.crest.model.scheduling.SchedulerProgram;
import oracle.dbtools.crest.model.scheduling.SchedulerSchedule;
import oracle.dbtools.common.util.Closeables;

public class DBMExtractionHandlerScheduling {
    /**
     * These defaults stand when the version query fails, and dbVersion 11.0 keeps hasDbaAccess
     * below its 12.2 threshold.
     */
    int release = 0;
    int version = 11;
    double dbVersion = 11.0;

    /**
     * Holds the cached result of the no-list hasDbaAccess. It is null until the first call, then
     * fixed for this instance whatever connection is passed later.
     */
    private Boolean dba = null;
    public DBMExtractionHandlerScheduling(Connection conn) {
        init(conn);
    }
    
	/**
	 * The query declares PL/SQL functions inside a WITH clause, which the database accepts only
	 * from 12c on, so on older servers it fails and the defaults stay.
	 */
	protected void init(Connection conn) {
		String sql = "with\n"
		                + "function ver return number is\n"
		                + "begin\n"
		                + " return dbms_db_version.version;\n"
		                + "end;\n"
		                + "function rel return number is\n"
		                + "begin \n"
		                + " return dbms_db_version.release;\n"
		                + "end;\n"
		                + "select ver version , rel release from dual";
		
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {		
			statement = conn.prepareStatement(sql);
			rs = statement.executeQuery();
			if(rs != null && rs.next()) {
				version = rs.getInt(1);
				release = rs.getInt(2);
				// Version 12 and release 2 give 12 + 2/10 = 12.2.
				dbVersion = version + ((double)release)/10.;
				rs.close();
			}
		} catch (Throwable e) {
			// the default version values are kept when the query fails
		} finally {
			Closeables.close(rs, statement);
		}	
	}
    /**
     * Returns true only on 12.2 or later with a non-empty list, when every name passes
     * SYS.DBMS_ASSERT.SQL_OBJECT_NAME. That check raises for a name the session cannot see as an
     * existing object, and the function's handler turns the error into 'false'; Java-side errors
     * are printed and also give false.
     */
    public boolean hasDbaAccess(Connection conn, List<String> names) {
    	// The empty-list check also keeps sql from still being null when sql2 is appended.
    	if(getDBVersion() < 12.2 || names.size() < 1) {
    		return false;
    	}
		String sql1 = 
			"WITH\n"                                                                                   
			+"    FUNCTION HAS_DBA_ACCESS RETURN VARCHAR2 AS\n"                                                
			+"        NAME VARCHAR2(200);\n"                                                                 
			+"        TYPE TNAMES IS\n"                                                                      
			+"            VARRAY(40) OF VARCHAR2(128);\n"                                                    
			+"        NAMES TNAMES := TNAMES(";
		String sql2 = 
			");\n"                                                                                    
			+"    BEGIN\n"                                                                                   
			+"        FOR I IN 1..NAMES.COUNT LOOP\n"                                                        
			+"            NAME := SYS.DBMS_ASSERT.SQL_OBJECT_NAME(NAMES(I));\n"                                   
			+"        END LOOP;\n"                                                                           
			+"        RETURN 'true';\n"                                                                      
			+"    EXCEPTION\n"                                                                               
			+"        WHEN OTHERS THEN\n"                                                                    
			+"            RETURN 'false';\n"                                                                  
			+"    END;\n"                                                                                    
			+"SELECT HAS_DBA_ACCESS FROM DUAL";
		String sql = null;
    	// For names A and B the constructor becomes TNAMES('A','B'), which the VARRAY type
    	// declared above caps at 40 entries.
    	for(String name: names) {
    		// quotes are doubled so a name stays a single SQL literal
    		String quoted = name == null ? null : name.replace("'", "''");
    		if(sql == null) {
    			sql = sql1 + "'"+quoted+"'";
    		} else {
    			sql += ",'"+quoted+"'";
    		}
    	}
    	sql += sql2;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {		
			statement = conn.prepareStatement(sql);
			rs = statement.executeQuery();
			if(rs != null && rs.next()) {
				String dba = rs.getString(1);
				rs.close();
				// The function returns lowercase 'true', so the comparison ignores case.
				return "TRUE".equalsIgnoreCase(dba);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		} finally {
			Closeables.close(rs, statement);
		}	
		return false;
    }
    /**
     * Checks the views for source and for scheduler jobs and programs, storing the outcome so that
     * only the first call per instance queries the database.
     */
    public boolean hasDbaAccess(Connection conn) {
    	if(dba == null) {
    		List<String> list = new ArrayList<String>();
    		list.add("SYS.DBA_SOURCE");
    		list.add("SYS.DBA_SCHEDULER_JOBS");
    		list.add("SYS.DBA_SCHEDULER_PROGRAMS");
    		dba = hasDbaAccess(conn, list) ? Boolean.TRUE : Boolean.FALSE;
    	}
    	return dba;
    }
	public static void main(String[] args) {
	}
	
	public int getRelease() {
		return release;
	}
	
	public int getVersion() {
		return version;
	}
	
	public double getDBVersion() {
		return dbVersion;
	}
	
	/**
	 * An exception from generate is printed and treated as no result, and a missing job or more
	 * than one result also gives null.
	 */
	public SchedulerJob getSchedulerJob(Connection conn, String owner, String name ) {
		MOHSchedulerJob moh = new MOHSchedulerJob(this);
		DBObject dbo = new DBObject(true, name, MOHSchedulerJob.OBJECT_TYPE, owner);
		List<DBObject> list = new ArrayList<>();
		list.add(dbo);
		List<SchedulerObject> res = null;
		try {
			res = moh.generate(conn, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(res != null && res.size() == 1) {
			return (SchedulerJob)res.get(0);
		}
		return null;
	}



	public SchedulerProgram getSchedulerProgram(Connection conn, String owner, String name ) {
		MOHSchedulerProgram moh = new MOHSchedulerProgram(this);
		DBObject dbo = new DBObject(true, name, MOHSchedulerProgram.OBJECT_TYPE, owner);
		List<DBObject> list = new ArrayList<>();
		list.add(dbo);
		List<SchedulerObject> res = null;
		try {
			res = moh.generate(conn, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(res != null && res.size() == 1) {
			return (SchedulerProgram)res.get(0);
		}
		return null;
	}
	public SchedulerSchedule getSchedulerSchedule(Connection conn, String owner, String name ) {
		MOHSchedulerSchedule moh = new MOHSchedulerSchedule(this);
		DBObject dbo = new DBObject(true, name, "SCHEDULER_SCHEDULE", owner);
		List<DBObject> list = new ArrayList<>();
		list.add(dbo);
		List<SchedulerObject> res = null;
		try {
			res = moh.generate(conn, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(res != null && res.size() == 1) {
			return (SchedulerSchedule)res.get(0);
		}
		return null;
	}
	
	/**
	 * A null or unknown type returns null without touching the connection, and "scheduler_job"
	 * matches because the type is upper-cased first.
	 */
	public SchedulerObject getSchedulerObject(Connection conn, String type, String owner, String name ) {
		if(type != null) {
			switch(type.toUpperCase()) {
			case MOHSchedulerJob.OBJECT_TYPE: {
				return getSchedulerJob(conn, owner, name);
			}
			case MOHSchedulerProgram.OBJECT_TYPE: {
				return getSchedulerProgram(conn, owner, name);
			}
			case "SCHEDULER_SCHEDULE": {
				return getSchedulerSchedule(conn, owner, name);
			}
			}
		}
		return null;
	}


}
