/*
 * Fetches Oracle object metadata over JDBC and turns SXML descriptions into DDL, using SQL text
 * looked up by key from QueryUtils.getXMLQueries(). getObjectFromDb reads either SXML or DDL for
 * one named object, depending on whether isSxmlType recognises its type. getDdlFromSxml converts
 * SXML to DDL: it delegates to getDdlFromSxml11 when the version check matches, and falls back to
 * getDdlFromSxmlOld when the conversion query yields nothing. getAlterDdl runs a comparison query
 * over two SXML documents of one type. Each method owns its statement and result set and closes
 * them in finally, ignoring close errors.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import liquibase.exception.DatabaseException;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.liquibase.core.LiquibaseActions;
import oracle.dbtools.raptor.liquibase.exception.ProcessFailedException;
import oracle.dbtools.raptor.liquibase.generator.SchemaGeneratorUtils;
import oracle.jdbc.OraclePreparedStatement;

public class DbmsMetaUtils {
	
    /**
     * Type names whose metadata getObjectFromDb reads as SXML rather than DDL; isSxmlType matches
     * these constant names exactly, so callers upper-case their text first.
     */
    enum SXML_OBJECT_TYPES {AQ_QUEUE, AQ_QUEUE_TABLE, AQ_TRANSFORM, ASSOCIATION, AUDIT, AUDIT_OBJ, CLUSTER, CONTEXT, DEFAULT_ROLE, FGA_POLICY, INDEX, LIBRARY, MATERIALIZED_VIEW,
    	MATERIALIZED_VIEW_LOG, OPERATOR, PROFILE, PROXY, REFRESH_GROUP, RESOURCE_COST, RLS_CONTEXT, RLS_GROUP, RLS_POLICY, RMGR_CONSUMER_GROUP,
    	RMGR_INITIAL_CONSUMER_GROUP, RMGR_PLAN, RMGR_PLAN_DIRECTIVE, ROLE, ROLLBACK_SEGMENT, SEQUENCE, TABLE, TABLESPACE, TRUSTED_DB_LINK, TYPE, USER,
    	VIEW, XMLSCHEMA, XS_USER, XS_ROLE, XS_ROLESET, XS_ROLE_GRANT, XS_SECURITY_CLASS, XS_DATA_SECURITY, XS_ACL, XS_ACL_PARAM, XS_NAMESPACE};
    
    //Fallback conversion used when the conversion function returns nothing
    private static String getDdlFromSxmlOld(Connection conn, String sxml, String type) throws ProcessFailedException {
    	// Binds the SXML as a CLOB and the type name to the procedure-based conversion query; when
    	// several rows come back, the last row's CLOB is the one returned as text.
    	String query = QueryUtils.getXMLQueries().getQuery("sxmlToDdlConvertProcedure", conn).getSql();
        java.sql.Clob v_return = null;
        OraclePreparedStatement pstatement = null;
        ResultSet rs = null;
        
        try {
            pstatement = (OraclePreparedStatement)conn.prepareStatement(query);
            pstatement.setStringForClob(1, sxml);
            pstatement.setString(2, type);
            
            // A failing query is logged and reported as null instead of as an exception.
            try {
				rs = pstatement.executeQuery();
			} catch (SQLException e) {
				LiquibaseActions.log(e, DbmsMetaUtils.class);
				return null;
			}
            while (rs != null && rs.next()) {
                v_return = rs.getClob(1);
            }
            return v_return.getSubString(1, (int) v_return.length());
        }catch (Exception e) {
            LiquibaseActions.log(e, DbmsMetaUtils.class);
            // A ProcessFailedException passes through unchanged; any other error is wrapped and
            // labelled with a method name read from the current thread's stack trace.
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException)e;
            }
            throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
            
        }finally{
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {}
            }
            if (pstatement != null) {
                try {
                    pstatement.close();
                } catch (SQLException e) {}
            }
        }
	}
    
    /**
     * Binds the source and destination SXML as CLOBs and the object type to the alterDdl query,
     * and returns the last row's CLOB as text.
     */
    public static String getAlterDdl(Connection conn, String source, String dest, String type) throws ProcessFailedException {
    	
        String query = QueryUtils.getXMLQueries().getQuery("alterDdl", conn).getSql();
        java.sql.Clob v_return = null;
        OraclePreparedStatement pstatement = null;
        ResultSet rs = null;
        
        try {
            pstatement = (OraclePreparedStatement)conn.prepareStatement(query);
            pstatement.setStringForClob(1, source);
            pstatement.setStringForClob(2, dest);
            pstatement.setString(3, type);
            
            try {
				rs = pstatement.executeQuery();
			} catch (SQLException e) {
				// Unlike getDdlFromSxmlOld, a failing query here returns null without logging.
				return null;
			}
            while (rs != null && rs.next()) {
                v_return = rs.getClob(1);
            }
            return v_return.getSubString(1, (int) v_return.length());
        }catch (Exception e) {
            LiquibaseActions.log(e, DbmsMetaUtils.class);
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException)e;
            }
            throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
            
        }finally{
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {}
            }
            if (pstatement != null) {
                try {
                    pstatement.close();
                } catch (SQLException e) {}
            }
        }
	    
	}
    
    public static String getDdlFromSxml(Connection conn, String sxml, String type) throws ProcessFailedException {
    	
    	// When VersionTracker.checkVersion reports a match for this connection against the bounds
    	// 12.99.99 and 0.0.0, the conversion goes through the SQLCL_LB_CAPTURE package function in
    	// getDdlFromSxml11 instead.
    	if (VersionTracker.checkVersion(DefaultConnectionIdentifier.createIdentifier(conn), new Version("12.99.99"), new Version("0.0.0"))) {
    		return getDdlFromSxml11(conn, sxml, type);
    	}
    	
        String query = QueryUtils.getXMLQueries().getQuery("sxmlToDdlConvertFunction", conn).getSql();
        java.sql.Clob holder = null;
        OraclePreparedStatement pstatement = null;
        ResultSet rs = null;
        
        try {
            pstatement = (OraclePreparedStatement)conn.prepareStatement(query);
            // Only this path trims the SXML; the fallback below receives the untrimmed text.
            pstatement.setStringForClob(1, sxml.trim());
            pstatement.setString(2, type);
            
            try {
				rs = pstatement.executeQuery();
			} catch (SQLException e) {
				return null; 
			}
            while (rs != null && rs.next()) {
                holder = rs.getClob(1);
            }

            // A missing or zero-length CLOB sends the same SXML through the procedure-based query
            // as a second attempt.
            if (holder == null || holder.length() == 0) {
            	return getDdlFromSxmlOld(conn, sxml, type);
            } else {
            	return holder.getSubString(1, (int) holder.length());
            }

        }catch (Exception e) {
            LiquibaseActions.log(e, DbmsMetaUtils.class);
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException)e;
            }
            throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
            
        }finally{
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {}
            }
            if (pstatement != null) {
                try {
                    pstatement.close();
                } catch (SQLException e) {}
            }
        }
	
	}

	public static String getDdlFromSxml11(Connection conn, String sourceSxml, String oType) throws ProcessFailedException {
		boolean drop = false;
	    StringBuilder sb = new StringBuilder();
	    CallableStatement stmt = null;
	    
	    try {
	    	// If the capture package is absent, it is created for this call, and drop records that
	    	// it must be removed again once the conversion has run.
	    	if (!SchemaGeneratorUtils.doesCapturePackageExist(conn)) {
	    		SchemaGeneratorUtils.createCaptureObjects(conn);
	    		drop = true;
	    	}
	    	
	    	String sxmltoDdlQuery = "{? = call SQLCL_LB_CAPTURE.sxmlToDDL11(?, ?)}";
	    	// The SXML is copied into a CLOB created on this connection and bound as the
	    	// function's second argument; the DDL comes back in out parameter 1.
	    	java.sql.Clob myClob = conn.createClob();
            myClob.setString(1, sourceSxml);
    	    stmt = conn.prepareCall(sxmltoDdlQuery);
    	    stmt.registerOutParameter(1, JDBCType.CLOB);
    	    stmt.setClob(2, myClob);
    	    stmt.setString(3, oType);

    	    stmt.execute();
    	    
    	    java.sql.Clob clob = stmt.getClob(1);
    	    // A null result yields an empty string rather than null.
    	    if (clob != null) {
    	    	sb.append(clob.getSubString(1, (int)clob.length()));
    	    }
	    	
    	    if(drop) {
    	    	SchemaGeneratorUtils.dropCaptureObjects(conn);
    	    }
    	    
    	    return sb.toString();
	    }catch(Exception e) {
	    	LiquibaseActions.log(e, DbmsMetaUtils.class);
	        if (e instanceof ProcessFailedException) {
	            throw (ProcessFailedException)e;
	        }
	        throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
	    }finally{
	        try {
	            if (stmt != null) {
	                stmt.close();
	            }
	        } catch (SQLException e) {}
	    }
	}
	
	/**
	 * Chooses a query by object type, binds the type to parameter 1 and the name to parameter 2,
	 * and keeps the first column of the last row. Public synonyms and public database links use
	 * queryddlPublic with owner PUBLIC in parameter 3 and the plain type SYNONYM or DB_LINK, and
	 * JOB is queried as PROCOBJ.
	 */
	public static String getObjectFromDb(Connection conn, String oType, String oName) throws DatabaseException {
		
		String objectType = oType.toUpperCase();
		String objectName = oName;
		PreparedStatement pstatement = null;
        ResultSet rs = null;
        String result = null;
        String dropJob = null;
        
		try {			
			if (isSxmlType(objectType.toUpperCase())) {
				 String querysxml = QueryUtils.getXMLQueries().getQuery("querysxml", conn).getSql();
				 pstatement = conn.prepareStatement(querysxml);
			}else if (objectType.equals("PUBLIC_SYNONYM")) {
				String queryddl = QueryUtils.getXMLQueries().getQuery("queryddlPublic", conn).getSql();
				pstatement = conn.prepareStatement(queryddl);
				objectType = "SYNONYM";
				pstatement.setString(3, "PUBLIC");
			}else if (objectType.equals("JOB")) {
				String queryddl = QueryUtils.getXMLQueries().getQuery("queryddlJob", conn).getSql();
				pstatement = conn.prepareStatement(queryddl);
				objectType = "PROCOBJ";
				// escape quotes so the name stays a single PL/SQL literal
				String quotedName = oName == null ? null : oName.replace("'", "''");
				// The block counts scheduler jobs of this name owned by the current user and drops
				// the job if one is found; it stops after end if and is handed, together with the
				// retrieved DDL, to replaceVal below.
				dropJob = "declare \n  jobs number;\nbegin\nselect count(1) into jobs from all_scheduler_jobs where owner = user and job_name = '" + quotedName +"';\nif jobs > 0 then\n    dbms_scheduler.drop_job(job_name => '" + quotedName + "');\nend if;\n";
			}else if (objectType.equals("PUBLIC_DB_LINK")) {
				String queryddl = QueryUtils.getXMLQueries().getQuery("queryddlPublic", conn).getSql();
				pstatement = conn.prepareStatement(queryddl);
				objectType = "DB_LINK";
				pstatement.setString(3, "PUBLIC");
			}else {
				String queryddl = QueryUtils.getXMLQueries().getQuery("queryddl", conn).getSql();
				pstatement = conn.prepareStatement(queryddl);
			}
			// For the public cases, parameter 3 was already bound above; JDBC accepts binds in any
			// order.
			pstatement.setString(1, objectType);
			pstatement.setString(2, objectName);
			
			// A failing query returns null rather than throwing.
			try {
				rs = pstatement.executeQuery();
			} catch (SQLException e) {
				return null;
			}
			while (rs != null && rs.next()) {
				result = rs.getString(1);
			}
			// SXML results are returned exactly as read, while DDL results are passed through
			// ltrim after the JOB step.
			if (isSxmlType(oType.toUpperCase())) {
				return result;
			}
			if (oType.equalsIgnoreCase("JOB")) {
				// replaceVal receives the marker BEGIN, the drop block and the job DDL, so the
				// drop logic ends up in the returned script.
				result = LiquibaseStringUtils.replaceVal("BEGIN", dropJob, result);
			}
			return LiquibaseStringUtils.ltrim(result);
		} catch (Exception e) {
			LiquibaseActions.log(e, DbmsMetaUtils.class);
			// A DatabaseException passes through; any other exception is logged and wrapped in a
			// DatabaseException.
			if (e instanceof DatabaseException) {
				throw (DatabaseException)e;
			}
			throw new DatabaseException(e);
        }finally{
			if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {}
            }
            if (pstatement != null) {
                try {
                    pstatement.close();
                } catch (SQLException e) {}
            }
        }
	}
	
	/**
	 * valueOf throws for unknown names and for null, and both cases return false; matching is
	 * case-sensitive, so TABLE gives true but table gives false.
	 */
	public static boolean isSxmlType(String name) {
		try {
		    @SuppressWarnings("unused")
			SXML_OBJECT_TYPES type = SXML_OBJECT_TYPES.valueOf(name);
		}
		catch (Exception e) {
		    return false;
		}
		return true;
	}
}
