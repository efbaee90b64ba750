/*
 * Imports Oracle materialized view logs into a storage design. extract lists the logs of each
 * selected schema and returns one DBObject per log, named after its master table and carrying the
 * log table name. preGenerateProcessing adds the master and log tables of selected logs to the
 * selection as TABLE objects, and looks up log table names that are still missing. generate reads
 * the full log definition and builds a MaterializedViewLogOracle linked to table proxies.
 * postGenerateProcessing then flags log tables so they are not generated. The dbaUser flag decides
 * whether every query reads DBA_MVIEW_LOGS or ALL_MVIEW_LOGS.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.MaterializedViewLogOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.common.util.Closeables;

public class MOHMViewLog extends AbstractMOHandler {
	
    /**
     * generate and preGenerateProcessing compare this value with DBObject types, ignoring case.
     */
    public final static String OBJECT_TYPE = "MATERIALIZED_VIEW_LOG";
    
	private static final Logger LOGGER = new Logger(MOHMViewLog.class);
	
	/**
	 * These are column names of the dictionary view. They build the SELECT lists and are also used
	 * to read result columns by name in setProperties, so each value must match the view's column
	 * name exactly.
	 */
	public static String LOG_OWNER = "LOG_OWNER";
	public static String MASTER = "MASTER";
	public static String LOG_TABLE = "LOG_TABLE";
	public static String ROWIDS = "ROWIDS";
	public static String PRIMARY_KEY = "PRIMARY_KEY";
	public static String OBJECT_ID = "OBJECT_ID";
	public static String FILTER_COLUMNS = "FILTER_COLUMNS";
	public static String SEQUENCE = "SEQUENCE";
	public static String INCLUDE_NEW_VALUES = "INCLUDE_NEW_VALUES";
	public static String PURGE_ASYNCHRONOUS = "PURGE_ASYNCHRONOUS";
	public static String PURGE_DEFERRED = "PURGE_DEFERRED";
	public static String PURGE_START = "PURGE_START";
	public static String PURGE_INTERVAL = "PURGE_INTERVAL";
	public static String LAST_PURGE_DATE = "LAST_PURGE_DATE";
	public static String LAST_PURGE_STATUS = "LAST_PURGE_STATUS";
	public static String NUM_ROWS_PURGED = "NUM_ROWS_PURGED";
	public static String COMMIT_SCN_BASED = "COMMIT_SCN_BASED";

	/**
	 * When true, queries read DBA_MVIEW_LOGS, otherwise ALL_MVIEW_LOGS. The one-argument
	 * constructor leaves it false.
	 */
	protected boolean dbaUser = false; 

    public MOHMViewLog(AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }
    
    public MOHMViewLog(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }    
    
    @Override
    public String getType() {
        return OBJECT_TYPE;
    }

    /**
     * Runs one prepared statement per selected schema, binding the schema name as LOG_OWNER, and
     * turns each row into a DBObject. Unselected schemas are skipped. A failure for one schema is
     * logged and the loop moves on, so the returned list can be partial but is never null.
     */
    @Override
    public List extract(Connection sqlConnection, List schemas) throws Exception {


        List list = new ArrayList();
        PreparedStatement statement = null;
        try {
            Iterator it = schemas.iterator();

            while (it.hasNext()) {
                DBObject dboNext = (DBObject) it.next();

                if (dboNext.isSelected()) {
                    // The statement is prepared on the first selected schema and reused for the
                    // rest. If no schema is selected, no SQL is prepared or run.
                    if (statement == null) {
                        try {
                        	// The filter applies to the MASTER column and is appended with AND. A
                        	// null or empty condition adds nothing.
                        	String filterCondition = getFilterConditionOracle(MASTER);

                            String sql = "SELECT\n    " +
                            		LOG_OWNER + ",\n    "+
                            		MASTER + ",\n    "+
                            		LOG_TABLE + "\n"+                            		
                                        " FROM\n" + (dbaUser ? " DBA_MVIEW_LOGS " : " ALL_MVIEW_LOGS ") + " WHERE " +
                                        LOG_OWNER + " = ? ";
                            
                            if(filterCondition != null && !filterCondition.isEmpty()) {
                            	sql += " AND " + filterCondition;
                            }

                            // Ordering is added before paging, so the paginated form wraps an
                            // already ordered query.
                            sql += " ORDER BY " + MASTER;
                            
                            int limit = getDbmeHandler().getLimit();
                            //add paging if a limit is set
                            if(limit > 0 ) {
                            	 // A limit of zero or less leaves the query unpaged.
                            	 sql =  getDbmeHandler().getPaginatedQuery(sql);
                            }
                            
                            statement = sqlConnection.prepareStatement(sql);

                        }
                        catch(Exception e) {
                            System.out.println("MOHMViewLog.extract(): " + e.getMessage());
                            LOGGER.error("MOHMViewLog.extract():",e);
                        }
                    }

                    try {

                        // Only the owner is bound, so each schema reuses the same text and plan.
                        statement.setString(1, dboNext.getName());

                        try(ResultSet rs = statement.executeQuery()){

                            if (rs != null) {
                                while (rs.next()) {

                                    String schema = rs.getString(1);
                                    String tName = rs.getString(2);
                                    String logTable = rs.getString(3);

                                    // The log takes its name from its master table. For example, a
                                    // log on SCOTT.EMP becomes a DBObject named EMP in schema
                                    // SCOTT with its log table set. Its selection state follows
                                    // the handler-wide all-selected flag.
                                    DBObject dboTs = new DBObject(AbstractDBMExtractionHandler.isAllSelected(),
                                        tName,
                                        OBJECT_TYPE,
                                        schema);

                                    dboTs.setLogTable(logTable);

                                    list.add(dboTs);
                                }
                                rs.close();
                            }
                        }
                    }
                    catch(Exception e) {
                        System.out.println("MOHMViewLog.extract(): " + e.getMessage());
                        LOGGER.error("MOHMViewLog.extract():", e);
                    }
                }
            }
        } finally {
            // Runs even if the loop throws, so the shared statement is released.
            Closeables.close(statement);
        }
        return list;
    }
    
    /**
     * Two placeholders take the owner and master name, in that order. PURGE_START is formatted
     * with to_char and aliased back to its own name, so setProperties can still read it as
     * PURGE_START and rebuild a TO_DATE with the same mask.
     */
    public String getQuery(StorageDesign storageDesign) {
        String sql = "SELECT\n    " +
        		LOG_OWNER + ",\n    "+
        		MASTER + ",\n    "+
        		LOG_TABLE + ",\n    "+
        		ROWIDS + ",\n    "+
        		PRIMARY_KEY + ",\n    "+
        		OBJECT_ID + ",\n    "+
        		FILTER_COLUMNS + ",\n    "+
        		SEQUENCE + ",\n    "+
        		INCLUDE_NEW_VALUES + ",\n    "+
        		PURGE_ASYNCHRONOUS + ",\n    "+
        		PURGE_DEFERRED + ",\n    "+
        		"to_char(" + PURGE_START + ",'YYYY-MM-DD HH24:MI:SS') " + PURGE_START + ",\n    "+
        		PURGE_INTERVAL + ",\n    "+
        		LAST_PURGE_DATE + ",\n    "+
        		LAST_PURGE_STATUS + ",\n    "+
        		NUM_ROWS_PURGED + ",\n    "+
        		COMMIT_SCN_BASED + "\n"+
        		   
                " FROM\n" + (dbaUser ? " DBA_MVIEW_LOGS " : " ALL_MVIEW_LOGS ") + " WHERE " + 
                		LOG_OWNER + " = ? AND "+ MASTER + " = ?";
        return sql;
    }

    /**
     * Handles only objects of OBJECT_TYPE, querying each by schema and master name and using only
     * the first row. The imported-statement count and handled-object set are updated for every
     * matching object, even when the query failed or returned no row.
     */
    @Override
    public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws Exception {
        StorageDesign storageDesign = getStorageDesign();
        PreparedStatement statement = null;
        try {

            for (int i = 0; i < selectedObjects.size(); i++) {
                DBObject dbo = (DBObject) selectedObjects.get(i);

                if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
                	ResultSet rs = null;
                	try {
                    
                    try {
                        // Prepared once on the first matching object and reused with new bindings.
                        if (statement == null) {
                        	String query = getQuery(storageDesign);
                            statement = sqlConnection.prepareStatement(query);
                        }

                        statement.setString(1, dbo.getSchema());
                        statement.setString(2, dbo.getName());

                        rs = statement.executeQuery();
                    }
                    catch(SQLSyntaxErrorException e) {
                    	LOGGER.error("MOHMViewLog.generate", e);
                    }

                    if (rs != null) {

                        if (rs.next()) {
                            
                            // Logs can only be created in an Oracle storage design; any other
                            // design gets an error entry and no object.
                            if(storageDesign instanceof StorageDesignOracle) {
                            	MaterializedViewLogOracle mvlog  = ((StorageDesignOracle)storageDesign).createMaterializedViewLogOracle();
                            	mvlog.setName(dbo.getName());
                            	setProperties(mvlog, rs, dbo);                            
                            	stampModelObject(mvlog, dbo);
                            }
                            else {
                                LOGGER.error("Unable to find Storage Design!");
                            }
                        }

                        rs.close();
                    }
                	}
                	catch(Exception ex) { System.out.println("MOHMViewLog.generate(): " + ex.getMessage());
                    	 LOGGER.error("MOHMViewLog.generate():", ex);
                    }
                	finally { Closeables.close(rs); }

                    importLog.incrementImportedStatements();
                    addToHandledObjects(dbo);

                }
            }
        } finally {
            Closeables.close(statement);
        }
    }

	/**
	 * Links the master table proxy, copies the logged flags, marks the log table and links its
	 * proxy, sets purge details, and finally derives columns. setColumns depends on both proxies
	 * already being set, so it must stay last.
	 */
	private void setProperties(MaterializedViewLogOracle mvlog, ResultSet rs, DBObject dbo) {
        StorageDesign sd = mvlog.getStorageDesign();
        RelationalDesign rd = sd.getPhysicalDesign();
        
        // The DBObject name is the master table name, so this finds the master in the relational
        // design. If the table was not imported, no master proxy is linked.
        Table masterTable = rd.getTableSet().getBySchemaAndName(dbo.getSchema(), dbo.getName());
        
        if(masterTable != null) {
        	//set masterTable TableProxy
            TableProxyOracle tp = (TableProxyOracle)sd.getStorageObject(masterTable.getObjectID());
            if(tp != null) {
            	mvlog.setTableProxy(tp);
            }
        }
        
        try {
            String rowIDs = rs.getString(ROWIDS);
            String pk = rs.getString(PRIMARY_KEY);
            String objID = rs.getString(OBJECT_ID);
            rs.getString(FILTER_COLUMNS);
            String sequence = rs.getString(SEQUENCE);
            String inclNewValues = rs.getString(INCLUDE_NEW_VALUES);
            String purgeAsync = rs.getString(PURGE_ASYNCHRONOUS);
            String purgeDeferred = rs.getString(PURGE_DEFERRED);
            String purgeStart = rs.getString(PURGE_START);
            String purgeInterval = rs.getString(PURGE_INTERVAL);            
            String commitSCN = rs.getString(COMMIT_SCN_BASED);
        	
        	// The flags are stored as the raw strings from the view. postGenerateProcessing later
        	// compares the primary-key flag with "YES".
        	mvlog.setRowIDLogged(rowIDs);
        	mvlog.setPkLogged(pk);
        	mvlog.setSequenceLogged(sequence);
        	mvlog.setNewValues(inclNewValues);
        	
            // The log table name comes from extract or preGenerateProcessing. If the table is not
            // in the design, no log table proxy is set and setColumns does nothing.
            Table logTable = rd.getTableSet().getBySchemaAndName(dbo.getSchema(), dbo.getLogTable());
            
            if(logTable != null) {
            		//set log table flag to true
                	logTable.setOracleLogTable(true);
                	// This is the same type ID that postGenerateProcessing assigns to log tables.
                	logTable.setTypeID("3");
                    //set value for log Table
                    TableProxyOracle  tp = (TableProxyOracle)sd.getStorageObject(logTable.getObjectID());
                    if(tp != null) {
                    	mvlog.setLogTableProxy(tp);
                    }
            }
            
        	mvlog.setObjectIDLogged(objID);
        	
        	// Any value other than YES, including null, gives false.
        	if("YES".equalsIgnoreCase(commitSCN)) {
        		mvlog.setCommitSCN(true);
        	}
        	else {
        		mvlog.setCommitSCN(false);
        	}
        	
        	// If neither purge flag is YES, the purge type is left as created.
        	if("YES".equalsIgnoreCase(purgeDeferred)) {
        		mvlog.setPurgeType("DEFERRED");
        	}
        	else if("YES".equalsIgnoreCase(purgeAsync)) {
        		mvlog.setPurgeType("DEFERRED");
        	}
        	
        	if(purgeStart != null && !purgeStart.isEmpty()) {
        		// The start string was produced with the 'YYYY-MM-DD HH24:MI:SS' mask, so wrapping
        		// it in TO_DATE with that same mask yields an expression that parses back to the
        		// same instant.
        		String pexpr = "TO_DATE('" + purgeStart + "','YYYY-MM-DD HH24:MI:SS')";
        		mvlog.setPurgeSWExpression(pexpr);
        	}
        	
        	if(purgeInterval != null && !purgeInterval.isEmpty()) {
        		// The interval text is stored as the expression for the next purge, without
        		// checking it.
        		mvlog.setPurgeNextExpression(purgeInterval);
        	}
        	
        	setColumns(mvlog);
        }
        catch (SQLException e) {
           LOGGER.error("MOHMViewLog.setProperties", e);
            e.printStackTrace();
        }
	}

    /**
     * Collects non-primary-key master columns that also exist by name in the log table, as
     * comma-joined IDs and names in master order. For example, with master columns ID (PK), NAME
     * and SAL and log columns NAME, SAL and SNAPTIME$$, the names become "NAME,SAL". Nothing is
     * set if either proxy is missing or no column matches.
     */
    private void setColumns(MaterializedViewLogOracle mvlog) {
		TableProxy ltp = mvlog.getLogTableProxy();
		TableProxy mtp = mvlog.getTableProxy();
		
		if(ltp != null && mtp != null) {
			Table log = ltp.getTable(); //this is the mvlog log_table
			Table master = mtp.getTable(); //this is the master table of the mvlog
		
			String colIDs = "";
			String colNames = "";
			
			Iterator it = master.getElementsCollection().iterator();
			while(it.hasNext()) {
				Column col = (Column)it.next();
				if(!col.isPKElement()) {
					ContainedObject c = log.getElementByName(col.getName());				
					if(c != null) {
						// An empty string marks the first match, so no leading comma is written.
						if(colIDs.isEmpty()) {
							colIDs = col.getObjectID();
							colNames = col.getName();
						}
						else {
							colIDs = colIDs + "," + col.getObjectID();
				        	colNames = colNames + "," + col.getName();
						}					
					}	
				}
			}
			
			if(!colIDs.isEmpty()) {				
				mvlog.setColumns(colIDs);
	        	mvlog.setColumnNames(colNames);
			}			
		}
	}
    
	/**
	 * Indexes the selected TABLE objects by "schema.name", then appends the master table and the
	 * log table of each selected log as selected TABLE objects when they are not already present.
	 * The caller's list is changed in place.
	 */
	@Override
    public void preGenerateProcessing(Connection sqlConnection, List<DBObject> selectedObject) {

        Map<String, DBObject> map = new HashMap<String, DBObject>();
        List<DBObject> mvlogs = new ArrayList<DBObject>();

        for (DBObject dbo : selectedObject) {
            if ("TABLE".equalsIgnoreCase(dbo.getType())) {
                map.put(dbo.getSchema() + "." + dbo.getName(), dbo);               
            } else if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
            	mvlogs.add(dbo);
            }
        }
        
        PreparedStatement statement = null;
        try {
        	for (DBObject dbo : mvlogs) {
        		// The key is schema plus master name, which matches the format used for tables in
        		// the map.
        		if(map.get(dbo.getSchema() + "." + dbo.getName()) == null) {
                    selectedObject.add(new DBObject(true, dbo.getName(), "TABLE", dbo.getSchema()));
                }

        		// Only logs without a known log table are queried. The statement is prepared once,
        		// and only the first row is read.
        		if(dbo.getLogTable() == null || dbo.getLogTable().isEmpty()) {
        			ResultSet rs = null;
        			try {
        				if (statement == null) {                		
	                		
	                		String sql = "SELECT\n    " +
	                        		LOG_TABLE + "\n"+
	                                " FROM\n" + (dbaUser ? " DBA_MVIEW_LOGS " : " ALL_MVIEW_LOGS ") + " WHERE " +
	                                LOG_OWNER + " = ? and  " + MASTER + " = ?";
	                            statement = sqlConnection.prepareStatement(sql);                		
	                	}
	                	statement.setString(1, dbo.getSchema());
	                    statement.setString(2, dbo.getName());
	
	                	rs = statement.executeQuery();
	
	                	if (rs != null) {
	                		// just one row
	                		if (rs.next()) {
	                			String log_table = rs.getString(1);
	                			dbo.setLogTable(log_table);
	            				rs.close();
	            			}
	            		}
        			}
        			catch(SQLException e) {
        				LOGGER.error("MOHMViewLog.preGenerateProcessing(): - getting log table name", e);
        				e.printStackTrace();
        			}
                    finally {
 
                    	Closeables.close(rs);
                    }
        		}
        		// A log table is added only when its name is known, either from extract or from
        		// the lookup above.
        		if(dbo.getLogTable() != null && !dbo.getLogTable().isEmpty()) {
        			if(map.get(dbo.getSchema() + "." + dbo.getLogTable()) == null) {
                        selectedObject.add(new DBObject(true, dbo.getLogTable(), "TABLE", dbo.getSchema()));
                    }
        		}
        	}
        } finally {
            // Close failures are logged, not rethrown, so the method never fails because of
            // cleanup.
            if(statement != null) {
               try {
				statement.close();
			} catch (SQLException e) {
				LOGGER.error("MOHMViewLog.preGenerateProcessing(): - statement.close()", e);
				e.printStackTrace();
			}
            }
        }
	}	

	/**
	 * When the design holds logs, their log tables and proxies are set not to generate. For logs
	 * whose primary key is logged, the matching RUPD$_ table is flagged as a log table. When the
	 * design holds no logs, all tables with the RUPD$_ or MLOG$_ prefix are flagged instead. Last,
	 * if table import is off, every table is set not to generate.
	 */
	@Override
    public void postGenerateProcessing(Connection sqlConnection) {
	
		// The cast requires an Oracle storage design.
		StorageDesignOracle sd = (StorageDesignOracle) getStorageDesign();
        RelationalDesign rd = sd.getPhysicalDesign();
		// mark up the log tables and set marked generate = false for selected ones
        if(sd != null) {
        	if(sd.getMaterializedViewLogSet().size() > 0) {
        		Iterator it = sd.getMaterializedViewLogSet().iterator();
        		while(it.hasNext()) {
        			MaterializedViewLogOracle mvl = (MaterializedViewLogOracle) it.next();
        			
        			if(mvl.getLogTableProxy() != null) {
        				//don't generate these
        				mvl.getLogTableProxy().setMarkedGenerate(false);
        				mvl.getLogTableProxy().getTable().setMarkedGenerate(false);
        			}
        			
        			if("YES".equalsIgnoreCase(mvl.getPkLogged())) {
        				// The table name is built from the master name. For example, master EMP
        				// gives RUPD$_EMP, looked up in the same schema.
        				Table table = rd.getTableSet().getBySchemaAndName(mvl.getTableSchema(), "RUPD$_" + mvl.getTableName());
            			if(table != null) {
            				table.setOracleLogTable(true);
            				table.setTypeID("3");
            				table.setMarkedGenerate(false);
            			}
        			}

        		}
        	}
        	else {
        		
        		Iterator it = rd.getTableSet().iterator();
        		while(it.hasNext()) {
        			Table table = (Table) it.next();
        			String name = table.getName();
        			// Applied to every table in the design whatever its selection, matching on
        			// name prefix alone.
        			if(name.startsWith("RUPD$_") || name.startsWith("MLOG$_")) {
        				table.setOracleLogTable(true);
        				table.setTypeID("3");
        				table.setMarkedGenerate(false);
        			}
        		}
        	}
        }		



		// Runs after either branch above and overrides their marks by setting every table not to
		// generate.
		if(!sd.getDesign().getSettings().isImportTables()) {
        	Iterator it = rd.getTableSet().iterator();
    		while(it.hasNext()) {
    			Table table = (Table) it.next();
    			table.setMarkedGenerate(false);
    		}
        }
                 

	}

}
