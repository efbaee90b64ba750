/*
 * Fetches Oracle DDL through PL/SQL table functions and reorders it into a script that can run top
 * to bottom. Each public entry point builds a SELECT over a table function, appends
 * named-parameter flags built from a Boolean options map, and turns each result row into a DDL_Row
 * after cleaning its text with getcorrectDDL. processStatements then groups dependent statements
 * (indexes, constraints, comments, grants) under the key of their owning object and sorts the keys
 * by a fixed type order. It derives dependencies from each main DDL and writes groups depth-first
 * so prerequisites come first. The entry points set the instance fields useSchema and
 * removeAllSnapshotNotNulls, and grouping and dependency analysis read them, so calls on one
 * instance affect each other's settings.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.app.Format;
import oracle.dbtools.crest.exports.ddl.SQLAnalyzer;
import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.UpdatableStatus;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.string.StringUtilities;
import oracle.dbtools.common.util.Closeables;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleDriver;

public class DBMS_MD_DDL_Extractor implements DDLOptions {
	
	/**
	 * Maps each option name to the key used to read it from the caller's options map; every entry
	 * maps to itself, and getDBMS_MD_Options falls back to the option name when an entry is
	 * absent.
	 */
	public static Map<String,String> PARAM_NAMES = new TreeMap<String,String>();
	
	/**
	 * Maps an options key to the named parameter of the PL/SQL function, so a true "tables" option
	 * becomes ",ftables=>'true'" in the generated call.
	 */
	public static Map<String,String> PARAM_PLSQL_NAMES;
	
	/**
	 * String defaults per option key, "true" or "false" for all but the first entry.
	 */
	public static Map PARAM_DEFALTS;
	/**
	 * When true, removeUnwantedSnapshotNotNulls drops every ALTER ... MODIFY ... NOT NULL from a
	 * materialized view's group; getSchemaDDL sets it to the negation of the "mvnnconst" option.
	 */
	boolean removeAllSnapshotNotNulls = false;
	
	/**
	 * Chooses the object key form: true gives "TABLE_HR.EMP", false gives "TABLE_EMP". Each entry
	 * point sets it from a Boolean "showschema" option and otherwise keeps the value from an
	 * earlier call.
	 */
	boolean useSchema = true;
	static {
		PARAM_NAMES.put("basicDefinitionsOnly", "basicDefinitionsOnly");
		PARAM_NAMES.put("types", "types");
		PARAM_NAMES.put("partitions", "partitions");
		PARAM_NAMES.put("triggers", "triggers");
		PARAM_NAMES.put("spatial", "spatial");
		PARAM_NAMES.put("comments", "comments");
		PARAM_NAMES.put("includeDefaultSettings", "includeDefaultSettings");
		PARAM_NAMES.put("storage", "storage");
		PARAM_NAMES.put("obj_grants", "obj_grants");
		PARAM_NAMES.put("constraints", "constraints");
		PARAM_NAMES.put("tables", "tables");
		PARAM_NAMES.put("views", "views");
		PARAM_NAMES.put("mviews", "mviews");
		PARAM_NAMES.put("mvlogs", "mvlogs");
		PARAM_NAMES.put("proc", "proc");
		PARAM_NAMES.put("func", "func");
		PARAM_NAMES.put("pack", "pack");
		PARAM_NAMES.put("seq", "seq");
		PARAM_NAMES.put("syn", "syn");
		PARAM_NAMES.put("psyn", "psyn");
		PARAM_NAMES.put("dim", "dim");
		PARAM_NAMES.put("clust", "clust");
		PARAM_NAMES.put("indexes", "indexes");
		PARAM_NAMES.put("bytesize", "bytesize");
		PARAM_NAMES.put("showschema", "showschema");
		PARAM_NAMES.put("all_dependent", "all_dependent");
		PARAM_NAMES.put("systemNames", "systemNames");
		PARAM_NAMES.put("useDBMetadataDDL", "useDBMetadataDDL");
		PARAM_NAMES.put("quoted", "quoted");
	}
	
	static {
		// The PL/SQL parameter names mostly add an "f" prefix; "showschema" becomes "fschema" and
		// "mvlogs" becomes "fmvlog", so these entries must match the function signature rather
		// than a pattern.
		PARAM_PLSQL_NAMES = new TreeMap<String,String>();
		PARAM_PLSQL_NAMES.put("basicDefinitionsOnly", "basicDefinitionsOnly");
		PARAM_PLSQL_NAMES.put("types", "ftypes");
		PARAM_PLSQL_NAMES.put("partitions", "fpartitions");
		PARAM_PLSQL_NAMES.put("triggers", "ftriggers");
		PARAM_PLSQL_NAMES.put("spatial", "spatial");
		PARAM_PLSQL_NAMES.put("comments", "fcomments");
		PARAM_PLSQL_NAMES.put("includeDefaultSettings", "includeDefaultSettings");
		PARAM_PLSQL_NAMES.put("storage", "fstorage");
		PARAM_PLSQL_NAMES.put("obj_grants", "fobj_grants");
		PARAM_PLSQL_NAMES.put("constraints", "fconstraints");
		PARAM_PLSQL_NAMES.put("tables", "ftables");
		PARAM_PLSQL_NAMES.put("views", "fviews");
		PARAM_PLSQL_NAMES.put("mviews", "fmviews");
		PARAM_PLSQL_NAMES.put("mvlogs", "fmvlog");
		PARAM_PLSQL_NAMES.put("proc", "fproc");
		PARAM_PLSQL_NAMES.put("func", "ffunc");
		PARAM_PLSQL_NAMES.put("pack", "fpack");
		PARAM_PLSQL_NAMES.put("seq", "fseq");
		PARAM_PLSQL_NAMES.put("syn", "fsyn");
		PARAM_PLSQL_NAMES.put("psyn", "fpsyn");
		PARAM_PLSQL_NAMES.put("dim", "fdim");
		PARAM_PLSQL_NAMES.put("clust", "fclust");
		PARAM_PLSQL_NAMES.put("indexes", "findexes");
		PARAM_PLSQL_NAMES.put("bytesize", "fbytesize");
		PARAM_PLSQL_NAMES.put("showschema", "fschema");
		PARAM_PLSQL_NAMES.put("all_dependent", "all_dependent");
		PARAM_PLSQL_NAMES.put("systemNames", "systemNames");
		PARAM_PLSQL_NAMES.put("useDBMetadataDDL", "useDBMetadataDDL");
		PARAM_PLSQL_NAMES.put("quoted", "quoted");
	}
	
	static {
		PARAM_DEFALTS = new TreeMap<String,String>();
		PARAM_DEFALTS.put("basicDefinitionsOnly", "basicDefinitionsOnly");
		PARAM_DEFALTS.put("tables", "true");
		PARAM_DEFALTS.put("views", "true");
		PARAM_DEFALTS.put("indexes", "true");
		PARAM_DEFALTS.put("triggers", "true");
		PARAM_DEFALTS.put("mviews", "true");
		PARAM_DEFALTS.put("mvlogs", "true");
		PARAM_DEFALTS.put("types", "true");
		PARAM_DEFALTS.put("partitions", "true");
		PARAM_DEFALTS.put("spatial", "false");
		PARAM_DEFALTS.put("comments", "true");
		PARAM_DEFALTS.put("includeDefaultSettings", "false");
		PARAM_DEFALTS.put("storage", "true");
		PARAM_DEFALTS.put("obj_grants", "true");
		PARAM_DEFALTS.put("constraints", "true");
		PARAM_DEFALTS.put("proc", "true");
		PARAM_DEFALTS.put("func", "true");
		PARAM_DEFALTS.put("pack", "true");
		PARAM_DEFALTS.put("seq", "true");
		PARAM_DEFALTS.put("syn", "true");
		PARAM_DEFALTS.put("psyn", "true");
		PARAM_DEFALTS.put("dim", "true");
		PARAM_DEFALTS.put("clust", "true");
		PARAM_DEFALTS.put("bytesize", "false");
		PARAM_DEFALTS.put("all_dependent", "true");
		PARAM_DEFALTS.put("systemNames", "false");
		PARAM_DEFALTS.put("useDBMetadataDDL", "false");
		PARAM_DEFALTS.put("quoted", "false");
	}
	
	/**
	 * @param args
	 * @throws SQLException 
	 */
	public static void main(String[] args) throws SQLException {
		
		// tbl and sch pick the run: tbl false with sch true extracts a whole schema, tbl false
		// with sch false extracts listed views, and tbl true extracts every view of two sample
		// schemas.
		boolean tbl=false;
		boolean sch=true;
		// Values must be Boolean; getSchemaDDL casts and unboxes "mvnnconst" and "all_dependent",
		// so both keys have to be present for that path.
		Map emptyOptions = new HashMap();
		
		emptyOptions.put("tables", false);
    	emptyOptions.put("views", false);
    	emptyOptions.put("clust", true);
    	emptyOptions.put("types", true);
    	emptyOptions.put("mviews", true);
    	emptyOptions.put("mvnnconst", true);
		emptyOptions.put("indexes", true);
		emptyOptions.put("all_dependent", true);
		emptyOptions.put("constraints", true);
		emptyOptions.put("pack", false);
		emptyOptions.put("func", true);
		emptyOptions.put("proc", true);
		emptyOptions.put("comments", true);
		emptyOptions.put("obj_grants", true);
		emptyOptions.put("partitions", false);
		emptyOptions.put("storage", false);
		emptyOptions.put("triggers", true);
		emptyOptions.put("seq", true);
		emptyOptions.put("syn", true);
		emptyOptions.put("psyn", true);
		emptyOptions.put("showschema", true);
		
		DBMS_MD_DDL_Extractor ext =new DBMS_MD_DDL_Extractor();
		String ddl="";
		
		DriverManager.registerDriver(new OracleDriver());    
		Connection conn=DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/pdb1.osddm","system","<password>");
		if (!tbl) {		
			List<String> schemas=new ArrayList<String>();
			schemas.add("DMWTEST");
			
			
			// A whole-schema run uses the schema table function and honours all_dependent, so
			// dependent DDL with no owner found is kept under a shared key.
			if (sch) ddl=ext.getSchemaDDL(conn, schemas,emptyOptions,null);
			else {
				List<String> tables=new ArrayList<String>();
				tables.add("TEST.T1");
				tables.add("DMWTEST.A");
				List<String> views=new ArrayList<String>();
				views.add("DMWTEST.PROFITS");
				// Only the views list reaches getDDL here; with no schemas it groups the
				// "SCHEMA.NAME" entries by schema and fetches each group separately.
				ddl=ext.getDDL(conn, null,null, views,emptyOptions);				
			}	
			System.out.print(ddl);
		} else {
			Statement st = conn.createStatement();
			
			List<String> tables=new ArrayList<String>();
			List<String> views=new ArrayList<String>();
			// Collects "OWNER.VIEW_NAME" strings, the qualified form that processObjects splits at
			// the first dot.
			String sql = "select owner, view_name from all_views where owner in ('HR','SH')" ;
			try (ResultSet rs = st.executeQuery(sql)) {
				if (rs != null) {
					while (rs.next()) {
						String owner =rs.getString(1);
						String name = rs.getString(2);
						views.add(owner+"."+name);
					}
				}
				rs.close();
			}
			 // The tables list is empty, so processObjects registers only views and each schema's
			 // call binds only the views array.
			 ddl=ext.getDDL(conn, null,tables, views,emptyOptions);
			 System.out.print(ddl);
		}
			
				
	}
	
	/**
	 * Orders generation keys by type: each key's type is the text before its first underscore,
	 * except DB_LINK, MATERIALIZED_VIEW_LOG, MATERIALIZED_VIEW and REF_CONSTRAINT, which are
	 * matched whole. Groups are concatenated in the order of types, and input order is kept inside
	 * a group. Keys whose type is not listed are left out. Example: [TABLE_HR.EMP, SEQUENCE_HR.S,
	 * INDEX_X] gives [SEQUENCE_HR.S, TABLE_HR.EMP, INDEX_X].
	 */
	private static List<String>getOrderredByTypes(List<String> generationList, List<String>types,boolean all_dependent) {
		List<String> list = new ArrayList<String>();
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		for (String key:generationList) {
			int ind = key.indexOf('_');
			if (ind>0) {
				String mkey = key.substring(0,ind);
				// MATERIALIZED_VIEW_LOG must be tested before MATERIALIZED_VIEW, because every log
				// key also starts with the shorter prefix.
				if (key.startsWith("DB_LINK")) mkey="DB_LINK";
				else 
				if (key.startsWith("MATERIALIZED_VIEW_LOG")) mkey = "MATERIALIZED_VIEW_LOG";
				else if (key.startsWith("MATERIALIZED_VIEW")) mkey = "MATERIALIZED_VIEW";
				else if (key.startsWith("REF_CONSTRAINT")) mkey = "REF_CONSTRAINT";
				List<String> l = map.get(mkey);
				if (l==null) {
					l = new ArrayList<String>();
					map.put(mkey, l);
				}
				l.add(key);
			} else {
				// Keys without an underscore are the shared CONSTRAINT and COMMENT groups, which
				// processStatements creates only when all_dependent is set; any other bare key is
				// dropped.
				if (all_dependent&&(key.equals("CONSTRAINT")||key.equals("COMMENT"))) {
					List<String> l = map.get(key);
					if (l==null) {
						l = new ArrayList<String>();
						map.put(key, l);
					}
					l.add(key);
				}
			}
		}
		// The map is keyed by type, so the loop over types fixes the output order, whatever the
		// first-seen order was.
		for (String type:types) {
			List<String> l = map.get(type);
			if (l!=null) list.addAll(l);
		}
		return list;
	}
	/**
	 * Returns true only for "true", "yes", "y" or "on" in any case; null, empty and every other
	 * text give false.
	 */
	static boolean getBoolean(String value) {
		if (value==null||value.isEmpty()) return false;
		boolean bval = false;
		try {
			if ("true".equalsIgnoreCase(value)||"yes".equalsIgnoreCase(value)||"y".equalsIgnoreCase(value)||"on".equalsIgnoreCase(value))
				bval=true;
		} catch (Exception e) {
			
		}
		
		return bval;
	}	
	/**
	 * Normalises DDL text by object type. For a VIEW the trimmed text loses its last character and
	 * gains "\n;", so "... FROM DUAL;" becomes "... FROM DUAL\n;". Text already ending in a
	 * newline and ';' is kept as trimmed. A SYNONYM gets ';' appended if it lacks one. In a
	 * MATERIALIZED_VIEW_LOG the first "\n \n" collapses to one newline. Every other type is only
	 * trimmed.
	 */
	private String getcorrectDDL(String type,String metadataDDL) {
		if ("VIEW".equals(type)) {
			String mddl = metadataDDL.trim(); //remove trailing newline
			String ddl = mddl.substring(0, mddl.length()-1);
			String end = mddl.substring(mddl.length()-2);
			// Both "\n;" and "\r;" count as a terminator already on its own line, covering Unix
			// and Windows line ends.
			if (!"\n;".equals(end)&&!"\r;".equals(end)) //append ;
				return ddl+"\n;";
		} else if ("SYNONYM".equals(type)){
			String mddl = metadataDDL.trim();
			if (!mddl.endsWith(";")) return mddl+";";
			
		} else if ("MATERIALIZED_VIEW_LOG".equals(type)) {
			metadataDDL = metadataDDL.replaceFirst("\n \n", "\n");
		}
		return metadataDDL.trim();
	}
	/**
	 * Extracts the DDL of every object in each listed schema in one table function call per
	 * schema, passing all flags that getDBMS_MD_Options builds. It then orders the rows with
	 * processStatements. upst, when not null, gets progress updates and can cancel the run.
	 */
	public String getSchemaDDL(Connection conn, List<String> schemas, Map options, UpdatableStatus upst) {
		boolean mv_nnc = removeAllSnapshotNotNulls;
		boolean all_dependent = false;
		
		Object obj = options.get("showschema");
		if (obj!=null&&obj instanceof Boolean) {
			useSchema = (Boolean)obj;
		}
		
		// The unboxing needs both "mvnnconst" and "all_dependent" to be present as Booleans; a
		// true "mvnnconst" keeps materialized view NOT NULL constraints unless they duplicate a
		// base table's.
		mv_nnc=(Boolean)options.get("mvnnconst");
		all_dependent = (Boolean)options.get("all_dependent");
		removeAllSnapshotNotNulls = !mv_nnc;
		
		StringBuffer sb = new StringBuffer();
		PreparedStatement st=null;
		
		try {
			List<DDL_Row> statements=new ArrayList<DDL_Row>();
			if (schemas!=null&&schemas.size()>0) {
				String opt = getDBMS_MD_Options(options);
				// The schema is the only bind variable; the option flags are inlined as literals,
				// so one prepared statement serves every schema in the loop.
				String sql = "select schema,name,type,pschema, pname,ddl from table(OSDDM_DBMS_MD_DDL.get_md_schema_ddl(schema=>?";
				sql+=opt+"))";
				
				int count=0;
				st = conn.prepareStatement(sql);
				
				for(String s:schemas) {
					st.setString(1, s);
					// Rows from all schemas go into one list, so cross-schema dependencies can
					// still be ordered in a single processStatements pass.
					try (ResultSet rs2 = st.executeQuery()) {
					    if (rs2 != null) {
					        while (rs2.next()) {
					        	DDL_Row r = new DDL_Row();
					        	r.schema=rs2.getString(1);
					        	r.name=rs2.getString(2);
					        	r.type=rs2.getString(3);
					        	r.pschema = rs2.getString(4);
					        	r.pname = rs2.getString(5);
					        	r.ddl=getcorrectDDL(r.type,rs2.getString(6));
					        	statements.add(r);
					        	count++;
					        	// Progress is reported every 20th row. Example: row 40 of HR.EMP
					        	// gives "DBMS_METADATA - processed HR.EMP- " plus up to 50
					        	// characters of its DDL, cut to 100 characters in all.
					        	if (upst!=null&&count%20==0) {
					        		String name="";
					        		
					        		if (r.schema!=null) name = r.schema+".";
					        		if (r.name!=null) name+=r.name;
					        		if (name.isEmpty()) name="...";
					        		
					        		if (r.ddl!=null&&!r.ddl.isEmpty()) {
					        			int k = Math.min(50, r.ddl.length());
					        			name+="- "+r.ddl.substring(0,k);
					        		}
					        		name="DBMS_METADATA - processed "+name;
					        		int k = Math.min(100, name.length());
					        		upst.updateStatus(count, 0L, name.substring(0,k));
					        		// Cancellation is checked only at progress points; it asks the
					        		// driver to cancel the running statement and returns the text
					        		// "cancelled" instead of DDL.
					        		if (upst.isCancelled()) {
					        			((OracleConnection)conn).cancel();
					        			return "cancelled";
					        		}									        		
					        	}
					        }
					        rs2.close();
					    }
					}
					
				}
					
				
				
			}
			
			boolean tables=true;
			boolean views=true;
			boolean mviews=true;
			Boolean val = (Boolean)options.get("tables"); 
			if (val!=null) tables=val;
			// all_dependent is passed on, so comments and constraints whose owner is not in the
			// result are kept under shared keys rather than reported as errors.
			processStatements(sb,statements,all_dependent);
			
		} catch (SQLException e) {
			// An SQL failure skips processStatements, so the returned text is empty.
			Logger.error(e);
		}
		if (st!=null) try {
			st.close();
		} catch (SQLException e) {
			Logger.error(e);
		}
		return sb.toString();
		
	}

	/**
	 * Extracts tables and views either for whole schemas or for named "SCHEMA.NAME" objects, then
	 * orders the rows with all_dependent off. It writes "types" as false into the caller's options
	 * map before building the flags, so the caller sees that change.
	 */
	public String getDDL(Connection conn, List<String> schemas, List<String> tables, List<String> views, Map options) {
		options.put("types", Boolean.FALSE);
		Object obj = options.get("showschema");
		if (obj!=null&&obj instanceof Boolean) {
			useSchema = (Boolean)obj;
		}
		
		StringBuffer sb = new StringBuffer();
		PreparedStatement st=null;
		try {
			List<DDL_Row> statements=new ArrayList<DDL_Row>();
			int tsize=0;
			int vsize=0;
			if (schemas!=null&&schemas.size()>0) {
				// selection true leaves out the synonym flags; name null keeps the types and views
				// flags.
				String opt = getOptionsParameters(options,null,true);
				String sql = "select schema,name,type,pschema,pname,ddl from table(OSDDM_DBMS_MD_DDL.get_md_tables_views_ddl(inschema=>?";
				
				sql+=opt+"))";
				st = conn.prepareStatement(sql);
				
				for(String s:schemas) {
					st.setString(1, s);
					try (ResultSet rs2 = st.executeQuery()) {
					    if (rs2 != null) {
					        while (rs2.next()) {
					        	DDL_Row r = new DDL_Row();
					        	r.schema=rs2.getString(1);
					        	r.name=rs2.getString(2);
					        	r.type=rs2.getString(3);
					        	r.pschema = rs2.getString(4);
					        	r.pname = rs2.getString(5);
					        	r.ddl=getcorrectDDL(r.type,rs2.getString(6));
					        	statements.add(r);
					        }
					        rs2.close();
					    }
					}
					
				}			
			} else {
				// Named objects are grouped per schema: tmap and vmap hold names per schema, and
				// schList holds schemas in first-seen order, one table function call each.
				Map<String, List<String>> tmap = new HashMap<String, List<String>>();
				Map<String, List<String>> vmap = new HashMap<String, List<String>>();
				List<String> schList = new ArrayList<String>();
				processObjects(tmap, vmap, schList,tables, views);
				String texpr=null;
				for (String s:schList) {
					tsize = 0;
					vsize=0;
					List<String> t = tmap.get(s);
					texpr = null;
					if (t!=null) {
						texpr = getTExpression(t,tpref);
						tsize = texpr.length();
					}
					List<String> v = vmap.get(s);
					getDDLfromDBnew(conn, statements,s, t, v,options);
					
				}
				
			}
			// With all_dependent false, a comment or ALTER constraint whose owner is not in the
			// result becomes an error comment line.
			processStatements(sb,statements,false);
			
			
		} catch (SQLException e) {
			Logger.error(e);
		} finally {
			if (st!=null) try {
				st.close();
			} catch (SQLException e) {
				Logger.error(e);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Extracts one object through the single-object table function and orders its rows. On an SQL
	 * error it returns "--ERROR " plus a message in place of DDL; DIMENSION output is also run
	 * through formatSQL.
	 */
	public String getDDLforSingleObject(Connection conn, String type, String schema, String name,Map options) {
		Object obj = options.get("showschema");
		if (obj!=null&&obj instanceof Boolean) {
			useSchema = (Boolean)obj;
		}
		StringBuffer sb = new StringBuffer();
		boolean error=false;
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			
			List<DDL_Row> statements=new ArrayList<DDL_Row>();
			// A null schema skips the query entirely, and the result is an empty string.
			if (schema!=null) {
				// name is not null, so the types and views flags are omitted and the synonym flags
				// are included.
				String opt = getOptionsParameters(options,name,false);
				String sql = "select schema,name,type,pschema,pname,ddl from table(OSDDM_DBMS_MD_DDL.get_md_object_ddl(oschema=>";
				sql+="?,oname=>?,otype=>?"+opt+"))";
				st = conn.prepareStatement(sql);
				st.setString(1, schema);
				st.setString(2, name);
				st.setString(3, type);
				rs = st.executeQuery();
				if (rs!=null) {
					while (rs.next()) {
						DDL_Row r = new DDL_Row();
			        	r.schema=rs.getString(1);
			        	r.name=rs.getString(2);
			        	r.type=rs.getString(3);
			        	r.pschema = rs.getString(4);
			        	r.pname = rs.getString(5);
			        	r.ddl=getcorrectDDL(r.type,rs.getString(6));
			        	statements.add(r);
		
						
					}
					rs.close();
				}
				
				processStatements(sb,statements,false);				
			}
			
			
		} catch (SQLException e) {
			String err = e.getMessage();
			// Clears any partial output so the caller gets only the error line.
			sb.setLength(0);
			String errmes="";
			if (err!=null) {
				// Messages containing "06598" or "INHERIT" in any case get a fixed privilege text;
				// "06553" or "PLS-306" keep the driver message with a schema-version hint; any
				// other error leaves only "--ERROR ".
				if (err.indexOf("06598")>-1||err.toUpperCase().indexOf("INHERIT")>-1) {
					errmes = "ORA-06598: insufficient INHERIT PRIVILEGES privilege";
				} else if (err.indexOf("06553")>-1||err.indexOf("PLS-306")>-1) {
					errmes=err+"--Probably wrong version of ORDS schema";
				}
			}
			sb.append("--ERROR ").append(errmes);
			error = true;
			Logger.error(e);
		} finally {
			Closeables.close(rs);
			if (st!=null) try {
				st.close();
			} catch (SQLException e) {
				Logger.error(e);
			}
		}
		// Only successful DIMENSION output is reformatted; error text is returned as built.
		if (!error&&"DIMENSION".equalsIgnoreCase(type)) {
			return formatSQL(sb.toString());
		}
		return sb.toString();
		
	}
	
	/**
	 * Formats SQL with syntax errors not rethrown; if format throws anyway, the stack trace is
	 * printed and the input comes back unchanged.
	 */
	public static String formatSQL(String input) {
        Format format = new Format();
        format.setRethrowSyntaxError(false); 
        String formattedOutput = input;
        try {
            formattedOutput = format.format(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedOutput;
    }	

	/**
	 * Builds the optional named-argument tail for the schema call by walking PARAM_LIST in order.
	 * Each option present in the map as a Boolean adds ",name=>'true'" or ",name=>'false'"; absent
	 * options are left out of the call. Example: {tables=false, views=true} gives
	 * ",ftables=>'false',fviews=>'true'". Keys not in PARAM_LIST, such as "mvnnconst", are never
	 * sent.
	 */
	private static String getDBMS_MD_Options(Map options){
		   String res = "";
       		for (String par:PARAM_LIST) {
       			String par_name = PARAM_NAMES.get(par);
       			if (par_name==null) par_name=par;
       			Boolean val = (Boolean)options.get(par_name);
       			if (val!=null) {
       				String pname = PARAM_PLSQL_NAMES.get(par_name);
       				if (pname==null) pname=par_name;
       				if (val) res = res + ","+pname+"=>'"+true+"'";
       				else res = res + ","+pname+"=>'"+false+"'";
       			}
       		}
			return res;
	}
	
	/**
	 * Builds flags for the table, view and single-object calls from a fixed option set, in a fixed
	 * order. name null adds types and views; selection false adds psyn and syn. Example:
	 * {storage=false, indexes=true}, name null, selection true gives
	 * ",fstorage=>'false',findexes=>'true'". Values must be Boolean, and absent keys are skipped.
	 */
	private String getOptionsParameters(Map options, String name,boolean selection) {
		String res = "";
		Boolean val = (Boolean)options.get("storage"); 
		if (val!=null) res = ",fstorage=>'"+String.valueOf(val)+"'";
		
		val = (Boolean)options.get("partitions");
		if (val!=null) res = res + ",fpartitions=>'"+String.valueOf(val)+"'";
		
		val = (Boolean)options.get("comments");
		if (val!=null) res = res + ",fcomments=>'"+String.valueOf(val)+"'";
		
		val = (Boolean)options.get("triggers");
		if (val!=null) res = res + ",ftriggers=>'"+String.valueOf(val)+"'";	
		
		if (name==null) {
			val = (Boolean)options.get("types");
			if (val!=null) res = res + ",ftypes=>'"+String.valueOf(val)+"'";		
		}
		
		val = (Boolean)options.get("obj_grants");
		if (val!=null) res = res + ",fobj_grants=>'"+String.valueOf(val)+"'";	
		
		if (selection==false) {
			val = (Boolean)options.get("psyn");
			if (val!=null) res = res + ",fpsyn=>'"+String.valueOf(val)+"'";
		
			val = (Boolean)options.get("syn");
			if (val!=null) res = res + ",fsyn=>'"+String.valueOf(val)+"'";	
		}
		
		val = (Boolean)options.get("bytesize");
		if (val!=null) res = res + ",fbytesize=>'"+String.valueOf(val)+"'";
		
		val = (Boolean)options.get("indexes");
		if (val!=null) res = res + ",findexes=>'"+String.valueOf(val)+"'";
		
		val = (Boolean)options.get("constraints");
		if (val!=null) res = res + ",fconstraints=>'"+String.valueOf(val)+"'";
		
		val = (Boolean)options.get("showschema");
		if (val!=null) res = res + ",fschema=>'"+String.valueOf(val)+"'";
		
		if (name==null) {
			val = (Boolean)options.get("views");
			if (val!=null) res = res + ",fviews=>'"+String.valueOf(val)+"'";	
		}
		
		
		return res;
	}
	
	/**
	 * Fetches the DDL of named tables and views of one schema, appending rows to statements. Table
	 * and view names are bound as database collection arrays, so no name text is spliced into the
	 * SQL.
	 */
	private void getDDLfromDBnew(Connection conn, List<DDL_Row> statements,String schema, List<String> tables, List<String> views, Map options) {
		ResultSet rs=null;
		PreparedStatement st=null;
		try {
			String opt = getOptionsParameters(options,null,true);
			String sql = "select schema,name,type,pschema,pname,ddl from table(OSDDM_DBMS_MD_DDL.get_md_tables_views_ddl(inschema=>?";
			
			// Each optional bind is added only for a non-empty list, so the placeholder count
			// matches the setArray calls below.
			if (tables!=null&&tables.size()>0) {
				sql= sql+",tables=>?";
			}
			if (views!=null&&views.size()>0) {
				sql= sql+",tviews=>?"; 
			}		
			if (!opt.isEmpty()) sql=sql+opt+"))";
			else sql = sql+"))"; //optional parameters
			
			try {
				st = conn.prepareStatement(sql);
				st.setString(1, schema);
				// k tracks the next bind position: the schema is 1, tables take 2 if present, and
				// views take the next one. With only views, the views array binds at 2.
				int k=1;
				if (tables!=null&&tables.size()>0) {
					// Creating the array needs the Oracle connection type, and the collection type
					// named here has to exist in the database.
					Array array = ((OracleConnection) conn).createOracleArray("ORDS_METADATA.DM_VARCHAR_TABLE", tables.toArray(new String[0]));
					k++;
					st.setArray(k, array);
				}
				if (views!=null&&views.size()>0) {
					Array array = ((OracleConnection) conn).createOracleArray("ORDS_METADATA.DM_VARCHAR_TABLE", views.toArray(new String[0]));
					k++;
					st.setArray(k, array);
				}
				
				rs = st.executeQuery();
				if (rs!=null) {
		        	while (rs.next()) {
		        		DDL_Row r = new DDL_Row();
			        	r.schema=rs.getString(1);
			        	r.name=rs.getString(2);
			        	r.type=rs.getString(3);
			        	r.pschema = rs.getString(4);
			        	r.pname = rs.getString(5);
			        	r.ddl=getcorrectDDL(r.type,rs.getString(6));
			        	statements.add(r);
		        	}			       
		        }
				rs.close();
			} catch (SQLException e) {
				// A failed query is logged; rows read before the failure stay in statements, and
				// the caller goes on with the next schema.
				Logger.error(e);
			}
		} catch (Exception e) {
		} finally {
			Closeables.close(rs);
			if (st!=null) try {
				st.close();
			} catch (SQLException e) {
				
			}			
		}
	}
	
	/**
	 * Splits each "SCHEMA.NAME" entry at its first dot and runs both parts through Token.getName.
	 * Entries with no dot or a leading dot are skipped. Example: tables [HR.EMP, HR.DEPT] and
	 * views [SH.V] give tmap {HR=[EMP, DEPT]}, vmap {SH=[V]} and schList [HR, SH], with no
	 * duplicate schemas.
	 */
	private void processObjects(Map<String, List<String>> tmap, Map<String, List<String>> vmap, List<String> schList, List<String> tables, List<String> views) {
		if (tables!=null)
		for (String s:tables) {
			int ind = s.indexOf('.');
			if (ind>0) {
				String schema = s.substring(0,ind);
				schema=Token.getName(schema);
				String name = s.substring(ind+1);
				name=Token.getName(name);
				List<String> list = tmap.get(schema);
				if (list==null) {
					list=new ArrayList<String>();
					tmap.put(schema, list);
				}
				list.add(name);
				if (!schList.contains(schema)) schList.add(schema);
			}
		}
		if (views!=null)
		for (String s:views) {
			int ind = s.indexOf('.');
			if (ind>0) {
				String schema = s.substring(0,ind);
				schema=Token.getName(schema);
				String name = s.substring(ind+1);
				name=Token.getName(name);
				List<String> list = vmap.get(schema);
				if (list==null) {
					list=new ArrayList<String>();
					vmap.put(schema, list);
				}
				list.add(name);
				if (!schList.contains(schema)) schList.add(schema);
			}
		}
		
	}	
	
	/**
	 * Fills in a missing name, and a schema when the name is qualified, from the DDL text. It
	 * reads the name after the type keyword, after "ON" for materialized view logs or after
	 * "MATERIALIZED VIEW" for materialized views. Rows that already have a name, and
	 * REF_CONSTRAINT, COMMENT and DB_LINK rows, are left as they are.
	 */
	private static void parseSchemaAndName(DDL_Row r) {
		if (r.name!=null&&!r.name.isEmpty()) return;
		String objTypeKey = r.type;
		String type = r.type;
		if (type.equals("REF_CONSTRAINT")||type.equals("COMMENT")) return;
		if (type.equals("MATERIALIZED_VIEW_LOG")) {
			objTypeKey = "ON";
		}
		if (type.equals("DB_LINK")) {
			return;
		}
		if (type.equals("MATERIALIZED_VIEW")) {
			objTypeKey = "MATERIALIZED VIEW";
		}
		String name = Token.getNameAfterToken(r.ddl, objTypeKey,'"','"').trim();
		if (name.indexOf(DOT)>-1) {
			String schema = Token.getValBeforeCharacter(name,'.');
			name = Token.getValAfterCharacter(name,'.');
			r.schema=schema;
		}
		r.name=name;
		
	}
	
	/**
	 * Turns raw rows into ordered script text in sb. ddlMap maps an object key to its statements,
	 * with the object's own DDL first and dependent DDL appended later, so rows must arrive with
	 * owners before their dependents. generationList records keys in first-seen order before type
	 * ordering.
	 */
	private void processStatements(StringBuffer sb, List<DDL_Row>list,boolean all_dependent) {
		
		Map<String, List<String>> ddlMap = new HashMap<String, List<String>>();
		
		List<String> generationList = new ArrayList<String>();
	
		for (DDL_Row r: list) {
			// Names must be filled before keys are built, since the default branch uses r.schema
			// and r.name.
			parseSchemaAndName(r);
			// All foreign-key style constraints share one REF_CONSTRAINT group, which the type
			// order writes after every table.
			if (r.type.equals("REF_CONSTRAINT")) {
				String objKey = r.type;
				List<String> mapDDLs = ddlMap.get(objKey);
				if (mapDDLs!=null) {
					mapDDLs.add(r.ddl);
				} else {
					List<String> ddls = new ArrayList<String>();
					ddls.add(r.ddl);
					ddlMap.put(objKey, ddls);
					generationList.add(objKey);
				}
			} else if (r.type.equals("COMMENT")) {
				// The word after "COMMENT ON" gives the target kind; MATERIALIZED is widened to
				// "MATERIALIZED VIEW" so the name lookup reads past both words.
				String afterOn = Token.getStringAfter(r.ddl,"COMMENT ON");
				String commentType = Token.getFirstToken(afterOn);
				if (commentType.equals("MATERIALIZED")) {
					commentType = "MATERIALIZED VIEW";
					if (r.ddl.indexOf("snapshot table for snapshot ")>-1) {
						continue;
					}
				}
				String fullName = Token.getNameAfterToken(afterOn, commentType,'"','"');
				String objName = fullName;	
				// Comments on materialized view log tables are dropped, since those tables are
				// never written out on their own.
				if (commentType.equals("TABLE")&&(objName.indexOf(".MLOG$_")>-1 || objName.indexOf("MLOG$_")==0)) {
					continue;
				}
				// A column comment names "HR.EMP.SAL"; dropping the last segment leaves "HR.EMP",
				// the owning table.
				if (commentType.equals("COLUMN")) {
					int lastDotIndex = objName.lastIndexOf('.');
					if (lastDotIndex>-1) {
						objName = objName.substring(0,lastDotIndex);
					}
				}
				List<String> mapDDLs = findDDLsForTableViewOrMV(ddlMap, objName);
				if (mapDDLs!=null) {
					mapDDLs.add(r.ddl);
				} else if (!all_dependent) {
					// The error line goes into sb at once, so it comes out ahead of all generated
					// DDL.
					sb.append("-- Error: No object found for COMMENT ON: ").append(fullName).append("\n");
				} else {
					String objKey = r.type;
					mapDDLs = ddlMap.get(objKey);
					if (mapDDLs!=null) {
						mapDDLs.add(r.ddl);
					} else {
						List<String> ddls = new ArrayList<String>();
						ddls.add(r.ddl);
						ddlMap.put(objKey, ddls);
						generationList.add(objKey);
					}
				}
			} else if (r.type.equals("INDEX")) {
				// Indexes backing materialized views or their logs are skipped, so the database
				// recreates them itself.
				if (r.name.startsWith("I_SNAP$_") || r.name.startsWith("SYS_C_SNAP$") || r.name.startsWith("I_MLOG$_")) {
					continue;
				}
				// For a cluster index the word after ON is "CLUSTER", so the cluster's name is
				// read after that keyword instead.
				String tableName = Token.getNameAfterToken(r.ddl, "ON", '"', '"');
				if ("CLUSTER".equals(tableName)) {
					tableName = Token.getNameAfterToken(r.ddl, "CLUSTER", '"', '"');
				}
				List<String> mapDDLs = findDDLsForTableViewOrMV(ddlMap, tableName);
				if (mapDDLs!=null) {
					mapDDLs.add(r.ddl);
				} else {
					// A system-named index with no owner in the result is dropped; other orphans
					// get their own INDEX_ key without a schema.
					if (r.name.startsWith("SYS_")) {
						continue;
					}
					String objKey = r.type+"_"+r.name;
					mapDDLs = ddlMap.get(objKey);
					if (mapDDLs!=null) {
						mapDDLs.add(r.ddl);
					} else {
						List<String> ddls = new ArrayList<String>();
						ddls.add(r.ddl);
						ddlMap.put(objKey, ddls);
						generationList.add(objKey);
					}
				}
			} else if (r.type.equals("CONSTRAINT")) {
				if (r.name.startsWith("SYS_C_SNAP$")) {
					continue;
				}
				String tableName = "";
				List<String> mapDDLs = null;
				// Only ALTER-form constraints are attached; the text after "ALTER " names the
				// owning object kind, widened to "MATERIALIZED VIEW" when needed.
				if (r.ddl.startsWith("ALTER ")) {
					String afterAlter = r.ddl.substring(6);
					String objType = Token.getFirstToken(afterAlter);
					if (objType.equals("MATERIALIZED")) {
						objType="MATERIALIZED VIEW";
					}
					tableName = Token.getNameAfterToken(afterAlter, objType,'"','"');
					mapDDLs = findDDLsForTableViewOrMV(ddlMap, tableName);
					if (mapDDLs!=null) { //constraint ddl (ALTER TABLE...) goes after the table ddl
						mapDDLs.add(r.ddl);
					} else if (!all_dependent) {
						sb.append("-- Error: No object found for ALTER for: ").append(tableName).append("\n");
					} else {
						String objKey = r.type;
						mapDDLs = ddlMap.get(objKey);
						if (mapDDLs!=null) {
							mapDDLs.add(r.ddl);
						} else {
							List<String> ddls = new ArrayList<String>();
							ddls.add(r.ddl);
							ddlMap.put(objKey, ddls);
							generationList.add(objKey);
						}
					}
				}
			} else if (r.type.equals("OBJECT_GRANT")) {
				// Repeats Token.getStringAfter on "ON" until it yields nothing, keeping the last
				// non-empty remainder, so the object name is read after the final ON in the grant.
				String afterOn = Token.getStringAfter(r.ddl,"ON");
				String temp = afterOn;
				while (!temp.isEmpty()) {
					temp = Token.getStringAfter(temp,"ON");
					if (!temp.isEmpty()) afterOn = temp;
				}	
				String onObjectName = Token.getFirstName(afterOn,'"','"');
				String onObjectKey = findObjKeyForObject(ddlMap,onObjectName);
				List<String> mapDDLs = null;
				if (onObjectKey!=null) {
					mapDDLs = ddlMap.get(onObjectKey);
				}
				if (mapDDLs!=null) {
					mapDDLs.add(r.ddl);
				} else {
					// Grants on objects not in the result go under a shared OBJECT_GRANT key.
					addOtherObjects(r, ddlMap, generationList);
				}
				
			} else if (r.type.equals("TABLE")&&r.name!=null&&(r.name.startsWith("MLOG$_")||r.name.startsWith("RUPD$_"))) {
				continue; //do not create separate tables for MATERIALIZED_VIEW_LOGs 
			} else {
				String objKey;
				// Key form follows useSchema; with no schema the key holds the text "null", for
				// example "TABLE_null.EMP".
				if (useSchema) {
					objKey = r.type+"_"+r.schema+"."+r.name;
				} else {
					objKey = r.type+"_"+r.name;
				}
				List<String> mapDDLs = ddlMap.get(objKey);
				if (mapDDLs!=null) {
					mapDDLs.add(r.ddl);
				} else {
					List<String> ddls = new ArrayList<String>();
					ddls.add(r.ddl);
					ddlMap.put(objKey, ddls);
					// Sequences are put first in first-seen order; getOrderredByTypes also puts
					// the SEQUENCE group before tables.
					if (r.type.equals("SEQUENCE")) generationList.add(0, objKey);
					else generationList.add(objKey);
					// A non-prebuilt materialized view creates its own container table, so that
					// table's group leaves the map. Its key stays in generationList but then finds
					// no DDL and writes nothing.
					if (r.type.equals("MATERIALIZED_VIEW")&&r.ddl.indexOf("ON PREBUILT TABLE")==-1)  {
						if (useSchema) {
							ddlMap.remove("TABLE_"+r.schema+"."+r.name);
						} else 
						ddlMap.remove("TABLE_"+r.name);
					}
				}
			}
		}
		// Dependencies are found after type ordering and before generation. findDependencies also
		// removes redundant primary key and NOT NULL statements from the lists, so that pruning
		// must finish before any text is written.
		generationList=getOrderredByTypes(generationList, types_order,all_dependent);
		Map<String, List<String>> dependencyMap = new HashMap<String, List<String>>();
		for(String objKey:generationList) {
			List<String> dependencies = findDependencies(objKey, ddlMap);
			if (dependencies!=null) {
				dependencyMap.put(objKey, dependencies);
			}
			
		}
		Map<String, String> generatedMap = new HashMap<String, String>();
		List<String> cyclicCheckList = new ArrayList<String>();
		for(String objKey:generationList) {
			// The cycle path restarts empty for each root key.
			cyclicCheckList.clear();
			generateObject(sb, objKey, ddlMap, generatedMap, dependencyMap, cyclicCheckList,false);
		}
	}

	/**
	 * Appends the row to a group keyed by its type alone, registering the key in generationList
	 * the first time.
	 */
	private void addOtherObjects(DDL_Row r, Map<String, List<String>> ddlMap, List<String> generationList) {
			String objKey = r.type; 
			List<String> mapDDLs = ddlMap.get(objKey);
			if (mapDDLs!=null) {
				mapDDLs.add(r.ddl);
			} else {
				List<String> ddls = new ArrayList<String>();
				ddls.add(r.ddl);
				ddlMap.put(objKey, ddls);
				generationList.add(objKey);
			}
	}

	/**
	 * Writes objKey's statements after its dependencies, depth-first; generatedMap makes each key
	 * print once. A "REF TYPE_" dependency is followed with abandonIfCyclic on, and if that walk
	 * meets a cycle, a forward type declaration is written instead. Example: TYPE_S.A holds a REF
	 * to S.B, and B depends on A. B's walk sees A on the path, returns false, and "CREATE OR
	 * REPLACE TYPE "S"."B";" is written before A, then B later. Returns false only when
	 * abandoning.
	 */
	private boolean generateObject(StringBuffer sb, String objKey, Map<String, List<String>> ddlMap,
			Map<String, String> generatedMap, Map<String, List<String>> dependencyMap,List<String>cyclicCheckList,boolean abandonIfCyclic) {
		if (!generatedMap.containsKey(objKey)) {
			List<String> dependencies = dependencyMap.get(objKey);
			if (dependencies!=null) {
				// Keys added during one root's walk stay in cyclicCheckList until
				// processStatements clears it for the next root.
				cyclicCheckList.add(objKey);
				for (String dependencyKey:dependencies) {
					boolean isRef = false;
					String key = dependencyKey;
					if (dependencyKey.startsWith("REF TYPE_")) {
						// Cutting four characters turns "REF TYPE_S.B" into "TYPE_S.B", the real
						// key of the referenced type.
						key = dependencyKey.substring(4);
						isRef = true;
					}
					if (cyclicCheckList.contains(key)) {
						//cyclic dependency
						if (abandonIfCyclic) {
							cyclicCheckList.remove(objKey);
							return false;
						} else {
							continue;
						}
					}
					boolean ok = generateObject(sb, key , ddlMap, generatedMap,dependencyMap,cyclicCheckList,isRef||abandonIfCyclic);
					if (!ok) {
						if (abandonIfCyclic) {
							cyclicCheckList.remove(objKey);
							return false;
						} else if (isRef&&!generatedMap.containsKey(dependencyKey)) {
							// The forward declaration is recorded under the "REF TYPE_" key, so it
							// is written once however many types reference it.
							generatedMap.put(dependencyKey,dependencyKey);
							generateIncompleteType(sb, key);
						}
					}
				}
			}
			List<String> ddls = ddlMap.get(objKey);
			if (ddls!=null) {
				for (String ddl:ddls) {
					// Each statement is trimmed and followed by a blank line.
					sb.append(ddl.trim()).append("\n\n");
				}
			}
			generatedMap.put(objKey, objKey);
		}
		return true;
	}

	/**
	 * Writes a forward type declaration from a key. "TYPE_HR.ADDR" gives "CREATE OR REPLACE TYPE
	 * "HR"."ADDR";" then "/". The schema part is left out when it is empty or "null", and a key
	 * without a dot writes nothing.
	 */
	private void generateIncompleteType(StringBuffer sb, String objKey) {
		if (objKey.startsWith("TYPE_")) {
			String longName = objKey.substring(5);
			int dotIndex = longName.indexOf('.');
			if (dotIndex!=-1) {
				String schemaName = longName.substring(0,dotIndex);	
				sb.append("CREATE OR REPLACE TYPE \"");
				if (!schemaName.isEmpty()&&!schemaName.equals("null")) { //need schema
					sb.append(schemaName).append("\".\"");
				}
				sb.append(longName.substring(dotIndex+1)).append("\";\n/\n\n");
			}
		}
	}

	/**
	 * Returns the keys in ddlMap that objKey must follow, or null when there are none. For tables,
	 * views, materialized views, types, functions, procedures and packages, SQLAnalyzer reads
	 * referenced tables, types and functions from the main DDL. Types also gain their supertype or
	 * collection element, and synonyms their target. Index-organized tables and materialized views
	 * have redundant key and NOT NULL statements removed from their lists.
	 */
	private List<String> findDependencies(String objKey, Map<String, List<String>> ddlMap) {
		List<String> returnList = null;
		if (objKey.startsWith("TABLE_") || objKey.startsWith("VIEW_") || isMVKey(objKey) 
				|| objKey.startsWith("TYPE_") || objKey.startsWith("FUNCTION_") || objKey.startsWith("PROCEDURE_")
				|| objKey.startsWith("PACKAGE_")) {
			List<String> ddls = ddlMap.get(objKey);
			if (ddls!=null&&!ddls.isEmpty()) {
				String mainDDL = ddls.get(0);
				if (objKey.startsWith("VIEW_")) {
					// The view text is rebuilt from the first VIEW keyword on, so whatever words
					// come before it do not reach the analyzer.
					mainDDL = "CREATE VIEW " + Token.getStringAfter(mainDDL, "VIEW");
					String afterUnder = Token.getStringAfter(mainDDL, "UNDER");
					if (!afterUnder.isEmpty()) {
						String underObjName = Token.getFirstName(afterUnder,'"','"');
						if (!afterUnder.startsWith("\"")) {
							underObjName = underObjName.toUpperCase(Locale.ROOT);
						}
						if (underObjName.indexOf('.')==-1) {
							// Searching from index 5 skips the five-character prefix: for
							// "VIEW_HR.V" the substring is "HR.", which qualifies an unqualified
							// supertype name.
							int dotIndex = objKey.indexOf('.', 5);
							if (dotIndex!=-1) {
								underObjName = objKey.substring(5,dotIndex+1)+underObjName;
							}
						}
						String underObjKey = "VIEW_"+underObjName;
						if (ddlMap.containsKey(underObjKey)) {
							if (returnList==null) {
								returnList = new ArrayList<String>();
							}
							returnList.add(underObjKey);
						}
					}
				} else if (isMVKey(objKey)) {
					// Only the query is analyzed: the text after AS, unwrapped from brackets if it
					// starts with one, from its SELECT onward.
					mainDDL = Token.getStringAfter(mainDDL, "AS");
					if (mainDDL.startsWith("(")) {
						mainDDL =  Token.getValBetweenBrackets(mainDDL, 1);
					}
					mainDDL = "SELECT "+Token.getStringAfter(mainDDL, "SELECT");
				}
				List<SQLAnalyzer.PDescriptor> PDescrList = SQLAnalyzer.getTablesAndFunctions(mainDDL);
				for (SQLAnalyzer.PDescriptor descr:PDescrList) {
					String ownerSchema = null;
					// The owner schema lies between the first underscore and the first dot:
					// "VIEW_HR.V" gives "HR". It qualifies unqualified references when useSchema
					// is true.
					int underScoreIndex = objKey.indexOf('_');
					int dotIndex = objKey.indexOf('.');
					if (underScoreIndex!=-1&&dotIndex>underScoreIndex) {
						ownerSchema = objKey.substring(underScoreIndex+1,dotIndex);	
					}
					String longName = null;
					if (useSchema) {
						String schema = descr.schema;
						if (schema==null) {
							schema = ownerSchema;
						}
						if (schema!=null) {
							longName = schema+"."+descr.name;
						} else {
							longName = descr.name;
						}
					} else longName = descr.name;
					String key = null;
					// A table reference resolves to a materialized view first, then a table, then
					// a view; the key is kept below only if it exists.
					if (descr.type.equals("table")) {
						key = "MATERIALIZED_VIEW_"+longName;
						if (!ddlMap.containsKey(key)) {
							key = "TABLE_"+longName;
							if (!ddlMap.containsKey(key)) {
								key = "VIEW_"+longName;
							}
						}
					} else if (descr.type.equals("type")) {
						key = "TYPE_"+longName;
					} else if (descr.type.equals("ref type")) {
						key = "REF TYPE_"+longName;
					} else if (descr.type.equals("function")) {
						if (descr.pack!=null) {
							if (useSchema) key= "PACKAGE_"+descr.schema+ "." + descr.pack;
							else key = "PACKAGE_" + descr.pack;
						} else {
							key = "FUNCTION_"+longName;
							if (!ddlMap.containsKey(key)) {
								key = "PROCEDURE_"+longName;
								if (!ddlMap.containsKey(key)) {
									key = null;
									// An unresolved qualified call such as PKG.F treats the
									// qualifier as a package of the owner schema, giving
									// "PACKAGE_HR.PKG".
									if (descr.schema!=null) {
										key = "PACKAGE_"+ownerSchema+"."+descr.schema;
									}
								}
							}
						}
					}
					if (key!=null&&ddlMap.containsKey(key)) {
						if (returnList==null) returnList = new ArrayList<String>();
						returnList.add(key);
					}
				}
				
			}
		}
		if (objKey.startsWith("TYPE_")) {
			List<String> ddls = ddlMap.get(objKey);
			if (ddls!=null&&!ddls.isEmpty()) {
				String mainDDL = ddls.get(0);
				String afterUnder = Token.getStringAfter(mainDDL, "UNDER");
				if (!afterUnder.isEmpty()) {
					String underObjName = Token.getFirstName(afterUnder,'"','"');
					if (!afterUnder.startsWith("\"")) {
						underObjName = underObjName.toUpperCase(Locale.ROOT);
					}
					if (underObjName.indexOf('.')==-1) {
						int dotIndex = objKey.indexOf('.', 5);
						if (dotIndex!=-1) {
							underObjName = objKey.substring(5,dotIndex+1)+underObjName;
						}
					}
					String underObjKey = "TYPE_"+underObjName;
					if (ddlMap.containsKey(underObjKey)) {
						if (returnList==null) {
							returnList = new ArrayList<String>();
						}
						returnList.add(underObjKey);
					}
				} else {
					String beforeOf = Token.getStringBeforeToken(mainDDL, "OF");
					// Collection types (TABLE OF, VARRAY OF) depend on their element type; a REF
					// element is marked "REF TYPE_" so generateObject may declare it forward.
					if (beforeOf.endsWith("TABLE")||beforeOf.contains("VARRAY")||beforeOf.contains("ARRAY")) {
						String afterOf = Token.getStringAfter(mainDDL, "OF");
						String firstToken = Token.getFirstToken(afterOf);
						boolean isRef = firstToken.equalsIgnoreCase("REF");
						if (isRef) {
							afterOf = Token.cutTokenFromFront(afterOf,firstToken);
						}
						String ofObjName = Token.getFirstName(afterOf,'"','"');
						if (!afterOf.startsWith("\"")) {
							ofObjName = ofObjName.toUpperCase(Locale.ROOT);
						}
						if (ofObjName.indexOf('.')==-1) {
							int dotIndex = objKey.indexOf('.', 5);
							if (dotIndex!=-1) {
								ofObjName = objKey.substring(5,dotIndex+1)+ofObjName;
							}
						}
						String ofObjKey = "TYPE_"+ofObjName;
						if (ddlMap.containsKey(ofObjKey)) {
							if (returnList==null) {
								returnList = new ArrayList<String>();
							}
							if (isRef) ofObjKey = "REF TYPE_"+ofObjName;
							returnList.add(ofObjKey);
						}
					}
				}
			}
		}
		else if (objKey.startsWith("SYNONYM_")) {
			List<String> ddls = ddlMap.get(objKey);
			if (ddls!=null&&!ddls.isEmpty()) {
				String mainDDL = ddls.get(0);
				String forObjectName = Token.getNameAfterToken(mainDDL, "FOR",'"','"');
				String refObjKey = findObjKeyForObject(ddlMap, forObjectName);
				if (refObjKey!=null) {
						if (returnList==null) returnList = new ArrayList<String>();
						returnList.add(refObjKey);
				}					
			}
		} else if (objKey.startsWith("TABLE_")) {
			List<String> ddls = ddlMap.get(objKey);
			if (ddls!=null&&!ddls.isEmpty()) {
				String mainDDL = ddls.get(0);
				// An index-organized table's key is part of its main DDL, so the separate ALTER
				// primary key statements are removed.
				if (mainDDL.indexOf("ORGANIZATION INDEX")>-1) { //get rid of additional PK
					removePK(ddls);
				}
			}
		} else if (isMVKey(objKey)) {
			// The materialized view's dependencies found above drive both pruning steps, so the
			// list is never null for these keys.
			if(returnList==null) returnList = new ArrayList<String>();
			removeUnwantedSnapshotPKs(objKey, ddlMap, returnList);
			removeUnwantedSnapshotNotNulls(objKey, ddlMap, returnList);
		}
		
		return returnList;
	}
	/**
	 * Removes ALTER ... MODIFY (...) NOT NULL statements from a materialized view's group: all of
	 * them when removeAllSnapshotNotNulls is set, otherwise only those on columns that are key or
	 * NOT NULL columns in a base table or materialized view it depends on.
	 */
	private void removeUnwantedSnapshotNotNulls(String objKey, Map<String, List<String>> ddlMap,
			List<String> dependencies) {
		List<String> dependentNotNullColNames = null;
		List<String> ddls = ddlMap.get(objKey);
		if (ddls!=null) {
			
			// The scan runs backwards and stops before index 0, so the main DDL is kept and
			// removals do not shift entries still to be visited.
			for (int i = ddls.size()-1; i>0; i--) {
				String ddl = ddls.get(i);
				if (ddl.startsWith("ALTER ")&&ddl.indexOf(" MODIFY")>-1) {
					String modifyClause = Token.getValBetweenBrackets(Token.getStringAfter(ddl, "MODIFY"), 1);
					if (modifyClause.indexOf(" NOT NULL ")>-1) {
						if (removeAllSnapshotNotNulls) {
							ddls.remove(i);
						} else {
							String columnName = Token.getFirstName(modifyClause,'"','"');
							if (dependentNotNullColNames==null) {
								// The base-table column names are gathered once, when the first
								// NOT NULL clause is met.
								dependentNotNullColNames = getDependentNotNullColNames(ddlMap, dependencies);
							}
							for (String dependentNotNullColName:dependentNotNullColNames) {
								if (columnName.equals(dependentNotNullColName)&&!columnName.isEmpty()) {
									ddls.remove(i);
									break;
								}
							}
						}
					}
				}				
			}
		}		
	}
	private static boolean isMVKey(String key) {
		// Materialized view log keys also start with "MATERIALIZED_VIEW_", so they are excluded
		// here.
		return key.startsWith("MATERIALIZED_VIEW_")&&!key.startsWith("MATERIALIZED_VIEW_LOG_");
	}
	/**
	 * Gathers column names from ADD PRIMARY KEY column lists and from MODIFY NOT NULL clauses in
	 * the dependent statements of TABLE_ and MATERIALIZED_VIEW_ dependencies; duplicates are kept.
	 */
	private List<String> getDependentNotNullColNames(Map<String, List<String>> ddlMap,
			List<String> dependencies) {
		List<String> colNames = new ArrayList<String>();
		for (String dependency:dependencies) {
			if (dependency.startsWith("TABLE_")||dependency.startsWith("MATERIALIZED_VIEW_")) {
				List<String> ddls = ddlMap.get(dependency);
				if (ddls!=null) {
					for (int i = 1; i<ddls.size(); i++) {
						String ddl = ddls.get(i);
						if (ddl.startsWith("ALTER ")) {
							if (ddl.indexOf(" PRIMARY KEY")>-1) {
								if (ddl.indexOf(" ADD ")>-1) {
									String afterPK = Token.getStringAfter(ddl, "PRIMARY KEY");
									String columnList = Token.getValBetweenBrackets(afterPK,1);
									String[] pkColumns = columnList.split(",");
									for (int j = 0; j<pkColumns.length; j++) {
										String columnName = Token.getFirstName(pkColumns[j],'"','"');
										colNames.add(columnName);
									}
								}
							} else if (ddl.indexOf(" MODIFY")>-1) {
								String modifyClause = Token.getValBetweenBrackets(Token.getStringAfter(ddl, "MODIFY"), 1);
								if (modifyClause.indexOf(" NOT NULL ")>-1) {
									String columnName = Token.getFirstName(modifyClause,'"','"');
									colNames.add(columnName);
								}
							}
						}
					}
				}
			}
		}
		return colNames;
	}
	/**
	 * Acts only when the group has dependent statements. Index-organized views lose their key
	 * statements outright. Views containing WITH ROWID or GROUP BY keep them. The view's key is
	 * removed only when it depends on exactly one table and no view or materialized view, and its
	 * key name starts with the table key name cut to 27 characters. Example: table key "EMP_PK"
	 * and view key "EMP_PK1" match.
	 */
	private void removeUnwantedSnapshotPKs(String objKey, Map<String, List<String>> ddlMap, List<String> dependencies) {
		// Removes the materialized view PK when it mirrors the PK of the single base table
		List<String> ddls = ddlMap.get(objKey);
		if (ddls!=null&&ddls.size()>1) {
			// Uppercasing lets the keyword checks match whatever case the DDL was written in.
			String mainDDL = ddls.get(0).toUpperCase(Locale.ROOT);
			if ((mainDDL.indexOf("ORGANIZATION INDEX")>-1)) {
				removePK(ddls);
				return;
			} else if (mainDDL.indexOf(" WITH ROWID ")>-1||mainDDL.indexOf(" GROUP BY ")>-1) return;
			
			String tableObjKey = null;
			for (String dependency:dependencies) {
				if (dependency.startsWith("TABLE_")) {
					if (tableObjKey!=null) return; //not one object
					tableObjKey=dependency;
				} else if (dependency.startsWith("VIEW_")||dependency.startsWith("MATERIALIZED_VIEW_")) { 
					return;
				}	
			}
			if (tableObjKey!=null) { // find PKs
				String mvPKDDL = getPKDDL(objKey,ddlMap);
				if (mvPKDDL!=null) {
					String tablePKDDL = getPKDDL(tableObjKey,ddlMap);
					if (tablePKDDL!=null) {
						String mvPKName = Token.getQuotedNameAfterToken(mvPKDDL, "CONSTRAINT");
						String tablePKName = Token.getQuotedNameAfterToken(tablePKDDL, "CONSTRAINT");
						if (tablePKName.length()>27) {
							tablePKName = tablePKName.substring(0,27);
						}
						if (!tablePKName.isEmpty()&&mvPKName.startsWith(tablePKName)) {
							removePK(ddls);
						}
					}
				}
			}
		}
		
	}

	/**
	 * Removes the primary key from a group, scanning back from the last statement to index 1.
	 * Every ALTER mentioning PRIMARY KEY goes; an ADD records the key name and columns. MODIFY NOT
	 * NULL on those columns goes, and so does a CREATE UNIQUE INDEX named like the key. Example:
	 * [CREATE, ADD PK (ID), MODIFY ID NOT NULL] leaves [CREATE].
	 */
	private void removePK(List<String> ddls) {
		String pkName = null;
		String[] pkColumns = new String[0];
		boolean modifyNotNullFound = false; 
		for (int i = ddls.size()-1; i>0; i--) {
			String ddl = ddls.get(i);
			if (ddl.startsWith("ALTER ")) {
				if (ddl.indexOf(" PRIMARY KEY")>-1) {
					if (ddl.indexOf(" ADD ")>-1) {
						pkName = Token.getQuotedNameAfterToken(ddl, "CONSTRAINT");
						String afterPK = Token.getStringAfter(ddl, "PRIMARY KEY");
						String columnList = Token.getValBetweenBrackets(afterPK,1);
						pkColumns = columnList.split(",");
						for (int j = 0; j<pkColumns.length; j++) {
							pkColumns[j] = Token.getFirstName(pkColumns[j],'"','"');
						}
					}
					ddls.remove(i);
					// A NOT NULL seen before the key columns were known cannot be matched yet, so
					// the scan restarts from the end; the loop's decrement makes i the last index
					// again.
					if (modifyNotNullFound) i = ddls.size();
				} else if (ddl.indexOf(" MODIFY")>-1) {
					String modifyClause = Token.getValBetweenBrackets(Token.getStringAfter(ddl, "MODIFY"), 1);
					if (modifyClause.indexOf(" NOT NULL ")>-1) {
						modifyNotNullFound = true;
						String columnName = Token.getFirstName(modifyClause,'"','"');
						for (int j = 0; j<pkColumns.length; j++) {
							if (columnName.equals(pkColumns[j])&&!columnName.isEmpty()) {
								ddls.remove(i);
								break;
							}
						}
					}
				}
			} else if (pkName!=null) {
				if (ddl.startsWith("CREATE UNIQUE")) {
					String indexName = Token.getQuotedNameAfterToken(ddl, "INDEX");
					// The schema part before the dot is dropped so the bare index name can match
					// the key name.
					indexName = indexName.substring(indexName.indexOf('.')+1);
					if (indexName.equals(pkName)) {
						ddls.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Returns the first dependent ALTER statement containing " PRIMARY KEY " and " ENABLE", or
	 * null; index 0 is skipped as the main DDL.
	 */
	private String getPKDDL(String objKey, Map<String, List<String>> ddlMap) {
		List<String> ddls = ddlMap.get(objKey);
		if (ddls!=null) {
			for (int i = 1; i<ddls.size(); i++) {
				String ddl = ddls.get(i);
				if (ddl.startsWith("ALTER ")&&ddl.indexOf(" PRIMARY KEY ")>-1&&ddl.indexOf(" ENABLE")>-1) {
					return ddl;
				}
			}
		}
		return null;
	}
	
	/**
	 * Lookup order is table, view, MATERIALIZED_VIEW, cluster, synonym.
	 */
	private List<String> findDDLsForTableViewOrMV(Map<String, List<String>> ddlMap, String objName) {
		String objKey = "TABLE_"+objName; 
		List<String> mapDDLs = ddlMap.get(objKey);
		if (mapDDLs==null) {
			objKey = "VIEW_"+objName; 
			mapDDLs = ddlMap.get(objKey);
			if (mapDDLs==null) {
				objKey = "MATERIALIZED_VIEW_"+objName; 
				mapDDLs = ddlMap.get(objKey);
				if (mapDDLs==null) {
					objKey = "CLUSTER_"+objName; 
					mapDDLs = ddlMap.get(objKey);
					if (mapDDLs==null) {
						objKey = "SYNONYM_"+objName; 
						mapDDLs = ddlMap.get(objKey);
					}
				}
			}
		}
		return mapDDLs;
	}

	private String findObjKeyForObject(Map<String, List<String>> ddlMap, String objName) {
		// The order of objTypes decides ties: a table and a synonym with the same name resolve to
		// the table.
		for (int i = 0; i<objTypes.length; i++) {
			String objKey = objTypes[i] + "_" + objName;
			if (ddlMap.containsKey(objKey)) {
				return objKey;
			} 
		}
		return null;
		
	}

	/**
	 * One result row: the fields are filled from query columns 1 to 6 (schema, name, type,
	 * pschema, pname, DDL), and name and schema may be completed later by parseSchemaAndName.
	 */
	class DDL_Row {
		String schema;
		String name;
		String type;
		String ddl;
		String pschema;
		String pname;
		String ptype;
		
	}
	/**
	 * One element gives it in single quotes; several give "' = ''" plus the first element plus
	 * "'''"; an empty list gives null.
	 */
	private static String getCondition(List<String>list) {
		String res = null;
		if (list.size()==1) {
			res = "'"+list.get(0)+"'";
		} else if (list.size()>1){
			res = "' = ''"+list.get(0)+"'''";
		}
		return res;	
	}
	/**
	 * Joins names with doubled quotes and commas: [A, B] gives "''A'',''B''", and an empty list
	 * gives null.
	 */
	private static String getInElements(List<String>list) {
		String res = null;
		for (String name:list) {
			if (res==null) res = "''"+name+"''";
			else res=res+",''"+name+"''";
		}
		return res;
	}
	
	/**
	 * Packs quoted names into parameter chunks of at most about 4000 characters, each started by
	 * the next prefix in pref. Example: with names A and B the result is
	 * ",table_expr1=>'''A'',''B'''". Once the last prefix in pref is reached, the remaining names
	 * go into that final chunk.
	 */
	private static String getTExpression(List<String>list,String pref[]) {
		   String res="";
		   int cl=0;
		   if (list.size()>0) {
			   String tres=null;
			   boolean first = true;
			   int k = 0; //prefix index
			   for (String name:list) {
				   // Quotes inside names go through StringUtilities.fixSingleQuoteInName before
				   // the name is wrapped in doubled quotes.
				   String tname = "''"+StringUtilities.fixSingleQuoteInName(name)+"''";
				   // cl measures only the current chunk. A new prefix starts when adding the next
				   // name would pass 4000 characters and a later prefix is left; each later prefix
				   // begins with a quote that closes the chunk before it.
				   if (cl+tname.length()>4000&&k<pref.length-1) {
					   res=res+tres;
					   tres=null;
					   k++;
					   first=true;
					   
				   }
				   
				   if (tres==null) tres=pref[k];
				   if (first) {
					   first = false;
					   tres = tres+tname;
				   } else
					   tres = tres+","+tname;
				   cl =  tres.length();
			   }		   

			   // Only the last chunk needs a closing quote added here; earlier chunks are closed
			   // by the next prefix.
			   res = res+tres+"'";
		   }
		   return res;
		}
	
	static char DOT = '.';
	/**
	 * Lookup order for findObjKeyForObject when resolving grant and synonym targets.
	 */
	private static final String[] objTypes = {"TABLE","VIEW","MATERIALIZED_VIEW","SEQUENCE","PROCEDURE","FUNCTION","PACKAGE","TYPE","SYNONYM","DB_LINK"};
	/**
	 * Type order for writing the script: types and sequences first, then clusters, tables and
	 * views, then comments and constraints, then code objects, synonyms, indexes and triggers.
	 * Dependencies found by findDependencies can still pull an object earlier.
	 */
	private static List<String> types_order = new ArrayList<String>();
	static {
		types_order.add("TYPE");
		types_order.add("TYPE BODY");
		types_order.add("SEQUENCE");
		types_order.add("CLUSTER");
		types_order.add("TABLE");
		types_order.add("MATERIALIZED_VIEW");
		types_order.add("VIEW");
		types_order.add("COMMENT");
		types_order.add("CONSTRAINT");
		types_order.add("REF_CONSTRAINT"); 
		types_order.add("MATERIALIZED_VIEW_LOG");
		types_order.add("DIMENSION");
		types_order.add("FUNCTION");
		types_order.add("PROCEDURE");
		types_order.add("PACKAGE");		
		types_order.add("DB_LINK");
		types_order.add("SYNONYM");
		types_order.add("INDEX");
		types_order.add("TRIGGER");
		types_order.add("PACKAGE_BODY");
	}
	
	/**
	 * The order of flags in getDBMS_MD_Options.
	 */
	public static List<String>PARAM_LIST = new ArrayList<String>();
	static {
		PARAM_LIST.add("tables");
		PARAM_LIST.add("views");
		PARAM_LIST.add("indexes");
		PARAM_LIST.add("triggers");
		PARAM_LIST.add("constraints");
		PARAM_LIST.add("mviews");
		PARAM_LIST.add("mvlogs");
		PARAM_LIST.add("types");
		PARAM_LIST.add("seq");
		PARAM_LIST.add("syn");
		PARAM_LIST.add("psyn");
		PARAM_LIST.add("pack");
		PARAM_LIST.add("proc");
		PARAM_LIST.add("func");
		PARAM_LIST.add("clust");
		PARAM_LIST.add("dim");
		PARAM_LIST.add("obj_grants");
		PARAM_LIST.add("partitions");
		PARAM_LIST.add("comments");
		PARAM_LIST.add("storage");
		PARAM_LIST.add("bytesize");
		PARAM_LIST.add("showschema");
		PARAM_LIST.add("all_dependent");
		
	}
	/**
	 * The first prefix opens the string argument and each later one closes the previous chunk, so
	 * at most eight chunks of table names can be passed.
	 */
	static String tpref[]= {",table_expr1=>'",
							 "',tbl2=>'","',tbl3=>'",
							 "',tbl4=>'","',tbl5=>'",
							 "',tbl6=>'","',tbl7=>'",
							 "',tbl8=>'"};
	/**
	 * The view-name counterpart of tpref, with the same chunk layout.
	 */
	static String vpref[]= {",view_expr1=>'",
							 "',vw2=>'","',vw3=>'",
							 "',vw4=>'","',vw5=>'",
							 "',vw6=>'","',vw7=>'",
							 "',vw8=>'"};	
}
