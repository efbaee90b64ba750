/*
 * Answers a "dataguide" request by turning its schema, table and column parameters into per-table
 * column lists. For each column it looks up the stored JSON data guide in the database's JSON
 * dictionary views, then streams every result to the request's writer as JSON.
 * processDataGuideRequest drives the flow: getTableHelpers builds TableHelper entries, and
 * isDBAUser picks DBA_ or ALL_ views. The column-listing helpers fill a helper's columns when "*"
 * or only tables are given, and getDataGuidesForColumns produces the results. Columns with no
 * stored guide are computed with json_dataguide, once the schema and object names pass DBMS_ASSERT
 * checks. Each result is a String array laid out as label, value, label, value.
 */
package oracle.dbtools.crest.imports.metadata;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.metadata.JSONObjToStreamTransformer;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.string.StringUtilities;
import oracle.dbtools.common.util.Closeables;

/**
 * Handles "dataguide" requests and collects JSON data guides for table columns.
 *
 */

public class DataGuideRequestProcessor {
	
	/**
	 * Returns null unless the first "oper" value equals "dataguide", ignoring case; otherwise it
	 * returns a result marked processed, even when some tables fail.
	 */
	public static RequestManager.RequestResult processDataGuideRequest(Connection conn, String url, RequestManager.ContentWrapper cw, Map<String,Boolean> options){
		String[] opers = cw.getParameterValues("oper");
		if(opers.length > 0 && opers[0] != null && "dataguide".equalsIgnoreCase(opers[0])){
			List<String[]> guides = new ArrayList<String[]>();
			RequestManager.RequestResult rr = new RequestManager.RequestResult();
			rr.contentType = RequestManager.CT_JSON_UTF8;
			cw.getParameterValues("column");
			List<TableHelper> list = getTableHelpers(conn, url, cw);
			boolean dbaUser = false;
			// The DBA check costs two queries, so it runs only when at least one table helper
			// exists.
			if(list.size() > 0){
				dbaUser = isDBAUser(conn);
			}
			for(TableHelper th : list){
				//expand *
				try{
					// In "*" mode, columns come from character and LOB columns. With only tables
					// given, columns come from declared JSON columns. Otherwise the columns parsed
					// from the request are used as they are.
					if(th.allColumns){
						getCompatibleForJsonColumns(conn,th,dbaUser);
						guides.addAll( getDataGuidesForColumns(conn,th,dbaUser));
					}else if(th.declaredJsonColumns){
						getDeclaredJsonColumns(conn,th,dbaUser);
						guides.addAll(getDataGuidesForColumns(conn,th,dbaUser));
					}else{
						guides.addAll(getDataGuidesForColumns(conn,th,dbaUser));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			try {
				// returnedWriter is set only if writing and flushing succeed, while processed is
				// set either way.
				JSONObjToStreamTransformer.addListOfObjectsInArrays(guides, cw.getWriter(), true);
				cw.getWriter().flush();
				rr.returnedWriter = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			rr.processed = true;
			return rr;
		}
		return null;
	}
	
	/**
	 * Yields an empty list unless a non-empty schema and at least one table are given. Explicit
	 * column mode needs exactly one table and some columns, and each column value becomes its own
	 * helper. For example, column=details and column=(a,b) give two helpers holding [details] and
	 * [a, b]. With several tables, or no columns, each table gets a helper flagged for declared
	 * JSON columns.
	 */
	static List<TableHelper> getTableHelpers(Connection conn, String url, RequestManager.ContentWrapper cw){
		List<TableHelper> list = new ArrayList<TableHelper>();
		String defSchema = cw.getParameter("schema");
		String[] tables = cw.getParameterValues("table");
		String[] columns = cw.getParameterValues("column");
		if(defSchema != null && !defSchema.isEmpty() && tables.length > 0){
			if(tables.length == 1 && columns != null && columns.length > 0){
				String table = tables[0];
				for(String column : columns){
					TableHelper th = new TableHelper();
					th.schema = defSchema;
					th.table = table;
					// A "*" value discards helpers built so far and returns a single all-columns
					// helper at once, so later column values are ignored.
					if("*".equals(column)){
						if(list.size() > 0){
							list.clear();
						}
						th.allColumns = true;
						list.add(th);
						return list;
					}else if(column.startsWith("(", 0) && column.endsWith(")")){
						// The bracket contents are split on commas and each part is added
						// untrimmed, so "(a, b)" keeps the leading space of " b".
						String comp = Token.getValBetweenBrackets(column);
						String[] parts = comp.split(",");
						for(String part : parts){
							th.columns.add(part);
						}
					}else{
						th.columns.add(column);
					}
					list.add(th);
				}
			}else{
				for(String table : tables){
					TableHelper th = new TableHelper();
					th.schema = defSchema;
					th.table = table;
					th.declaredJsonColumns = true;
					list.add(th);
				}
			}
		}
		return list;
	}
	
	public static List<String[]> getDataGuideForColumns(Connection conn, String url, RequestManager.ContentWrapper cw, Map<String,Boolean> options){
		List<String[]> list = new ArrayList<String[]>();
		//test
		String[] guide = new String[4];
		guide[0] = "name";
		guide[1] = "column1";
		guide[2] = "dataguide";
		
		guide[3] = "{\r\n" + 
				"\r\n" + 
				"    \"class\": \"oracle.dbtools.crest.model.design.storage.oracle.v10g.SequenceOraclev10g\",\r\n" + 
				"    \"objectType\": \"SEQUENCE\",\r\n" + 
				"    \"name\": \"DEF_SEQUENCE1\",\r\n" + 
				"    \"sourceObjSchema\": \"DMWTEST\",\r\n" + 
				"    \"sourceObjName\": \"DEF_SEQUENCE1\",\r\n" + 
				"    \"commentInRDBMS\": \"\",\r\n" + 
				"    \"cache\": \"20\",\r\n" + 
				"    \"cycle\": \"NO\",\r\n" + 
				"    \"incrementBy\": \"1\",\r\n" + 
				"    \"maxValue\": \"9999999999999999999999999999\",\r\n" + 
				"    \"minValue\": \"1\",\r\n" + 
				"    \"noCache\": \"NO\",\r\n" + 
				"    \"order\": \"NO\",\r\n" + 
				"    \"session\": \"NO\",\r\n" + 
				"    \"startWith\": \"1\",\r\n" + 
				"    \"user\": \"DMWTEST\",\r\n" + 
				"    \"userName\": \"DMWTEST\",\r\n" + 
				"    \"lastNumber\": \"1\",\r\n" + 
				"    \"synonyms\": [ ]\r\n" + 
				"\r\n" + 
				"}";
		list.add(guide);
		
		return list;
	}
		
	/**
	 * A null connection gives false. The result rows are never read: the answer is true only if
	 * both queries against DBA views run without error. Any SQLException or other exception yields
	 * false, which makes callers fall back to ALL_ views.
	 */
	public static boolean isDBAUser(Connection conn){
		  if(conn==null) return false;  
		  PreparedStatement statement = null;
		  ResultSet rs = null;
		  try{
			  try{
				String sql = "SELECT 1 FROM DBA_USERS where username = 'SYSTEM'";
				statement = conn.prepareStatement(sql);
				rs = statement.executeQuery();
				// The first statement is closed before the variables are reused, so the finally
				// block only has to close the second pair.
				Closeables.close(rs, statement);
				sql = "SELECT count(*) FROM DBA_ALL_TABLES where owner = 'sYSt3478'";
				statement = conn.prepareStatement(sql);
				rs = statement.executeQuery();//will throw an exception e.g. table or view does not exist
				return true;
			  }catch(SQLException se){
				  return false;
			  }finally{
				  Closeables.close(rs, statement);
			  }
		  }catch(Exception ex){
			  return false;
		  }
	  }
	
	  private static void initJSON_DataGuides(Connection sqlConnection,List<TableHelper> helpers) throws Exception{
		  boolean dbaUser = isDBAUser(sqlConnection);
		  String schemaName = "";
		  String cur_schema = "";
		  try{
			  schemaName = sqlConnection.getMetaData().getUserName();
		  }catch(Exception e){
		  }
		  for (TableHelper th : helpers){
			  if(th.allColumns || th.declaredJsonColumns){
				  
			  }
		  }
	
	      List<DBObject> flat_dgs = new ArrayList<DBObject>();
	      List<DBObject> hier_dgs = new ArrayList<DBObject>();
	      
	      if (hier_dgs.size() > 0){//hier index guides
		      String sql = "select DBMS_JSON.GET_INDEX_DATAGUIDE(?,?,DBMS_JSON.FORMAT_HIERARCHICAL, DBMS_JSON.PRETTY) "
					+ "from dual";
				try(PreparedStatement statement = sqlConnection.prepareStatement(sql)){
					for(DBObject dbo : hier_dgs){
						Table table = (Table)dbo.getTable();
						List<Column> columns = table.getJSONColumnsIndexed();
						if(columns.size() > 0){
							String tableName = table.getName();
							for(Column col : columns){
							    try{
							    	statement.setString(1,tableName);
							    	statement.setString(2,col.getName());
							    	try(ResultSet rs = statement.executeQuery()){
								    	if (rs != null){
									    	  if(rs.next()){
												  Clob clob = rs.getClob(1);
												  //lazy loading may cause problems
												  if(clob != null){  
													  String json = clob.getSubString(1, (int) clob.length());
													  if(json != null){
														  col.setJsonDataGuide(json);
													  }
												  }
									    	  }
									    	  rs.close();
									    }
								    }
							    }catch(Exception e){
							    	Logger.error_("MOHTableOracle.initJSON_DataGuides(): hier dg", e);
							    }
							}
						}
					}
				}
	      }
		
	      if (flat_dgs.size() > 0){//flat dataguide
			String sql = "select dataguide from all_json_dataguides where owner = ? and table_name= ? and column_name = ?";
			if(dbaUser){
				sql = "select dataguide from dba_json_dataguides where owner = ? and table_name= ? and column_name = ?";
			}
			try(PreparedStatement statement = sqlConnection.prepareStatement(sql)){
				for(DBObject dbo : flat_dgs){
					Table table = (Table)dbo.getTable();//for schema
					List<Column> columns = table.getJSONColumnsIndexed();
					if(columns.size() > 0){
						String tableName = table.getName();
						for(Column col : columns){
						    try{
						    	statement.setString(1,table.getSchema());
						    	statement.setString(2,tableName);
						    	statement.setString(3,col.getName());
						    	try(ResultSet rs = statement.executeQuery()){
							    	if (rs != null){
								    	  if(rs.next()){
											  Clob clob = rs.getClob(1);
											  //lazy loading may cause problems
											  String json = clob.getSubString(1, (int) clob.length());
											  if(json != null){
												  col.setJsonDataGuide(json);
											  }
								    	  }
								    	  rs.close();
								    }
							    }
						    }catch(Exception e){
						    	Logger.error_("MOHTableOracle.initJSON_DataGuides(): flat dg", e);
						    }
						}
					}
				}
			}
	      }
	  }
	  
		/**
		 * Appends column names from ALL_JSON_COLUMNS, or DBA_JSON_COLUMNS when dbaUser is true,
		 * for the helper's owner and table. Nothing happens if either is null. Query errors are
		 * logged and swallowed, so any names already appended stay in the list.
		 */
		private static void getDeclaredJsonColumns(Connection conn, TableHelper th, boolean dbaUser) throws Exception{
			if(th.schema != null && th.table != null){
				String sql = "select column_name from all_json_columns where owner = ? and table_name= ?";
				if(dbaUser){
					sql = "select column_name from dba_json_columns where owner = ? and table_name= ? ";
				}
				try(PreparedStatement statement = conn.prepareStatement(sql)){
					try{
						statement.setString(1,th.schema);
						statement.setString(2,th.table);
						try(ResultSet rs = statement.executeQuery()){
							if (rs != null){
								while(rs.next()){
									String column = rs.getString(1);
									th.columns.add(column);
								}
								rs.close();
						    }
					    }
				    }catch(Exception e){
				    	Logger.error_("MOHTableOracle.initJSON_DataGuides(): flat dg", e);
				    }
				}
			}
	  }
		//NEED CODE TO CHECK IS JSON
		private static void getCompatibleForJsonColumns(Connection conn,TableHelper th, boolean dbaUser)throws Exception{
			// Picks candidate columns by type only: VARCHAR2 with a data_length above 99, or any
			// BLOB or CLOB. Column contents are not checked, and errors are logged and swallowed
			// as in getDeclaredJsonColumns.
			if(th.schema != null && th.table != null){
				String sql = "select column_name from all_tab_columns where owner = ? and table_name = ? and ((data_type ='VARCHAR2' and data_length>99) or (data_type in ('BLOB','CLOB')))";
				if(dbaUser){
					sql = "select column_name from dba_tab_columns where owner = ? and table_name = ? and ((data_type ='VARCHAR2' and data_length>99) or (data_type in ('BLOB','CLOB')))";
				}
				try(PreparedStatement statement = conn.prepareStatement(sql)){
					try{
						statement.setString(1,th.schema);
						statement.setString(2,th.table);
						try(ResultSet rs = statement.executeQuery()){
							if (rs != null){
								while(rs.next()){
									String column = rs.getString(1);
									th.columns.add(column);
								}
								rs.close();
						    }
					    }
				    }catch(Exception e){
				    	Logger.error_("MOHTableOracle.initJSON_DataGuides(): flat dg", e);
				    }
				}
			}
		}
	
	  /**
	   * Works in two phases. First each column's stored guide is looked up, and a hit becomes
	   * {"name", quoted column, "dataguide", json}. A missing row or a null string puts the column
	   * on the notprocessed list. Second, all notprocessed columns are computed in one
	   * json_dataguide query over the table.
	   */
	  private static List<String[]>getDataGuidesForColumns(Connection conn,TableHelper th, boolean dbaUser) throws Exception {
		  //DmaRequest: /dma/?oper=dataguide&schema=po&table=sample&column=details 
		  //for table
		  List<String[]> list = new ArrayList<String[]>();
		  // A helper with no schema, no table or no columns yields an empty list.
		  if(th.schema != null && th.table != null && th.columns.size() > 0){
			  
		      String sql = "select dataguide from all_json_dataguides where owner = ? and table_name= ? and column_name = ?";
		      if(dbaUser){
		    	  sql = "select dataguide from dba_json_dataguides where owner = ? and table_name= ? and column_name = ?";
		      }
		      List<String> notprocessed = new ArrayList<String>(); 
		      // One prepared statement serves every column, and its three parameters are rebound
		      // on each pass.
		      try(PreparedStatement statement = conn.prepareStatement(sql)){
				for(String column : th.columns){
				    // An exception here is logged and ends work on this column only, and the
				    // column is not queued for generation.
				    try{
				    	statement.setString(1,th.schema);
				    	statement.setString(2,th.table);
				    	statement.setString(3,column);
				    	try(ResultSet rs = statement.executeQuery()){
					    	if (rs != null){
						    	  if(rs.next()){
									  Clob clob = rs.getClob(1);
									  //lazy loading may cause problems
									  String json = clob.getSubString(1, (int) clob.length());
									  if(json != null){
										  String[] dg = new String[4];
										  dg[0] = "name"; 
										  dg[1] = enQuoteName(column);
										  dg[2] = "dataguide";
										  dg[3] = json;
										  list.add(dg);
									  }else{
										  //add for generation
										  notprocessed.add(column);
									  }
						    	  }else{
						    		  //add for generation
									  notprocessed.add(column);
						    	  }
						    	  rs.close();
						    }else{
					    		  //add for generation
								  notprocessed.add(column);
					    	}
				    }
				    }catch(Exception e){
				    	Logger.error_("MOHTableOracle.initJSON_DataGuides(): flat dg", e);
				    }
				}
		      }
		      // The schema and the quoted schema.table are validated before being concatenated
		      // into SQL. Both checks throw on failure, so a bad name lands in the catch below as
		      // an error entry rather than running the query.
		      if(notprocessed.size() >0){//check that we can process it!
		    	  PreparedStatement statement = null;
		  		  ResultSet rs = null;
		    	  try{
			    	  boolean valid = isSchemaName(conn, th.schema);
			    	  if(valid){
					      String sname = quoteIdentifier(th.schema);
					      String tname = th.table;
					      if(tname != null){
					    	  tname = quoteIdentifier(tname);
					      }
					       valid = isObjectName(conn,sname + "." + tname);
					       if(valid){
					    	    // For columns a and b on schema po, table sample, the text
					    	    // becomes: select  json_dataguide("a") , json_dataguide("b")  from
					    	    // "po"."sample". Quoting keeps each name's exact case.
					    	    sql = "select ";
					    	    boolean first = true;
					    	  	for(String column : notprocessed){
					    	  		if(!first){
					    	  			sql = sql + ",";
					    	  		}else{
					    	  			first = false;
					    	  		}
					    	  		//column names are quoted identifiers; embedded quotes are doubled
						    	    sql = sql + " json_dataguide(\"" + column.replace("\"", "\"\"") + "\") ";
						    	}
						    	sql = sql + " from " + sname + "." + tname;
						    	statement = conn.prepareStatement(sql);
						    	rs = statement.executeQuery();
						    	// json_dataguide is an aggregate, so only the first row is read.
						    	// Values are fetched by position in the same order as
						    	// notprocessed. k advances even for empty guides, which keeps each
						    	// position matched to its column.
						    	if(rs != null && rs.next()){
						    		int k =1;
					    	  		for(String column : notprocessed){
					    	  			Clob clob = rs.getClob(k);
					    	  			if(clob != null && clob.length() > 0l){
											 String json = clob.getSubString(1, (int) clob.length());
											 if(json != null && !json.isEmpty()){
												 String[] dg = new String[4];
												 dg[0] = "name"; 
												 dg[1] = enQuoteName(column);
												 dg[2] = "dataguide";
												 dg[3] = json;
												 list.add(dg);
											 }
					    	  			}
						    	  		k++;
						    		}
						    	}
					       }
			    	  }
		    	  }catch(Exception e){
		    		  // An error becomes a two-element entry {"error", quoted JSON-encoded
		    		  // message}, and only when the message is non-empty. Guides gathered in the
		    		  // first phase remain in the list.
		    		  String mes = e.getMessage();
		    		  if(mes != null && !mes.isEmpty()){
			    		  String[] er = new String[2]; 
			    		  er[0] = "error"; 
			    		  er[1] = enQuoteName(StringUtilities.encodeAttributeValueJSON(mes));
			    		  list.add(er);
		    		  }
		    		  e.printStackTrace();
		    	  }finally{
		    		  Closeables.close(rs, statement);
		    	  }
		      }
		  }
		  return list;
	  }
	  /**
	   * Wraps the value in double quotes unless it already starts and ends with one, so details
	   * becomes "details". Embedded quotes are not escaped.
	   */
	  static String enQuoteName(String value){
		  if(value.startsWith("\"") && value.endsWith("\"")){
			  return value;
		  }
		  return "\"" + value + "\"";
	  }

	  /**
	   * Strips one surrounding pair of quotes, doubles any inner quotes and rewraps: PO gives
	   * "PO", and "a"b" gives "a""b". The length check stops a lone quote from being stripped, so
	   * it becomes """".
	   */
	  private static String quoteIdentifier(String value){
		  String inner = value;
		  if(inner.length() >= 2 && inner.startsWith("\"") && inner.endsWith("\"")){
			  inner = inner.substring(1, inner.length() - 1);
		  }
		  return "\"" + inner.replace("\"", "\"\"") + "\"";
	  }
	  
		/**
		 * Never returns false: if the assertion query runs, the name is accepted. Otherwise the
		 * error is logged and rethrown to the caller.
		 */
		public static boolean isSchemaName(Connection conn, String name) throws Exception{
			String sql = "SELECT sys.DBMS_ASSERT.SCHEMA_NAME( ? ) FROM dual";
			PreparedStatement statement = null;
			ResultSet rs = null;
			try{
				statement = conn.prepareStatement(sql);
				statement.setString(1, name);
				rs = statement.executeQuery();
				return true;
			} catch (Exception e) {
				Logger.error_("Bad schema name - " + name,e);
				throw e;
			} finally{
				Closeables.close(rs, statement);
			}
		}
		
		/**
		 * Same contract as isSchemaName, but it checks a possibly qualified object name such as
		 * "PO"."SAMPLE".
		 */
		public static boolean isObjectName(Connection conn,String name) throws Exception{
			String sql = "SELECT sys.DBMS_ASSERT.SQL_OBJECT_NAME( ? ) FROM dual";
			PreparedStatement statement = null;
			ResultSet rs = null;
			try{
				statement = conn.prepareStatement(sql);
				statement.setString(1, name);
				rs = statement.executeQuery();
				return true;
			} catch (Exception e) {
				Logger.error_("Bad object name - " + name,e);
				throw e;
			} finally{
				Closeables.close(rs, statement);
			}
		}

	
	
	public static void main(String[] args){
		
	}
	
	/**
	 * Per-request holder: schema and table come from the request, and columns is filled by the
	 * parser or the column-listing queries before guides are fetched.
	 */
	static class TableHelper{
		public String schema;
		public String table;
		public boolean allColumns;
		public boolean declaredJsonColumns;
		public List<String> columns = new ArrayList<String>(); 
		public List<String[]> dguides = new ArrayList<String[]>();
	}
	
}
