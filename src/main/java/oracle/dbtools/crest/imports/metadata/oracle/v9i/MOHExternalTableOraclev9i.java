/*
 * Imports the storage properties of Oracle external tables into the storage design. The extract
 * method returns an empty list, so only generate does work: for each selected object of type
 * EXTERNAL TABLE it queries the external-table and location views, creates or reuses the
 * relational table and its Oracle table proxy, and copies directories, reject limit, driver and
 * access parameters onto the proxy. For the ORACLE_HIVE driver, recognised Hive settings are moved
 * from the access parameters into table and column properties. The prepared statements live only
 * for one generate call, and the Hive UDP library is created once at the end if any Hive table was
 * seen.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v9i;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.MOHTable;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.DirectoryOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.common.util.Closeables;

public class MOHExternalTableOraclev9i extends AbstractMOHandler{

	public static final String OBJECT_TYPE = "EXTERNAL TABLE";
	private static final Logger LOGGER = new Logger(MOHExternalTableOraclev9i.class);
	
	/**
	 * Chooses the dba_ catalog views when true and the all_ views otherwise, in both queries.
	 */
	protected boolean dbaUser;
	
	public MOHExternalTableOraclev9i(AbstractDBMExtractionHandler dbmeHandler,boolean dbaUser){
		super(dbmeHandler);
		this.dbaUser = dbaUser;
	}
    public String getType() {
        return MOHExternalTableOraclev9i.OBJECT_TYPE;
    }
    
	@Override
	public List extract(Connection sqlConnection, List schemas) throws Exception {
		// Nothing is listed at extraction; objects reach generate through selectedObjects.
		return Collections.EMPTY_LIST;
	}

	/**
	 * Set during generate when any row uses the Hive driver; reset at the start of each call
	 * because it is a field.
	 */
	boolean shouldCreateHiveUDPLibrary = false;
    
	/**
	 * Prepared lazily by initParallel, shared across all objects of one generate call, then closed
	 * and nulled at the end of generate.
	 */
	PreparedStatement parallelStmt = null;
	public void generate(Connection sqlConnection, List selectedObjects,ImportLogger importLog) throws Exception{
		 
	     StorageDesign stoDes = getStorageDesign();
	     // Without an Oracle storage design there is nowhere to store proxies, so no object is
	     // processed.
	     if ((stoDes == null) || !(stoDes instanceof StorageDesignOracle)){
	    	 LOGGER.error("Unable to find Storage Design!");
	    	 return;
	     }
	     shouldCreateHiveUDPLibrary = false;
		 PreparedStatement statement = null;
	     try{
	     
		 for (int i = 0; i < selectedObjects.size(); i++) {
				DBObject dbo = (DBObject)selectedObjects.get(i);
				String ownerName = dbo.getSchema();
				ResultSet rs = null;
				try{
					if (MOHExternalTableOraclev9i.OBJECT_TYPE.equalsIgnoreCase(dbo.getType())){
				
						try{
								// The query is prepared once and reused; only the two bind values
								// change per object.
								if (statement == null) {
									StringBuffer buffer= new StringBuffer();
									buffer.append("SELECT").append(' ');
									buffer.append("b.").append("LOCATION").append(',');
									buffer.append("b.").append("directory_name").append(',');
									buffer.append("DEFAULT_DIRECTORY_NAME").append(',');
									buffer.append("REJECT_LIMIT").append(',');
									buffer.append("PROPERTY").append(',');
									buffer.append("TYPE_NAME").append(',');
									buffer.append("ACCESS_PARAMETERS").append(' ');
									buffer.append("FROM").append(' ');
									buffer.append(dbaUser ? "dba_external_tables" : "all_external_tables").append(' ').append("a").append(',');
									buffer.append(dbaUser ? "dba_external_locations" : "all_external_locations").append(' ').append("b").append(' ');
									buffer.append("WHERE").append(' ');
									buffer.append("a.").append("OWNER").append('=').append('?').append(' ');
									buffer.append("AND").append(' ');
									buffer.append("a.").append("TABLE_NAME").append('=').append('?').append(' ');
									buffer.append("AND").append(' ');
									// The (+) outer joins keep a table without locations in the
									// result, as one row whose LOCATION and directory_name are
									// null.
									buffer.append("a.").append("OWNER").append('=').append("b.").append("OWNER").append("(+) ");
									buffer.append("AND").append(' ');
									buffer.append("a.").append("TABLE_NAME").append('=').append("b.").append("TABLE_NAME").append("(+)");
									statement = sqlConnection.prepareStatement(buffer.toString());
								}
								statement.setString(1,ownerName);
								statement.setString(2, dbo.getName());
								rs = statement.executeQuery();
							}catch(Exception e){
								LOGGER.error("MOHExternalTableOraclev9i.extract():", e);
							}
			
						Table table = null;
						TableProxyOracle externalTable = null;
						// rs is null when preparing or running the query failed; that error is
						// only logged, and the object is still counted and marked handled below.
						if (rs != null){
							while(rs.next()){
								StorageDesignOracle storageDesign = (StorageDesignOracle)stoDes;
								String name = dbo.getName();
								String location = rs.getString("LOCATION");
								String dirName = rs.getString("directory_name");
								String defDirName = rs.getString("DEFAULT_DIRECTORY_NAME");
								String rejectLimit = rs.getString("REJECT_LIMIT");
								String projColumn = rs.getString("PROPERTY");
								String driverType = rs.getString("TYPE_NAME");
								String accessParams = rs.getString("ACCESS_PARAMETERS");
								// Each location gives one row, so table-level values are set from
								// the first row only; every row, including the first, adds its
								// location at the end of the loop.
								if (externalTable == null){
									
									if (accessParams == null) accessParams = "";
									else accessParams = accessParams.trim();
									
									// An object already linked to a table keeps that table and
									// proxy; otherwise a new table is created with the object's
									// schema and name.
									if (dbo.getTable() != null){
										table = (Table)dbo.getTable();
										externalTable = (TableProxyOracle) dbo.getTableProxy();
									}
									else{
										table = getRelationalDesign().createTable();
										table.setSchema(dbo.getSchema());
										// A mixed or lower case schema or name, e.g. "Sales", is
										// marked as quoted so the case is kept; "SALES" is not.
										if (!dbo.getSchema().equals(dbo.getSchema().toUpperCase())){
											if (table.getSchemaObject() != null)
												table.getSchemaObject().setNameHasQuotes(true);
										}
										table.setName(dbo.getName());
							            if (!dbo.getName().equals(dbo.getName().toUpperCase())){
							                table.setNameHasQuotes(true);
							            }
										dbo.setTable(table);
										stampModelObject(table, dbo);
										// The proxy is looked up in the storage design by the new
										// table's object ID.
										externalTable = (TableProxyOracle)storageDesign.getTableProxySet().getProxy(table.getObjectID());
										externalTable.setName(name);
							            if (!name.equals(name.toUpperCase())) externalTable.setNameHasQuotes(true);
									    dbo.setTableProxy(externalTable);
									}
									table.setTypeID("6");
									if (externalTable != null){
										externalTable.setName(name);
							            if (!name.equals(name.toUpperCase())) externalTable.setNameHasQuotes(true);
										externalTable.setProjectColumn(projColumn);
										
										externalTable.setOrganization("EXTERNAL");
										if ((defDirName != null) && !defDirName.isEmpty()){
											// If the default directory is not in the design, the
											// proxy keeps the bare directory name instead.
											DirectoryOracle directory = (DirectoryOracle)storageDesign.getDirectorySet().getByName(defDirName);
											externalTable.setDefaultDir(directory);
											if (directory == null) externalTable.setDefaultDirName(defDirName);
										}
										externalTable.setRejectLimit(rejectLimit);
					
										externalTable.setAccessDriverType(driverType);
										
										// Runs before the access parameter type is chosen, so the
										// stored spec holds only the Hive lines that were not
										// recognised.
										accessParams = processAndClearHiveAccessParams(externalTable,accessParams, driverType);
										
										// Compared without regard to case, so any spelling of
										// ORACLE_HIVE matches.
										if ("ORAcLE_HIVE".equalsIgnoreCase(driverType)){
											shouldCreateHiveUDPLibrary = true;
										}
										// Drivers starting with ORACLE_ store the parameters as an
										// opaque format spec; any other or null driver stores them
										// as a CLOB subquery.
										if (driverType != null && driverType.toUpperCase().startsWith("ORACLE_")){
											externalTable.setAccessParametersType("Opaque Format Spec");
											externalTable.setOpaqueFormatSpec(accessParams);
										}
										else{
											externalTable.setAccessParametersType("CLOB Subquery");
											externalTable.setClobSubquery(accessParams);
										}
										
										initParallel(sqlConnection, externalTable, ownerName, parallelStmt);
										
										stampModelObject(externalTable, dbo);
									}
								}
								externalTable.addLocation(dirName, location);
			                }
							rs.close();
						}
						importLog.incrementImportedStatements();
						addToHandledObjects(dbo);
					}
				}finally{
					Closeables.close(rs);
				}
		 }
		 // the Hive UDP library is created once, after all selected objects are processed
		 if (shouldCreateHiveUDPLibrary){
		      // A failure while creating the library is ignored and does not stop the import.
		      try{
		    	  if (getDesign() != null)
		    		  MOHTable.createHiveUDPLibrary(getDesign());
		      }catch(Exception e){}
		  }
		}
		 finally{
		   Closeables.close(parallelStmt,statement);
		   // Nulled so that the next generate call prepares a fresh statement instead of reusing a
		   // closed one.
		   parallelStmt = null;
		 }
		
	}
	
	/**
	 * Only acts for the Hive driver with a non-blank spec; otherwise spec is returned unchanged.
	 * The spec is split into logical parameters, recognised ones are applied to the table and
	 * dropped, and the rest are joined back. Because getParametersList keeps the line breaks, the
	 * joined text reproduces the unrecognised lines as written. Hive defaults are filled in
	 * afterwards, so explicit values from the spec win.
	 */
	public static String processAndClearHiveAccessParams(TableProxyOracle tp,String spec, String driverType){
		
		String tspec = spec.trim();
	
		if (("ORAcLE_HIVE".equalsIgnoreCase(driverType)) && (spec != null) && !"".equals(tspec)){
			List list = getParametersList(tspec);
			list = processAndClearRecognized(tp, list);
			spec="";
			Iterator it = list.iterator();
			while(it.hasNext()){
				String param = (String)it.next();
				spec+=param;
			}
			resetHiveProperties(tp);
		}
		return spec;
	}
	
	private static void resetHiveProperties(TableProxyOracle tp){
		// Blank Hive names become the lower-cased model name, e.g. table EMP gets emp, and a blank
		// Hive schema becomes "default".
		Table table = (Table)tp.getObject();
		String hname = table.getProperty(MOHTable.HIVE_NAME);
		if (hname == null || "".equals(hname)){
			table.setProperty(MOHTable.HIVE_NAME, table.getName().toLowerCase());
		}
		String hschema = table.getProperty(MOHTable.HIVE_SCHEMA);
		if (hschema == null || "".equals(hschema)){
			table.setProperty(MOHTable.HIVE_SCHEMA, "default");
		}
		
		Iterator it = table.getElementsCollection().iterator();
		while(it.hasNext()){
			ContainedObject co = (ContainedObject)it.next();
			hname = co.getProperty(MOHTable.HIVE_NAME);
			if (hname == null || "".equals(hname)){
				co.setProperty(MOHTable.HIVE_NAME, co.getName().toLowerCase());
			}
		}
	}
	
	private static List getParametersList(String spec){
		List<String> list = new ArrayList<String>();
		String current = "";
		// Lines ending in a backslash, or a backslash before a carriage return, continue onto the
		// next line. For "a=1\\\nb\nc" the parts are "a=1\\", "b" and "c", giving two items:
		// "a=1\\\nb\n" and "c".
		String []parts = spec.split("\n");
		for (int i = 0; i < parts.length; i++){
			String part = parts[i];
			if (i != parts.length -1) current+=part+"\n";
			else current+=part;
			if (!(part.endsWith("\\") || part.endsWith("\\\r"))){
				list.add(current);
				current="";
			}
		}
		return list;
	}
	
	private static List processAndClearRecognized(TableProxyOracle tp,List params){
		List list = new ArrayList();
		Iterator it = params.iterator();
		while(it.hasNext()){
			String item = (String)it.next();
			if (!processedHiveParam(tp, item)) list.add(item);
		}
		return list;
	}
	
	private static boolean processedHiveParam(TableProxyOracle tp,String param){
		
		// Checked in order: table name, then data mode, then column map; the first match consumes
		// the parameter.
		if (processedHiveTableNameParam(tp,param)) return true;
		
		if (processedHiveDataModeParam(tp,param)) return true;
		
		if (processedHiveColMapParam(tp,param)) return true;
		
		return false;
	}
	
    /**
     * Extracts the Hive table name and schema from a qualified name.
     */
	private static boolean processedHiveTableNameParam(TableProxyOracle tp,String param){
		// The value follows the first ':' or, if there is none, the first '='. For
		// "com.oracle.bigdata.tablename=db1.t1" the Hive schema becomes db1 and the name t1. A
		// value with no dot, or one starting with a dot, sets only the name.
		if (param.startsWith("com.oracle.bigdata.tablename")){
			int ind = param.indexOf(':');
			if (ind == -1){
				ind = param.indexOf('=');
			}
			if (ind > -1){
				Table table = (Table)tp.getObject();
				String p = param.substring(ind+1).trim();
				p = p.replace("\n", "");
				p = p.replace("\r", "");
				ind = p.indexOf('.');
				String name = p;
				if (ind > 0){
					name = p.substring(ind+1);
					String schema = p.substring(0,ind);
					table.setProperty(MOHTable.HIVE_SCHEMA, schema);
				}
				table.setProperty(MOHTable.HIVE_NAME, name);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Extracts column names and their Hive column names.
	 */
	private static boolean processedHiveColMapParam(TableProxyOracle tp,String param){
		// Line breaks, backslashes and square brackets are removed and the text is split on '}'.
		// For "[{columnName:c0,field:h0},{columnName:c1,field:h1}]" the pieces are
		// "{columnName:c0,field:h0" and ",{columnName:c1,field:h1". The text after '{' is split on
		// commas.
		if (param.startsWith("com.oracle.bigdata.colMap")){
			int ind = param.indexOf(':');
			if (ind == -1){
				ind = param.indexOf('=');
			}
			if (ind > -1){
				Table table = (Table)tp.getObject();
				String p = param.substring(ind+1).trim();
				p = p.replaceAll("\n", "");
				p = p.replace("\r", "");
				p = p.replaceAll("\\\\", "");
				p = p.replace("[", "");
				p = p.replace("]", "");
				String []pairs = p.split("}");
				for (int i = 0; i < pairs.length; i++){
					String pair = pairs[i];
					if (!"".equals(pair)){
						//for [{columnName:t2c0,field:t2c0},{columnName:t2c1,field:t2c1}]
						int br = pair.indexOf('{');
						if (br > -1)
							pair = pair.substring(br+1);
						//pair should be "columnName:t2c0,field:t2c0"
						String []parts = pair.split(",");
						// Only pieces with exactly two comma parts are used. The keys are not
						// checked: the first part names the model column and the second its Hive
						// field. The parameter counts as processed even when no column matches, so
						// it is still dropped from the spec.
						if (parts.length == 2){
							String cname ="";
							int col = parts[0].indexOf(':');
							if (col > -1){
							  pair = parts[0];
							  cname = pair.substring(col+1);
							  cname = Token.getName(cname);
							  
							}
							col = parts[1].indexOf(':');
							String fname = "";
							if (col > -1){
								pair = parts[1];
								fname = pair.substring(col+1);
								fname = Token.getName(fname);
								
							}
							if (!"".equals(fname) && !"".equals(cname)){
								ContainedObject co = table.getElementByName(cname);
								if (co != null){
									co.setProperty(MOHTable.HIVE_NAME, fname);
								}
							}
						}
					}
				}
				return true;
			}
		}
		return false;
	}
	
    private static boolean processedHiveDataModeParam(TableProxyOracle tp,String param){
		
		if (param.startsWith("com.oracle.bigdata.datamode")){
			int ind = param.indexOf(':');
			if (ind == -1){
				ind = param.indexOf('=');
			}
			if (ind > -1){
				String p = param.substring(ind+1).trim();
				p = p.replace("\n", "");
				p = p.replace("\r", "");
				// The trimmed text after ':' or '=' is stored unchanged as the row processing
				// mode.
				tp.setBigDataRowProcessing(p);
				return true;
			}
		}
		return false;
	}
    
   
    
    /**
     * The parameter carries the current value of the parallelStmt field. When it is null, the
     * statement is prepared here and stored back in the field so later objects reuse it.
     */
    private void initParallel(Connection sqlConnection, TableProxyOracle externalTable, String owner,
    		PreparedStatement parallelStmt) throws Exception{
    	ResultSet rs = null;
    	try{
				if (parallelStmt == null) {
					StringBuffer buffer= new StringBuffer();
					buffer.append("SELECT").append(' ');
					buffer.append("DEGREE").append(' ');
					buffer.append("FROM").append(' ');
					buffer.append(dbaUser ? "dba_all_tables" : "all_all_tables").append(' ');
					buffer.append("WHERE").append(' ');
					buffer.append("OWNER").append('=').append('?').append(' ');
					buffer.append("AND").append(' ');
					buffer.append("TABLE_NAME").append('=').append('?');
					parallelStmt = sqlConnection.prepareStatement(buffer.toString());
					this.parallelStmt = parallelStmt;
				}
				parallelStmt.setString(1,owner);
				parallelStmt.setString(2, externalTable.getName());
				rs = parallelStmt.executeQuery();
				if (rs != null){
					if(rs.next()){
						String parallel = rs.getString("DEGREE");
						// A DEGREE of 1 means no parallelism; any other value, e.g. "4", sets
						// parallel to YES with that degree. Errors, including a missing row, are
						// logged and leave the proxy unchanged.
						if ("1".equals(parallel.trim())){
							externalTable.setParallel("NO");
						}
						else{
							externalTable.setParallel("YES");
							externalTable.setDegree(parallel.trim());
						}
					}
					rs.close();
				}
	    }
    	catch(Exception e){
			LOGGER.error("MOHExternalTableOraclev9i.initParallel():", e);
		}
		finally{
			 Closeables.close(rs);
	    }
	}
	
	/**
	 * Removes the first parenthesised group and recurses on the rest. "NUMBER(10) NOT NULL"
	 * becomes "NUMBER NOT NULL", and "VARCHAR2(20)" becomes "VARCHAR2" because the ')' is the last
	 * character. A '(' at index 0 leaves the input unchanged.
	 */
	protected String removeBrackets(String input){
		String result;
		int length = input.length();
		int ind = input.indexOf('(');
		
		if (ind > 0){
			result = input.substring(0, ind);
			
			int close_ind = input.indexOf(')');
			if (close_ind > 0 && close_ind < length-1){
				String rest = input.substring(close_ind+1, length);
				result = result.trim()+" "+removeBrackets(rest).trim();
			}
		}
		else result = input;
		
		return result;
	}
}
