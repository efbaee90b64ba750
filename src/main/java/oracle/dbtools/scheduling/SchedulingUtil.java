/*
 * Static helpers behind the scheduler-object endpoints. They read the "type", "schema" and "name"
 * request parameters, normalise the identifiers, parse any JSON request body and pass the work to
 * SDW_SchedUtil, which builds the DDL or writes the object details. Most failures are returned as
 * plain text or logged rather than thrown, so callers must look at the returned string or at
 * TypeDescriptor.err. getTypeDescriptorL and getExistingObjectDDL are used as a pair: the
 * descriptor's type, schema and name become the lookup arguments.
 */
package oracle.dbtools.scheduling;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonObject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.crest.imports.metadata.scheduling.SDW_SchedUtil;
import oracle.dbtools.crest.model.metadata.MetaFileLoader;
import oracle.dbtools.crest.model.scheduling.SchedulerJob;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;
import oracle.dbtools.crest.model.scheduling.SchedulerProgram;
import oracle.dbtools.crest.servlets.DMWUtil;

public class SchedulingUtil {

	public static void main(String[] args) throws SQLException {
	}
	
	
	/**
	 * Returns the DDL for a scheduler object whose new definition is the JSON request body. When
	 * both schema and name are non-empty it asks for compare DDL against the existing object;
	 * otherwise it asks for creation DDL. The type is lower-cased before it is passed on.
	 */
	public static String getEditedObjectDDL(Connection conn, HttpServletRequest request, HttpServletResponse response, Logger log) {
		String type = request.getParameter("type");
		if (! isSupportedType(type)) 
			return "object type " + (type == null ? "" : type) + " is not supported";
		String schema = request.getParameter("schema");
		// A value in plain quotes, such as "MySchema", keeps its case and becomes MySchema. One in
		// escaped quotes, such as \"Hr\", becomes Hr. Anything else is upper-cased, so hr becomes
		// HR.
		if (schema != null) {
			if (schema.startsWith("\"") && schema.endsWith("\""))
				schema = schema.substring(1, schema.length()-1);
			else if (schema.startsWith("\\\"") && schema.endsWith("\\\""))
				schema = schema.substring(2, schema.length()-2);
			else
				schema = schema.toUpperCase();
		}
		String name = request.getParameter("name");
		if (name != null) {
			if (name.startsWith("\"") && name.endsWith("\"")) 
				name = name.substring(1, name.length()-1);
			else if (name.startsWith("\\\"") && name.endsWith("\\\""))
				name = name.substring(2, name.length()-2);
			else 
				name = name.toUpperCase();
		}

		// Sets the shared static flag on MetaFileLoader before any DDL is generated.
		MetaFileLoader.DMWEB = true;
		InputStream is = null;
		try {
			is = request.getInputStream();
		} catch(IOException e) {
			e.printStackTrace();
		}
		if (is != null) {
			try {
				JsonObject jdoc = Json.createReader(is).readObject();
				String ddl = "";
				// Empty strings count as missing, so a request with only a schema still gets
				// new-object DDL.
				if (schema != null && !schema.isEmpty() && name != null && !name.isEmpty()) {
					ddl = SDW_SchedUtil.getCompareObjectDDL(conn, type.toLowerCase(), jdoc, schema, name);
				} else {
					ddl = SDW_SchedUtil.getNewObjectDDL(conn, type.toLowerCase(), jdoc);
				}
				return ddl.trim();
			} catch (Exception e) {
				DMWUtil.logError(log, " getEditedObjectDDL() - parse of JSON", e);
			}
		} 
		// Reached when the body stream could not be opened or when parsing or DDL generation threw
		// an exception.
		return "--error Scheduling getEditedObjectDDL()";
	}

	
	/**
	 * Writes the object's details as JSON straight to the response. An unsupported type gets a 501
	 * text reply. If schema or name is null or empty, nothing is written and the status is left
	 * unchanged.
	 */
	public static void getObjectDetails(Connection conn, HttpServletRequest request, HttpServletResponse response, Logger log) {
		String type = request.getParameter("type");
		if (! isSupportedType(type)) {
			setObjectTypeNotSupported(response, type);
			return;
		}
		String schema = getSchema(request);
		String name = getName(request);
		if (schema != null && !schema.isEmpty() && name != null && !name.isEmpty() 
		    && type != null && !type.isEmpty()) {
			try {
				response.setContentType(DMWUtil.CT_JSON_UTF8);
				boolean added = SDW_SchedUtil.addObjectDetails(conn, response.getWriter(), type, schema, name, log);
				// When SDW_SchedUtil reports nothing added, the reply becomes a 404 with an empty
				// JSON object, so the body is still valid JSON.
				if (!added) {
					response.setStatus(HttpServletResponse.SC_NOT_FOUND);
					response.getWriter().print("{}");
				}
			} catch (Exception e) {
				DMWUtil.logError(log, " Scheduling getObjectDetails ", e);
			}
		}
			
	}
	
	public static boolean isSupportedType(String type) {
		return SDW_SchedUtil.isSupportedType(type);
	}

	/**
	 * Quote stripping and upper-casing follow the same rule as in getEditedObjectDDL; returns null
	 * when the parameter is absent.
	 */
	public static String getSchema(HttpServletRequest request) {
		String schema = request.getParameter("schema");
		if (schema != null) {
			if (schema.startsWith("\"") && schema.endsWith("\""))
				schema = schema.substring(1, schema.length()-1);
			else if (schema.startsWith("\\\"") && schema.endsWith("\\\""))
				schema = schema.substring(2, schema.length()-2);
			else
				schema = schema.toUpperCase();
		}
		return schema;
	}

	public static String getName(HttpServletRequest request) {
		String name = request.getParameter("name");
		if (name != null) {
			if (name.startsWith("\"") && name.endsWith("\"")) 
				name = name.substring(1, name.length()-1);
			else if (name.startsWith("\\\"") && name.endsWith("\\\""))
				name = name.substring(2, name.length()-2);
			else 
				name = name.toUpperCase();
		}
		return name;
	}
	
	public static String getExistingObjectDDL(Connection conn, TypeDescriptor td, Logger log) {
		return SDW_SchedUtil.getExistingObjectDDL(conn, td.type, td.schema, td.name, log);
	}

	
	/**
	 * Same body parsing as getEditedObjectDDL, but always asks for creation DDL. The type is given
	 * by the caller and must be non-null because it is lower-cased. Returns "--error" when the
	 * stream or the parsing fails.
	 */
	public static String getNewObjectDDL(Connection conn, HttpServletRequest request, HttpServletResponse response, String type, Logger log) {
		InputStream is = null;
		try {
			is = request.getInputStream();
		} catch(IOException e) {
			e.printStackTrace();
		}
		if (is != null) {
			try {
				JsonObject jdoc = Json.createReader(is).readObject();
				String ddl = SDW_SchedUtil.getNewObjectDDL(conn, type.toLowerCase(), jdoc);
				return ddl.trim();
			} catch (Exception e) {
				DMWUtil.logError(log, " Scheduling getNewObjectDDL() - parse of JSON", e);
			}
		} 
		return "--error";
	}

	/**
	 * Exact, case-sensitive match on the two lower-case type names; any other value gives null,
	 * and type must not be null.
	 */
	static SchedulerObject createObject(String type) {
		SchedulerObject obj = null;
		if (type.equals("scheduler_job"))
			return new SchedulerJob();
		else if (type.equals("scheduler_program"))
			return new SchedulerProgram();
		return obj;
	}

	/**
	 * Replies 501 with a plain-text message; any failure while writing it is ignored.
	 */
	public static void setObjectTypeNotSupported(HttpServletResponse response, String type) {
		try {
			response.setContentType(DMWUtil.CT_TEXT);
			response.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
			response.getWriter().print("object type " + (type == null ? "" : type) + " is not supported");
		} catch(Exception e1) {}
	}

	
	/**
	 * Unlike getEditedObjectDDL, an unsupported type does not stop processing: err is set and
	 * type, schema and name are still filled in. Callers must therefore check err. Schema and name
	 * stay null when their parameters are absent.
	 */
	public static TypeDescriptor getTypeDescriptorL(Connection conn, HttpServletRequest request, HttpServletResponse response, Logger log) {
		TypeDescriptor td = new TypeDescriptor();
		String type = request.getParameter("type");
		if (! isSupportedType(type)) 
			td.err = "object type " + (type == null ? "" : type) + " is not supported";
		td.type = type;

		String schema = request.getParameter("schema");
		if (schema != null) {
			if (schema.startsWith("\"") && schema.endsWith("\""))
				schema = schema.substring(1, schema.length()-1);
			else if (schema.startsWith("\\\"") && schema.endsWith("\\\""))
				schema = schema.substring(2, schema.length()-2);
			else
				schema = schema.toUpperCase();
			td.schema = schema;
		}

		String name = request.getParameter("name");
		if (name != null) {
			if (name.startsWith("\"") && name.endsWith("\"")) 
				name = name.substring(1, name.length()-1);
			else if (name.startsWith("\\\"") && name.endsWith("\\\""))
				name = name.substring(2, name.length()-2);
			else 
				name = name.toUpperCase();
			td.name = name;
		}

		return td;
	}

	/**
	 * Plain holder for the normalised request parameters, with err non-null only when the type is
	 * unsupported.
	 */
	public static class TypeDescriptor {
		public String type;
		public String schema;
		public String name;
		public String err;
	}
	
}
