/*
 * Reads view definitions from the database's data dictionary and turns them into view objects in
 * the relational and storage designs, together with their columns, triggers, primary, unique and
 * foreign keys, and comments. generate keeps only the requested views and splits them into
 * per-schema batches. For each batch it creates the views, retries views whose text must be read
 * from another container, then loads columns, triggers, constraints and comments in that order;
 * each later step finds its view through the DBObject that the first step linked to it. Keys found
 * along the way stay in ukMap and pending foreign keys in fkTempList across all batches, and
 * postGenerateProcessing must run afterwards to resolve those foreign keys, link typed views to
 * their superviews and optionally parse each view's query. old_generate imports views with one
 * statement execution per view, and extract lists the views of selected schemas as new DBObjects.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.exports.ddl.SQLAnalyzer;
import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.MOHView;
import oracle.dbtools.crest.model.TypeSubstitution;
import oracle.dbtools.crest.model.design.AbstractViewElement;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.ColumnView;
import oracle.dbtools.crest.model.design.relational.FKElement;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.relational.SchemaObjectSet;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.relational.TableViewSet;
import oracle.dbtools.crest.model.design.relational.ViewIndex;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxy;
import oracle.dbtools.crest.model.design.storage.Trigger;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxySetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableViewProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TriggerOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableViewProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.swingui.editor.viewbuilder.SQLNameHelper;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.string.StringUtilities;
import oracle.dbtools.common.util.Closeables;

/**
 * Instance state is reused between calls: ukMap and fkTempList are cleared at the start of each
 * generate or old_generate, not between batches, and emptied again by postGenerateProcessing.
 */
public class MOHViewOracle extends MOHView {

    protected static String SYSTEM_NAME_PREFIX = "SYS_";
    /**
     * Maps the owner name joined directly to a constraint name, with no separator (owner HR and
     * constraint EMP_PK give the key HREMP_PK), to the ViewIndex built for that constraint, or to
     * its TableView when the index was dropped; createFKeys looks up referenced keys here by the
     * same concatenation of UK_Owner and UK_Name.
     */
    private final Map ukMap = new TreeMap();
    /**
     * Foreign keys read from the dictionary that still wait for their referenced key; entries are
     * MOHTableOracle.FKTemp objects and become real foreign keys only in postGenerateProcessing,
     * after every batch has filled ukMap.
     */
    private final List fkTempList = new ArrayList();
    private static final Logger LOGGER = new Logger(MOHViewOracle.class);
    /**
     * Temp entries pairing a typed view with the name of its superview; created fresh by each
     * generate or old_generate call, filled while views are built, and consumed and cleared by
     * postGenerateProcessing.
     */
    private List postProc;
    /**
     * When true every query in this class reads the dba_* dictionary views, otherwise the all_*
     * views.
     */
    protected boolean dbaUser = false;
    /**
     * Table importer whose own key map createFKeys consults when a referenced key is not among the
     * view keys; it is read only through getTableHandlerOracle, so it should be set before
     * postGenerateProcessing when foreign keys may point at tables.
     */
    protected MOHTableOracle tableHandlerOracle;
    /**
     * Both flags are set from the storage design type each time a view query is built; row
     * handling later reads oracle11g to decide whether EDITIONING_VIEW was selected and may be
     * read.
     */
    private boolean oracle11g;
    private boolean oracle12c;

    /**
     * Leaves dbaUser false, so the queries read the all_* dictionary views.
     */
    public MOHViewOracle(AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }

    public MOHViewOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
    	this.dbaUser = dbaUser;
    }

    /**
     * Imports the selected views one at a time using per-view prepared statements.
     */	   
    public  void old_generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws Exception{
        // Needs no earlier call: it resets key state, prepares its statements on the first VIEW
        // entry and leaves ukMap, fkTempList and postProc filled for postGenerateProcessing.
        TimeLog.log("Views begin");
        // Clearing here keeps keys and pending foreign keys of an earlier import out of this one.
        ukMap.clear();
        fkTempList.clear();
        // Container id handed to the comment loaders; it stays 0 unless comments are imported and
        // the storage design is the 12c kind.
        int cont_id = 0;
        StorageDesign storageDesign = getStorageDesign();
		final boolean importCommentsInRDBMS = getDesign().getSettings().isImportCommentsInRDBMS();
    	// Reading the container id is only attempted in that case, and a failure is just logged,
    	// so the import goes on with id 0.
    	if (importCommentsInRDBMS && storageDesign instanceof StorageDesignOraclev12c) {
            /* collect the CDB container id */
    		String sql = "select SYS_CONTEXT('USERENV', 'CON_ID') ID FROM DUAL";
            PreparedStatement ps = null;
            try {
            	ps = sqlConnection.prepareStatement(sql);
            	try (ResultSet rs = ps.executeQuery()) {
                    if (rs != null) {
                        if (rs.next()) {                     
                            cont_id =  rs.getInt(1);
                        }
                        rs.close();
                    }
            	}
            } catch (Exception e) {
                LOGGER.error("MOHTableOracle.Error in getting container ID", e);
            } finally {
                if(ps!=null){
                    try {
                    	ps.close();
                    } catch (Exception e) {
                    	LOGGER.error("MOHTableOracle.Error in getting container ID",e);
                    }
                }
            }
    	}
        // postProc must exist before generateView runs, since typed views with a superview add
        // Temp entries to it.
        postProc = new ArrayList();
        List dbos = new ArrayList();

        /*** collect view columns  ***/
        PreparedStatement col_statement = null;

        /** preparing triggers statement **/
        PreparedStatement trig_statement = null;

        /** preparing views statement **/
        PreparedStatement statement = null;
        // The three statements are prepared once, on the first VIEW entry, and reused for every
        // view by rebinding their parameters; with no VIEW entry nothing is prepared and the
        // container and constraint steps below are skipped.
        boolean queriesPrepared = false;
        List<DBObject> cdbObjects = new ArrayList<DBObject>();
        List<DBObject> seedObjects = new ArrayList<DBObject>();
        try {
        for (int i = 0; i < selectedObjects.size(); i++) {
            DBObject dbo = (DBObject)selectedObjects.get(i);
            if ("VIEW".equalsIgnoreCase(dbo.getType())) {
                if (!queriesPrepared) {
                	/** preparing view column names statement **/
                    StringBuffer buffer = new StringBuffer();
                	buffer.append("SELECT").append(' ');
                    buffer.append("a.").append("COLUMN_NAME").append(',');
                    buffer.append("DATA_TYPE").append(',');
                    buffer.append("DATA_LENGTH").append(',');
                    buffer.append("DATA_PRECISION").append(',');
                    buffer.append("DATA_SCALE");
                    buffer.append(' ');
                    buffer.append("FROM").append(' ');
                    // This column query binds TABLE_NAME first and OWNER second, the order
                    // generateView uses on col_statement.
                    buffer.append(dbaUser ? "dba_tab_columns" : "all_tab_columns").append(' ').append("a");
                    buffer.append(' ');
                    buffer.append("WHERE").append(' ');
                    buffer.append("a.").append("TABLE_NAME").append('=').append('?').append(' ');
                    buffer.append("AND").append(' ');
                    buffer.append("a.").append("OWNER").append('=').append('?').append(' ');
                    buffer.append("ORDER BY").append(' ').append("COLUMN_ID");        
                    String colsql = buffer.toString();
                    col_statement = sqlConnection.prepareStatement(colsql);           	
                	
                    buffer = new StringBuffer();
                    buffer.append("SELECT").append(' ');
                    buffer.append("OWNER").append(',');
                    buffer.append("TRIGGER_NAME").append(',');
                    buffer.append("TRIGGER_TYPE").append(',');
                    buffer.append("TRIGGERING_EVENT").append(',');
                    buffer.append("REFERENCING_NAMES").append(',');
                    buffer.append("WHEN_CLAUSE").append(',');
                    buffer.append("TRIGGER_BODY").append(' ');
                    // The trigger query binds TABLE_OWNER first and TABLE_NAME second, as the
                    // per-view initViewTriggers expects.
                    buffer.append("FROM").append(' ').append(dbaUser ? "dba_triggers" : "all_triggers").append(' ');
                    buffer.append("WHERE").append(' ').append("TABLE_OWNER").append('=').append('?'). append(' ');
                    buffer.append("AND").append(' ').append("TABLE_NAME").append('=').append('?');
                    String trigsql = buffer.toString();
                    trig_statement= sqlConnection.prepareStatement(trigsql);
                	
                    // The flags decide which optional columns are selected here and which ones
                    // generateView reads back, so they must be set before any view is generated.
                    oracle11g = getStorageDesign() instanceof StorageDesignOraclev11g;
                    oracle12c = getStorageDesign() instanceof StorageDesignOraclev12c;

                    buffer = new StringBuffer();
                    buffer.append("SELECT").append(' ');
                    buffer.append("TEXT").append(',');
                    // TEXT_LENGTH, TEXT_VC and ORIGIN_CON_ID are selected only for the 12c storage
                    // design; generateView reads them when TEXT comes back null.
                    if (oracle12c) {
                        buffer.append("TEXT_LENGTH").append(',');
                        buffer.append("TEXT_VC").append(',');
                    }
                    if (oracle11g) {
                        buffer.append("EDITIONING_VIEW").append(',');
                    }
                    buffer.append("VIEW_TYPE").append(',');
                    buffer.append("VIEW_TYPE_OWNER").append(',');
                    buffer.append("OID_TEXT").append(',');
                    buffer.append("SUPERVIEW_NAME");
                    if (oracle12c) {
                        buffer.append(',').append("a.").append("ORIGIN_CON_ID");
                    }
                    buffer.append(' ');
                    buffer.append("FROM").append(' ');
                    buffer.append(dbaUser ? "dba_views" : "all_views").append(' ').append("a");
            		// With comments enabled the view row is outer-joined to the table-comments
            		// view with the (+) markers, so a view without a comment still returns its
            		// row.
            		if (importCommentsInRDBMS) {
                        buffer.append(',');
                        buffer.append(dbaUser ? "dba_tab_comments" : "all_tab_comments").append(' ').append("b");            			
            		}
                    buffer.append(' ');
                    buffer.append("WHERE").append(' '); 
                    // Binding order for this statement is VIEW_NAME first, then OWNER, matching
                    // generateView.
                    buffer.append("VIEW_NAME").append('=').append('?').append(' ');
                    buffer.append("AND").append(' ');
                    buffer.append("a.").append("OWNER").append('=').append('?').append(' ');
            		if (importCommentsInRDBMS) {
                        buffer.append("AND").append(' ');
                        buffer.append("VIEW_NAME").append('=').append("b.").append("TABLE_NAME").append(' ');
                        buffer.append("(+)").append(' ');
                        buffer.append("AND").append(' ');
                        buffer.append("a.").append("OWNER").append('=').append("b.").append("OWNER").append(' ');
                        buffer.append("(+)");
            		}
                    String sql = buffer.toString();
                
                    statement = sqlConnection.prepareStatement(sql);
                	queriesPrepared = true;
                }
                // generateView either builds the view now or, when its text has to be read from
                // another container, appends it to cdbObjects or seedObjects for the pass below.
                generateView(dbo, statement, importLog, dbos, cdbObjects, seedObjects, col_statement, trig_statement );
            }
        }
        if (queriesPrepared) {
        	// Deferred views are retried after switching the session to CDB$ROOT for ORIGIN_CON_ID
        	// 1 and then PDB$SEED for ORIGIN_CON_ID 2; the current container name is read first so
        	// the session can be put back afterwards.
        	if (!cdbObjects.isEmpty() || !seedObjects.isEmpty()) {
        		String savedConName = null;
                Statement st = sqlConnection.createStatement();
                try {
                	try (ResultSet rs = st.executeQuery("SELECT SYS_CONTEXT('USERENV', 'CON_NAME') FROM DUAL")) {
                        if (rs != null) {
                        	if (rs.next()) {                     
                        		savedConName = rs.getString(1);
                            }
                	        rs.close();
                        }
                	}
                    if (savedConName != null) {
        	        	boolean containerChanged = false;
            	        try {
            	        	if (!cdbObjects.isEmpty()) {
            		            st.execute("ALTER SESSION SET CONTAINER = CDB$ROOT");
            	        		containerChanged = true;
            		            Iterator<DBObject> it = cdbObjects.iterator();
            		            while (it.hasNext()) {
            		            	// Passing null for the deferral lists means a view that still
            		            	// reads short is skipped rather than queued again.
            		            	generateView(it.next(), statement, importLog, dbos, null, null, col_statement, trig_statement );
            		            }
            	        	}
            	        	if (!seedObjects.isEmpty()) {
            		            st.execute("ALTER SESSION SET CONTAINER = PDB$SEED");
            	        		containerChanged = true;
                	            Iterator<DBObject> it = seedObjects.iterator();
                	            while (it.hasNext()) {
                	            	generateView(it.next(), statement, importLog, dbos, null, null, col_statement, trig_statement );
                	            }
            	        	}
            	        } catch (Exception e) {
                        	// Any failure abandons the remaining deferred views but still falls
                        	// through to the restore step when a switch already happened.
                        	LOGGER.error("MOHViewOracle.generateView(): ALTER SESSION SET CONTAINER failed",e);
            	        }
            	        if (containerChanged) {
            	        	try {
                	            // Restoring by the saved name puts later queries on this
                	            // connection back in the container the caller was using.
                	            st.execute("ALTER SESSION SET CONTAINER = "+savedConName);
            	        	} catch (Exception e) {
                            	LOGGER.error("MOHViewOracle.generateView(): Reinstate Container failed",e);    	        		
            	        	}
            	        }
                    }
                } finally {
                	Closeables.close(st);
                }
        	}
            // The view statements are closed before constraints are read with statements of their
            // own; the finally block below closes them again.
            Closeables.close(trig_statement, col_statement, statement);
    	       // Constraints are read only for views that were actually built, which generateView
    	       // collected in dbos.
    	       initUK_PK_FK_CHECK_Constraints(sqlConnection, dbos, ukMap, fkTempList);
        }

        } finally {
            Closeables.close(trig_statement, col_statement, statement);
        }
    	// Comments are loaded after all views exist, for the views in dbos and their columns,
    	// using the container id found at the start.
    	if (importCommentsInRDBMS) {
	        MOHTableOracle.processTableComments(sqlConnection, dbos, cont_id, dbaUser);
	        MOHTableOracle.processColumnComments(sqlConnection, dbos,cont_id, dbaUser);
	        TimeLog.log("End Column comments");
    	}
        TimeLog.log("End Views");

    }



/**
 * Batch import path: views are fetched with one query per schema batch instead of one per view,
 * and each dependent step (columns, triggers, constraints, comments) also runs once per batch.
 */
@Override
    public void generate(Connection sqlConnection, final List objects, ImportLogger importLog) throws Exception{
        TimeLog.log("Views begin");
        ukMap.clear();
        fkTempList.clear();
        // postProc is recreated per call, while ukMap and fkTempList are cleared only here and not
        // between batches, so they gather keys for every batch until postGenerateProcessing.
        postProc = new ArrayList();
        int cont_id = 0;
        final StorageDesign storageDesign = getStorageDesign();
		final boolean importCommentsInRDBMS = getDesign().getSettings().isImportCommentsInRDBMS();
    	// Only a 12c storage design with comment import asks for the container id; otherwise
    	// cont_id stays 0 for the comment loaders.
    	if (importCommentsInRDBMS && storageDesign instanceof StorageDesignOraclev12c) {
            /* collect the CDB container id */
    		final String sql = "select SYS_CONTEXT('USERENV', 'CON_ID') ID FROM DUAL";
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
            	ps = sqlConnection.prepareStatement(sql);
            	rs = ps.executeQuery();
                if (rs != null) {
                    if (rs.next()) {                     
                        cont_id =  rs.getInt(1);
                    }
                    rs.close();
                }
            } catch (final Exception e) {
            	e.printStackTrace();
                LOGGER.error("MOHViewOracle.Error in getting container ID", e);
            } finally {
                Closeables.close(rs, ps);
            }
    	}
        
    	// the list of columns's that belong to this group of views
    	final List<DBObject> columnDbos = new ArrayList<DBObject>();
        //  the list of views processed in this call
    	final List<DBObject> processedDbos = new ArrayList<DBObject>();
    	// Views whose text must be read from the root or seed container; generateViews fills them
    	// and processViewsFromOtherContainer drains them. All four lists are reused and cleared at
    	// the start of each batch.
    	final List<DBObject> cdbObjects = new ArrayList<DBObject>();
        final List<DBObject> seedObjects = new ArrayList<DBObject>();
        
        // Entries of any other type are dropped here, so a request without views runs no queries
        // and no batches.
        final List<DBObject> selectedObjects = new ArrayList<DBObject>();
        for (int i = 0; i < objects.size(); i++) {
            DBObject dbo = (DBObject)objects.get(i);
            if ("VIEW".equalsIgnoreCase(dbo.getType())) {
            	selectedObjects.add(dbo);
            }
        }
        Map<String, List<List<DBObject>>> masterMap = new HashMap<String, List<List<DBObject>>>();
        List<String> schList = new ArrayList<String>();
        Map<String, DBObject> nmap = new HashMap<String, DBObject>();

        // Groups the selected views by schema into the lists of masterMap, sized by
        // MOHTableOracle.batchCount, with each schema recorded in schList.
        MOHTableOracle.prepareNameMapsRestricted(schList, masterMap, nmap, selectedObjects, MOHTableOracle.batchCount);

        for (String schema : schList) {
        	final List<List<DBObject>> lists = masterMap.get(schema);
        	for (final List<DBObject> dbos : lists) {
        		processedDbos.clear();
        		columnDbos.clear();
        		cdbObjects.clear();
        		seedObjects.clear();
                TimeLog.log("  generateViews - begin");
        		// Must run first: it links each found view to its DBObject through setTable, and
        		// every later step casts that back to TableView.
        		generateViews(sqlConnection, dbos, processedDbos, importLog, columnDbos, cdbObjects, seedObjects);
                TimeLog.log("  generateViews - end");
                // Retries deferred views inside their own container and appends them to the same
                // processedDbos and columnDbos, so the steps below also cover them.
                processViewsFromOtherContainer(sqlConnection, columnDbos, processedDbos, importLog, cdbObjects, seedObjects);
                TimeLog.log("processViewsFromOtherContainer - end");
        		// handles columns in the normal and otherContainer cases.
        		processColumns(sqlConnection, columnDbos);
                TimeLog.log("  processColumns - end");
        		if (getDbmeHandler().isTriggers()) {
        			initViewTriggers(sqlConnection, processedDbos);
                    TimeLog.log("  initViewTriggers - end");
        		}
        		// Each batch's foreign keys go to a fresh list that is then appended to
        		// fkTempList; ukMap is shared across batches, so keys from earlier batches stay
        		// resolvable.
        		if (getDesign().getSettings().isImportConstraints()) {
        			List fkTemp = new ArrayList();
                    TimeLog.log("Constraints begin");
        			initUK_PK_FK_Constraints(sqlConnection, processedDbos, ukMap, fkTemp);
        			fkTempList.addAll(fkTemp);
        		}
        		if (importCommentsInRDBMS) {
        	        TimeLog.log("comments - begin");
        	        // Table comments are loaded for every processed view, column comments only for
        	        // the views whose columns were loaded.
        	        MOHTableOracle.processTableComments(sqlConnection, processedDbos, cont_id, dbaUser);
        	        MOHTableOracle.processColumnComments(sqlConnection, columnDbos, cont_id, dbaUser);
        	        TimeLog.log("comments - end");
        		}
        	}
        } 
        TimeLog.log("End Views");        
    }

    /**
     * Builds the batch view query, which ends after the OWNER placeholder so generateViews can
     * append an AND clause holding one placeholder per view name; the owner is parameter 1. As a
     * side effect it refreshes oracle11g and oracle12c, which generateViews reads for each row.
     */
    private String getViewsQuery() {
    	final StringBuilder buffer = new StringBuilder();
        oracle11g = getStorageDesign() instanceof StorageDesignOraclev11g;
        oracle12c = getStorageDesign() instanceof StorageDesignOraclev12c;

        buffer.append("SELECT").append(' ');
        buffer.append("VIEW_NAME").append(',');
        // TEXT_LENGTH is selected for every design type, while TEXT_VC and ORIGIN_CON_ID are added
        // only for the 12c storage design.
        buffer.append("TEXT_LENGTH").append(',');
        buffer.append("TEXT").append(',');
        if (oracle12c) {
            buffer.append("TEXT_VC").append(',');
        }
        if (oracle11g) {
            buffer.append("EDITIONING_VIEW").append(',');
        }
        buffer.append("VIEW_TYPE").append(',');
        buffer.append("VIEW_TYPE_OWNER").append(',');
        buffer.append("OID_TEXT").append(',');
        buffer.append("SUPERVIEW_NAME");
        if (oracle12c) {
            buffer.append(',').append("a.").append("ORIGIN_CON_ID");
        }
        buffer.append(' ');
        buffer.append("FROM").append(' ');
        buffer.append(dbaUser ? "dba_views" : "all_views").append(' ').append("a").append(' ');
        buffer.append("WHERE").append(' ');
        buffer.append("a.").append("OWNER").append('=').append('?').append(' ');

        return buffer.toString();
    }

    /**
     * Column query for one schema: parameter 1 is the owner and incl supplies the name filter
     * whose placeholders are bound from index 2 on; rows come back in COLUMN_ID order, so each
     * view's columns are added in dictionary order even when several views share the result.
     */
    private String getColumnsQuery(String incl) {
    	final StringBuilder buffer = new StringBuilder();

    	buffer.append("SELECT").append(' ');
    	buffer.append("TABLE_NAME").append(',');
        buffer.append("a.").append("COLUMN_NAME").append(',');
        buffer.append("DATA_TYPE").append(',');
        buffer.append("DATA_LENGTH").append(',');
        buffer.append("DATA_PRECISION").append(',');
        buffer.append("DATA_SCALE").append(',');
        // CHAR_USED and CHAR_LENGTH let processColumns write character semantics and character
        // lengths into the type string.
        buffer.append("CHAR_USED").append(',');
        buffer.append("CHAR_LENGTH").append(' ');
        buffer.append("FROM").append(' ');
        buffer.append(dbaUser ? "dba_tab_columns" : "all_tab_columns").append(' ').append("a").append(' ');
        buffer.append("WHERE").append(' ');
        buffer.append("a.").append("OWNER").append('=').append('?').append(' ').append(" and " + incl);
        buffer.append("ORDER BY").append(' ').append("COLUMN_ID");
        return buffer.toString();
    }

    /**
     * Constraint query for one schema batch: the owner at parameter 1, the incl filter after it,
     * and only primary, unique and referential rows. initUK_PK_FK_Constraints reads the columns by
     * position: 1 table, 2 constraint, 3 type, 4 and 5 referenced owner and constraint, 6 index, 7
     * GENERATED, 8 RELY.
     */
    private String getConstraintsQuery(String incl) {
    	final StringBuilder buffer = new StringBuilder();

    	/* P: primary, U: unique, R: referential */
    	buffer.append("SELECT").append(' ');
    	buffer.append("TABLE_NAME").append(',');
    	buffer.append("CONSTRAINT_NAME").append(',');
    	buffer.append("CONSTRAINT_TYPE").append(',');
    	buffer.append("R_OWNER").append(',');
    	buffer.append("R_CONSTRAINT_NAME").append(',');
    	buffer.append("INDEX_NAME").append(',');
    	buffer.append("GENERATED").append(',');
    	buffer.append("RELY").append(' ');
        buffer.append("FROM").append(' ').append(dbaUser ? "dba_constraints" : "all_constraints").append(' ');
        buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
        buffer.append("AND").append(' ').append(incl).append(' ');
        buffer.append("AND").append(' ').append("CONSTRAINT_TYPE").append(' ').append("IN").append(' ');
        buffer.append('(').append("'P','U','R'").append(')').append(' ');
        buffer.append("ORDER BY").append(' ').append("CONSTRAINT_NAME");
        return buffer.toString();
    }

    /**
     * Trigger query for one schema batch, filtered on TABLE_OWNER rather than the trigger owner,
     * so triggers owned by another schema on these views are included; TABLE_NAME comes first so
     * initViewTriggers can match the view with getString(1).
     */
    private String getTriggersQuery(String incl) {
    	final StringBuilder buffer = new StringBuilder();

        buffer.append("SELECT").append(' ');
        buffer.append("TABLE_NAME").append(',');
        buffer.append("OWNER").append(',');
        buffer.append("TRIGGER_NAME").append(',');
        buffer.append("TRIGGER_TYPE").append(',');
        buffer.append("TRIGGERING_EVENT").append(',');
        buffer.append("REFERENCING_NAMES").append(',');
        buffer.append("WHEN_CLAUSE").append(',');
        buffer.append("TRIGGER_BODY").append(' ');
        buffer.append("FROM").append(' ').append(dbaUser ? "dba_triggers" : "all_triggers").append(' ');
        buffer.append("WHERE").append(' ').append("TABLE_OWNER").append('=').append('?'). append(' ');
        buffer.append("AND").append(' ').append(incl);
        return buffer.toString();
    }

	/**
	 * Indexes selected objects three ways: nmap by schema + "." + name (for example HR.EMP_V),
	 * tmap from each schema to its names in input order, and schList with each schema once in
	 * first-seen order. A duplicate name appears twice in tmap but keeps only its last DBObject in
	 * nmap. Callers bind tmap's names as query parameters and map result rows back through nmap.
	 */
	static void prepareNameMaps(List<String> schList, Map<String, List<String>> tmap, Map nmap, List selectedObjects) {
		for (int i = 0; i < selectedObjects.size(); i++) {    		
			final DBObject dbo = (DBObject)selectedObjects.get(i);
			final String schema = dbo.getSchema();
			final String name = dbo.getName();
			nmap.put(schema+"."+name,dbo);
			List<String> list = tmap.get(schema);
			if (list == null) {
				list = new ArrayList<String>();
				tmap.put(schema, list);
			}
			list.add(name);
			if (!schList.contains(schema)) {
				schList.add(schema);
			}
		}
	}

    /**
     * Builds model views for a list of DBObjects with one query per schema: each returned row is
     * matched to its DBObject, its text is taken, and the view is either created with its user,
     * schema object, type data and CREATE statement, or deferred to cdbObjects or seedObjects.
     * With null deferral lists, as processViewsFromOtherContainer passes, such rows are simply
     * skipped. Errors are logged per schema and the remaining schemas still run.
     */
    private void generateViews(Connection sqlConnection, List<DBObject> dbos, List<DBObject> processedDbos, ImportLogger importLog, List<DBObject> columnDbos, List<DBObject> cdbObjects, List<DBObject> seedObjects) {
    	final Map<String, List<String>> tmap = new HashMap<String,List<String>>();
    	final List<String> schList = new ArrayList<String>(); 
    	PreparedStatement statement = null;

    	final Map<String, DBObject> nmap = new HashMap<String, DBObject>();
    	prepareNameMaps(schList, tmap, nmap, dbos);
    	ResultSet rs = null;

    	for (final String schema : schList) {
    		final List<String> list = tmap.get(schema);
    		String incl;
    		// Lists longer than 990 names use the three-argument getInParamExpr with 600; either
    		// way the expression is appended to the query and its placeholders are bound below
    		// from parameter 2.
    		if (list.size() > 990) {
    			incl = MOHTableOracle.getInParamExpr(list.size(), "VIEW_NAME", 600);
    		} else {
    			incl = MOHTableOracle.getInParamExpr(list.size(), "VIEW_NAME");
    		}
    		String sql = getViewsQuery()+" and "+incl;
    		try {
    			statement = sqlConnection.prepareStatement(sql);
    			statement.setFetchSize(50);
    			statement.setString(1, schema);
    			int k = 1;
    			// Binding order must follow the placeholders: the owner is 1 and the view names
    			// follow from 2 in tmap order.
    			for (String tname : list) {
    				statement.setString(++k, tname);
                }
    			rs = statement.executeQuery();
    			if (rs != null) {
    				while (rs.next()) {
                        boolean doLater = false;
    	                String viewName =  rs.getString("VIEW_NAME");
    	                final DBObject dbo = nmap.get(schema+"."+viewName);
    	                // Rows for views that were not requested are skipped.
    	                if (dbo == null) {
    	            		continue;
    	                }
    	                int tlength = rs.getInt("TEXT_LENGTH");
                        String viewDef = rs.getString("TEXT");
                        // When TEXT is null, TEXT_VC is used; if it is shorter than TEXT_LENGTH
                        // and ORIGIN_CON_ID is 1 or 2, the view is deferred for a second read from
                        // inside CDB$ROOT or PDB$SEED. For example TEXT_LENGTH 300, a
                        // 120-character TEXT_VC and ORIGIN_CON_ID 1 send the view to cdbObjects,
                        // while any other container id builds it from the shorter text.
                        if (viewDef == null) {
                            viewDef = rs.getString("TEXT_VC");
                            if (viewDef.length() < tlength) {
                                int conId = rs.getInt("ORIGIN_CON_ID");
                                if (conId == 1) {
                                    doLater = true;
                                    if (cdbObjects != null) {
                                        cdbObjects.add(dbo);
                                    }
                                } else if (conId == 2) {
                                    doLater = true;
                                    if (seedObjects != null) {
                                        seedObjects.add(dbo);
                                    }
                                }
                            }
                        }
                        if (!doLater) {
    	                // The storage proxy is fetched by the new view's object id just after, so
    	                // it can only be requested once createTableView has run.
    	                TableView tableView = getRelationalDesign().getTableViewSet().createTableView(null);
    	                tableView.setSchema(schema);
    	                
    	                String userName = schema;
    	                // The owning user and schema object are looked up by schema name and
    	                // created and stamped only when absent, so all views of one schema share
    	                // them.
    	                UserOracle user = (UserOracle)((StorageDesignOracle)getStorageDesign()).getUserSet().getByName(userName);
    	      			TableViewProxyOracle vp = (TableViewProxyOracle)getStorageDesign().getTableViewProxySet().getProxy(tableView.getObjectID());
    	                if (user == null) {
    	                    user = (UserOracle)((StorageDesignOracle)getStorageDesign()).getUserSet().createElement(null);
    	                    user.setName(userName);
    	                    stampModelObject(user, "", userName);
    	                }
    	                final SchemaObjectSet schemaSet = ((RelationalDesign)tableView.getDesignPart()).getSchemaObjectSet();
    	                SchemaObject so = (SchemaObject)schemaSet.getByName(userName);
    	                if (so == null) {
    	                    so = schemaSet.createSchemaObject(null);
    	                    so.setName(userName);
    	                    stampModelObject(so, "", userName);
    	                }
    	                // The user gets this schema object when it had none; the proxy records the
    	                // user only when the user is tied to a different schema object.
    	                if (user != null) {
    	                    if (user.getSchemaObject() == null) {
    	                        user.setSchemaObject(so);
    	                    }
    	                    if (user.getSchemaObject() != so) {
    	                        vp.setUser(user);
    	                    }
    	                }
    	                
    	                tableView.setSchemaObject(so);
    	                
    	                tableView.setName(viewName);
    	                dbo.setTable(tableView);
    	                // processedDbos gathers only views actually built, and it is the list that
    	                // triggers, constraints and table comments later run on.
    	                if (processedDbos != null) {
    	                    processedDbos.add(dbo);
    	                }
    	                // Names that differ from their root-locale upper case, such as MyView, are
    	                // marked as quoted; EMP_V is not.
    	                if (!viewName.equals(viewName.toUpperCase(Locale.ROOT))) {
    	                    tableView.setNameHasQuotes(true);
    	                }
    	
    	                // EDITIONING_VIEW is read only when the query selected it; a value of Y
    	                // sets the proxy's editioning option.
    	                if (oracle11g) {
    	                    String editioning = rs.getString("EDITIONING_VIEW");
    	                    if (editioning.equals("Y")) {
    	                    	((TableViewProxyOraclev10g)vp).setEditioning("YES");
    	                    }
    	                }            
    	                final StructuredType st; 
    	                String viewType = rs.getString("VIEW_TYPE");
    	                // A non-null VIEW_TYPE marks an object view: the structured type is
    	                // matched by name and owner, the long name owner.type is kept even without
    	                // a match, a superview name is queued in postProc for
    	                // postGenerateProcessing, and OID_TEXT goes to both the view and its
    	                // proxy.
    	                if (viewType != null) {
    	                    String viewTypeOwner = rs.getString("VIEW_TYPE_OWNER");
    	                    StructuredTypeProxy stp = ((StructuredTypeProxySetOracle)getStorageDesign().getStructuredTypeProxySet()).getByLongName(viewType, viewTypeOwner);
    	                    if (stp != null) {
    	                        st = stp.getStructuredType();
    	                        tableView.setBasedOnStructuredType(st);
    	                    } else {
    	                        st = null;
    	                    }
    	                    tableView.setBasedOnStructuredTypeLongName(viewTypeOwner+"."+viewType);
    	                    String superViewName = rs.getString("SUPERVIEW_NAME");
    	                    String oidText = rs.getString("OID_TEXT");
    	                    if (superViewName != null) {
    	                        Temp temp = new Temp();
    	                        temp.superViewName = superViewName;
    	                        temp.tview = tableView;
    	                        postProc.add(temp);
    	                    }
    	                    if (oidText != null) {
    	                        tableView.setOidText(oidText);
    	                        if (vp != null) {
    	                        	vp.setOidAttributes(oidText);
    	                        }
    	                    }                    
    	                } else {
    	                    // Only views without VIEW_TYPE are queued for column loading.
    	                    st = null;
    	                	if (columnDbos != null) {
    	                		columnDbos.add(dbo);
    	                	}
    	                }
    	                tableView.setUserDefined(true);
    	                // The trimmed text is stored as the select definition before any clause is
    	                // cut off, so it still holds WITH READ ONLY or WITH CHECK OPTION.
    	                String vdef = viewDef.trim();
    	                tableView.setSelectDef(vdef);
    	                // WITH READ ONLY is looked for first and WITH CHECK OPTION only when it is
    	                // absent; the clause and everything after it are cut from vdef and kept as
    	                // proxy flags instead.
    	                int ind = StringUtilities.indexOf(vdef,"WITH READ ONLY");
    	                String vend = "";
    	                if (ind > -1) {
    	                    vend = vdef.substring(ind);
    	                    vdef = vdef.substring(0,ind);
    	                    vp.setViewReadOnly("YES");
    	                } else {
    	                    ind = StringUtilities.indexOf(vdef,"WITH CHECK OPTION");
    	                    if (ind > -1) {
    	                        vend = vdef.substring(ind);
    	                        vdef = vdef.substring(0,ind);
    	                        vp.setCheckOption(true);
    	                    }                    
    	                }
    	                if (!"".equals(vend)) {
    	                }
    	                // strip the surrounding brackets from the select definition
    	                if (vdef.startsWith("(")) {
    	                    vdef = Token.getValBetweenBrackets(vdef);
    	                }
    	                // The stored DDL joins the unquoted view name and the trimmed, clause-free
    	                // query, for example CREATE OR REPLACE VIEW EMP_V, a newline, AS, a
    	                // newline, then the SELECT.
    	                String definition = "CREATE OR REPLACE VIEW "+viewName+"\nAS \n"+vdef;
    	                tableView.setUserDefinedSQL(definition);
    	                // Stamping, the import counter and the handled-objects record are reached
    	                // only for views that were built, not for deferred ones.
    	                stampModelObject(tableView, dbo);
    	                importLog.incrementImportedStatements();
                        addToHandledObjects(dbo);
    	            }
                        }
    	             rs.close();
    		    }
    		} catch (Exception e) {
                // A failure ends this schema's rows, is printed and logged, and the loop moves on
                // to the next schema.
                System.out.println(e.getMessage());
    			LOGGER.error("MOHViewOracle.generateView():",e);
    		} finally {
    			Closeables.close(rs, statement);
    		}
    	}
    }

    /**
     * Re-reads deferred views from inside the container they came from. It saves the session's
     * current container name, switches to PDB$SEED for seedObjects and to CDB$ROOT for cdbObjects,
     * runs generateViews there with null deferral lists, and switches back by the saved name.
     * Views built here land in the caller's processedDbos and columnDbos.
     */
    private void processViewsFromOtherContainer(Connection sqlConnection, List<DBObject> columnDbos,
    		List<DBObject> processedDbos, ImportLogger importLog, List<DBObject> cdbObjects,
    		List<DBObject> seedObjects) {
        // Without deferred views no statement is created and the session is left untouched.
        if (!cdbObjects.isEmpty() || !seedObjects.isEmpty()) {
            TimeLog.log("other - begin");
            String savedConName = null;
            Statement st = null;
            ResultSet rs = null;
            try {
            	try {
            		st = sqlConnection.createStatement();
            		rs = st.executeQuery("SELECT SYS_CONTEXT('USERENV', 'CON_NAME') FROM DUAL");
            		if (rs != null) {
            			if (rs.next()) {                     
            				savedConName = rs.getString(1);
            			}
            			rs.close();
            		}
            	} catch (SQLException e1) {
            		e1.printStackTrace();
            	} finally {
            		Closeables.close(rs);
            	}
            	// When the current container name could not be read, no switch is attempted,
            	// because there would be no name to switch back to.
            	if (savedConName != null) {
            		boolean containerChanged = false;
            		try {
            			if (!seedObjects.isEmpty()) {
            				st.execute("ALTER SESSION SET CONTAINER = PDB$SEED");
            				containerChanged = true;
            				// Null deferral lists stop a view that still reads short from being
            				// queued again; it is skipped.
            				generateViews(sqlConnection, seedObjects, processedDbos, importLog, columnDbos, null, null);
            			}
            			if (!cdbObjects.isEmpty()) {
            				st.execute("ALTER SESSION SET CONTAINER = CDB$ROOT");
            				containerChanged = true;
            				generateViews(sqlConnection, cdbObjects, processedDbos, importLog, columnDbos, null, null);
            			}
            		} catch (Exception e) {
            			// A failed switch or build skips what is left, but the restore below still
            			// runs when any switch succeeded.
            			LOGGER.error("MOHViewOracle.generateView(): ALTER SESSION SET CONTAINER failed",e);
            		}
            		if (containerChanged) {
            			try {
            				// The column, trigger and constraint queries that follow use this same
            				// connection, so the original container has to be back before they
            				// run.
            				st.execute("ALTER SESSION SET CONTAINER = "+savedConName);
            			} catch (Exception e) {
            				LOGGER.error("MOHViewOracle.generateView(): Reinstate Container failed",e);    	        		
            			}
            		}
            	}
            	TimeLog.log("other - end");
            } finally {
            	Closeables.close(st);
            }

        }
    }

    /**
     * Loads dictionary columns for views already built by generateViews, one query per schema,
     * adding each column as a view element with a type string from createDataTypeString. Every
     * DBObject passed in must already hold its TableView, since rows are turned into elements of
     * dbo.getTable().
     */
    void processColumns(Connection sqlConnection,final List<DBObject> dbos){
    	final Map<String, List<String>> tmap = new HashMap<String,List<String>>();
    	final List<String> schList = new ArrayList<String>(); 
    	PreparedStatement statement = null;

    	final Map<String, DBObject> nmap = new HashMap<String, DBObject>();
    	// Uses the table importer's name-map helper; rows are matched back through nmap by
    	// schema.TABLE_NAME.
    	MOHTableOracle.prepareNameMaps(schList, tmap, nmap, dbos);
    	ResultSet rs = null;
    	
    	for (final String schema : schList) {
    		final List<String> list = tmap.get(schema);
    		String incl;
    		if (list.size() > 990) {
    			incl = MOHTableOracle.getInParamExpr(list.size(), "table_name", 600);
    		} else {
    			incl = MOHTableOracle.getInParamExpr(list.size(), "table_name");
    		}
    		final String sql = getColumnsQuery(incl);
    		
    		try {
    			statement = sqlConnection.prepareStatement(sql);
    			statement.setFetchSize(150);
    			statement.setString(1, schema);
    			int k = 1;
    			for (String tname : list) {
    				statement.setString(++k, tname);
                }
    			rs = statement.executeQuery();
    			if (rs != null) {
    				while (rs.next()) {
    					final String tname = rs.getString(1);
    					final String col_name =  rs.getString(2);
    					final String  col_type =  rs.getString(3);
    					// DATA_LENGTH is used only for sized binary types, where CHAR_LENGTH is
    					// zero. Otherwise CHAR_LENGTH takes its place in the type string.
    					final String dataLength = rs.getString(4);
    					final String dt_precision = rs.getString(5);
    					final String dt_scale = rs.getString(6);
    					final String char_used = rs.getString("CHAR_USED");
    					String charLength = rs.getString("CHAR_LENGTH");
    					// For RAW and UROWID a CHAR_LENGTH that is null, empty or 0 is replaced by
    					// DATA_LENGTH, so a RAW with CHAR_LENGTH 0 and DATA_LENGTH 16 becomes RAW
    					// (16) instead of plain RAW.
    					if (("RAW".equals(col_type) || "UROWID".equals(col_type)) && !isNotEmpty(charLength)) {
    						charLength = dataLength;
    					}
    					final DBObject dbo = nmap.get(schema+"."+tname);
    					if (dbo == null) {
    						continue;
    					}
    					TableView tableView = (TableView)dbo.getTable();
    					// CHAR_USED C or B becomes the suffix " CHAR" or " BYTE", leading space
    					// included; null or any other value gives no suffix, and
    					// createDataTypeString appends it only for CHAR, VARCHAR2 and VARCHAR.
    					String cc = char_used;
    					if (cc == null) {
    						cc = "";
    					} else if (cc.equalsIgnoreCase("C")) {
    						cc = " CHAR";
    					} else if (cc.equalsIgnoreCase("B")) {
    						cc = " BYTE";
    					} else {
    						cc = "";
    					}
    					// The element's name, header alias and alias are all the column name, and
    					// it is tied to the view both as container and through tableView.add.
    					final AbstractViewElement cvExp = tableView.createViewElement(tableView.getDesignPart());
    					cvExp.setName(col_name);
    					cvExp.setHeaderAlias(col_name);
    					cvExp.setDataType(this.createDataTypeString(col_type, charLength, dt_precision, dt_scale, cc));
    					cvExp.setDesign(tableView.getDesign());
    					cvExp.setAlias(col_name);
    					cvExp.setContainer(tableView);
    					tableView.add(cvExp);
    					if (!col_name.equals(col_name.toUpperCase(Locale.ROOT))) {
    						cvExp.setNameHasQuotes(true);
    					}
    					stampModelObject(cvExp, tableView.getName(), col_name);
    				}
    				rs.close();
    			}
    		} catch (Exception e) {
                // A failure ends only this schema's columns; later schemas are still read.
                System.out.println(e.getMessage());
    			LOGGER.error("MOHViewOracle.generate() column names:",e);
    		} finally {
    			Closeables.close(rs, statement);
    		}
    	}
    }

    /**
     * Creates storage-design triggers for a batch of built views with one query per schema and
     * attaches each to its view's storage proxy. Unlike the other batch steps it has no catch, so
     * a failing query closes its statement and then propagates out of generate.
     */
    private void initViewTriggers(Connection sqlConnection, List<DBObject> dbos) throws Exception {
        final Map tmap = new HashMap();
        final List schList = new ArrayList(); 
        PreparedStatement statement = null;

        final Map nmap = new HashMap();
        prepareNameMaps(schList, tmap, nmap, dbos);
        ResultSet rs = null;

        for (final Iterator sit = schList.iterator(); sit.hasNext();) {
            final String schema = (String)sit.next();
            final List list = (List)tmap.get(schema);
            String incl;
            if (list.size() > 990) {
                incl = MOHTableOracle.getInParamExpr(list.size(), "table_name", 600);
            } else {
                incl = MOHTableOracle.getInParamExpr(list.size(), "table_name");
            }
            final String sql = getTriggersQuery(incl);

            try {
                statement = sqlConnection.prepareStatement(sql);
                statement.setFetchSize(50);
                statement.setString(1, schema);
                int k = 1;
                for (Iterator it = list.iterator(); it.hasNext();) {
                    statement.setString(++k, (String)it.next());
                }
                rs = statement.executeQuery();
                if (rs != null) {
                    StorageDesignOracle storage = (StorageDesignOracle)getStorageDesign();
                    while (rs.next()) {
                        String tname = rs.getString(1);
                        String trigOwner = rs.getString("OWNER");
                        String trigName = rs.getString("TRIGGER_NAME");
                        String type = rs.getString("TRIGGER_TYPE");
                        String event = rs.getString("TRIGGERING_EVENT");
                        String refNames = rs.getString("REFERENCING_NAMES");
                        String whenClause = rs.getString("WHEN_CLAUSE");
                        String trBody = rs.getString("TRIGGER_BODY");

                        // Triggers on views outside this batch are skipped.
                        final DBObject dbo = (DBObject)nmap.get(schema +"."+tname);
                        if (dbo == null) {
                            continue;
                        }
                        final TableView table = (TableView)dbo.getTable();
                        TriggerOracle trigger = storage.getTriggerSet().createTrigger();
                        TableViewProxyOracle tableProxy = (TableViewProxyOracle)storage.getTableViewProxySet().getProxy(table.getObjectID()); 
                        
                        // The owner is looked up among existing users by the trigger's OWNER,
                        // which may differ from the view's schema.
                        UserOracle user = (UserOracle)storage.getUserSet().getByName(trigOwner);

                        trigger.setOwner(user);
                        trigger.setName(trigName);
                        if (!trigName.equals(trigName.toUpperCase(Locale.ROOT))) {
                            trigger.setNameHasQuotes(true);
                        }
                        trigger.setView(tableProxy);
                        stampModelObject(trigger, tableProxy, trigName);

                        // Scope comes from TRIGGER_TYPE: a type containing STATEMENT gets
                        // SCOPE_TYPES[1], any other SCOPE_TYPES[0]. Timing is BEFORE or AFTER when
                        // that word appears, else the whole type text; for example BEFORE EACH ROW
                        // gives SCOPE_TYPES[0] and BEFORE, while INSTEAD OF gives SCOPE_TYPES[0]
                        // and INSTEAD OF.
                        if (type.indexOf("STATEMENT") > -1) {
                            trigger.setScope(TriggerOracle.SCOPE_TYPES[1]);
                        } else {
                            trigger.setScope(TriggerOracle.SCOPE_TYPES[0]);
                        }
                        if (type.indexOf("BEFORE") > -1) {
                            trigger.setTriggerTime("BEFORE");
                        } else if (type.indexOf("AFTER") > -1) {
                            trigger.setTriggerTime("AFTER");
                        } else {
                            trigger.setTriggerTime(type);
                        }
                        // Each of INSERT, UPDATE and DELETE found in TRIGGERING_EVENT makes its
                        // own setActions call in that order, so INSERT OR UPDATE makes two calls.
                        if (event.indexOf("INSERT") > -1) {
                            trigger.setActions(Trigger.ACTION_TYPES[0]);
                        }
                        if (event.indexOf("UPDATE") > -1) {
                            trigger.setActions(Trigger.ACTION_TYPES[1]);
                        }
                        if (event.indexOf("DELETE") > -1) {
                            trigger.setActions(Trigger.ACTION_TYPES[2]);
                        }
                        
                        // The alias after NEW AS, OLD AS or PARENT AS is taken with the Token
                        // helpers and stored only when it differs, ignoring case, from the default
                        // name, so a clause naming the defaults leaves the trigger's alias fields
                        // unset.
                        String newref = "NEW";
                        String oldref = "OLD";
                        String parentref = "PARENT";;
                        if (refNames.indexOf("NEW AS") > -1) {
                            newref = Token.getFirstToken( Token.getStringAfter(refNames, "NEW AS")); 
                            if (!"NEW".equalsIgnoreCase(newref)) {
                            trigger.setRef_NEW_AS(newref);
                            }
                        }
                        if (refNames.indexOf("OLD AS") > -1) {
                            oldref = Token.getFirstToken( Token.getStringAfter(refNames, "OLD AS")); 
                            if (!"OLD".equalsIgnoreCase(oldref)) {
                            trigger.setRef_OLD_AS(oldref);
                            }
                        }
                        if (refNames.indexOf("PARENT AS") > -1) {
                            parentref = Token.getFirstToken( Token.getStringAfter(refNames, "PARENT AS")); 
                            if (!"PARENT".equalsIgnoreCase(parentref)) {
                            trigger.setRef_PARENT_AS(parentref);
                            }
                        }
                        if (whenClause != null) {
                            trigger.setCondition(whenClause);
                        }
                        trigger.setBody(trBody);
                    }
                    rs.close();
                }
            } finally {
                Closeables.close(rs, statement);
            }
        }
    }

    /**
     * Reads primary, unique and referential constraints for a batch of built views, one query per
     * schema. Referential rows become FKTemp entries for later resolution; the others become
     * ViewIndex keys registered in ukMap and listed, with owner and name, in ConstrHelper entries.
     * After each schema, MOHTableOracle.initConstraintColumns receives those helpers together with
     * ukMap and fkTempList.
     */
    private void initUK_PK_FK_Constraints(Connection sqlConnection, List<DBObject> dbos,
    		final Map ukMap, final List fkTempList) throws Exception {
    	final Map<String, List<String>> tmap = new HashMap<String,List<String>>();
    	final List<String> schList = new ArrayList<String>(); 
    	PreparedStatement statement = null;

    	final Map<String, DBObject> nmap = new HashMap<String, DBObject>();
    	prepareNameMaps(schList, tmap, nmap, dbos);
    	ResultSet rs = null;

    	for (final String schema : schList) {
    		final List<MOHTableOracle.ConstrHelper> clist = new ArrayList<MOHTableOracle.ConstrHelper>();
    		final List<String> list = tmap.get(schema);
    		String incl;
    		if (list.size() > 990) {
    			incl = MOHTableOracle.getInParamExpr(list.size(), "table_name", 600);
    		} else {
    			incl = MOHTableOracle.getInParamExpr(list.size(), "table_name");
    		}
    		final String sql = getConstraintsQuery(incl);
    		
    		int uk_count = 0;
    		final String ownerName = schema;
    		
    		try {
    			statement = sqlConnection.prepareStatement(sql);
    			statement.setFetchSize(150);
    			statement.setString(1, schema);
    			int k = 1;
    			for (String tname : list) {
    				statement.setString(++k, tname);
                }
    			rs = statement.executeQuery();
    			if (rs != null) {
    				while (rs.next()) {
    					String tname = rs.getString(1);
    					final DBObject dbo = nmap.get(schema+"."+tname);
    					if (dbo == null) {
    						continue;
    					}
    					final TableView view = (TableView) dbo.getTable();
    					final String constrName = rs.getString(2);
    					final String constrType = rs.getString(3);
    					// Foreign-key rows are only recorded: owner, referenced owner and
    					// constraint, the view and the RELY value. The referenced key may come
    					// from a later batch or from the table importer, so resolution waits for
    					// createFKeys.
    					if ("R".equalsIgnoreCase(constrType)) {
    						final MOHTableOracle.FKTemp fktemp = new MOHTableOracle.FKTemp();
    						fkTempList.add(fktemp);
    						fktemp.name = constrName;
    						fktemp.owner = dbo.getSchema();  
    						fktemp.UK_Owner = rs.getString(4);
    						fktemp.UK_Name = rs.getString(5);
    						fktemp.view = (TableView)dbo.getTable();
    						fktemp.rely = rs.getString(8);                                               
    						continue;
    					}
                        		// Every primary or unique row gets a helper, even when no index is
                        		// kept for it in the end.
                        		MOHTableOracle.ConstrHelper ch = new MOHTableOracle.ConstrHelper();
                        		ch.owner = ownerName;
                        		ch.cname = constrName;
                        		clist.add(ch);                     		
                        		String ind_name = rs.getString(6);
                        		String generated = rs.getString(7);
                        		ViewIndex index = null;
                        		// An existing index is reused in two cases only: a system-named
                        		// constraint whose index carries the same name, or a user-named
                        		// constraint whose index has a different name, where the index is
                        		// then looked up by the constraint name. Otherwise index stays
                        		// null here.
                        		if (ind_name != null) {
                        			if (!generated.equalsIgnoreCase("USER NAME")) {
                        				if (constrName.equals(ind_name)) {
                        					index = view.getIndexByName(ind_name);
                        				}
                        			} else if (!constrName.equals(ind_name)) {
                        				index = view.getIndexByName(constrName);
                        			}
                        		}
    					// A primary key on a view whose isBST() is true reuses the view's existing
    					// PK: with a found index, the PK's elements are cleared, a different found
    					// index is removed in its favour, and the name follows GENERATED. Without
    					// one, the PK is fetched or created, named, stamped, and any other key on
    					// the same column names is removed.
    					if ("P".equalsIgnoreCase(constrType) && view.isBST()) {
    						if (index != null) {
    							ViewIndex existingPK = (ViewIndex)view.getPK();
    							if (existingPK != null) {
    								existingPK.getElementsCollection().clear();
    								if (index != existingPK) {
    									index.remove();
    									index = existingPK;
    								}
    								ch.key = existingPK;
    							}
    							if (generated.equalsIgnoreCase("USER NAME")) {
    								index.setName(constrName);
    							} else {
    								index.setName(ind_name);
    							}
    						} else {
    							ViewIndex pk = (ViewIndex)view.getPK();
    							if (pk == null) {
    								pk = view.createIndex();
    							}
    							String pkName;
    							if (generated.equalsIgnoreCase("USER NAME")) {
    								pkName = constrName;
    							} else {
    								pkName = ind_name;
    							}
    							ch.key = pk;
    							pk.setName(pkName);
    							if (!pkName.equals(pkName.toUpperCase(Locale.ROOT))) {
    								pk.setNameHasQuotes(true);
    							}
    							stampModelObject(pk, view.getSchema(), pk.getName());
    							
    							// Only a PK without an index expression is compared: the OID
    							// element is dropped from it first, then its remaining column
    							// names are compared in order against the view's other keys.
    							if ("".equals(pk.getIndexExpression())) {
    								final ColumnView col = (ColumnView)view.getOidElement();
    								if (col != null) {
    									 pk.remove(col);
    								}
    								final List colNames = new ArrayList();
    								for (Iterator itpk = pk.getElementsCollection().iterator(); itpk.hasNext();) {
    									final Column column = (Column)itpk.next();
    									colNames.add(column.getName());
    								}
    								final ViewIndex idx = this.getIndexForColumnNames(view, colNames, pk);
    								if (idx != null) idx.remove();
    							}
    							
    						}
    					} else {
    						// Unique keys, and primary keys on other views, get a new index when
    						// none was found.
    						if (index == null) {
    							index = view.createIndex();
    						}
    					}
    					// In the isBST() primary-key branch without a found index, index is still
    					// null here, so that PK is reachable only through ch.key.
    					if (index != null) {
    						// Registered under owner and constraint name concatenated, the same
    						// key createFKeys builds from UK_Owner and UK_Name.
    						ukMap.put(ownerName+constrName, index);
    						ch.key = index;
    						if ("U".equalsIgnoreCase(constrType)) {
    							index.setIndexState("Unique Constraint");
    							uk_count++;
    						} else if ("P".equalsIgnoreCase(constrType) && !view.isBST()) {
    							index.setIndexState("Primary Constraint");
    						}
    						
    						boolean valid = true;   
    						if (index.getElementsCollection().size() == 0){
    						}
    						// On a view whose isBST() is true, a key defined by an expression is
    						// removed and ukMap then points at the view itself, whose PK
    						// createFKeys takes instead.
    						if (!valid ||
    								(view.isBST() && !"".equals(index.getIndexExpression()))) {
	                                ukMap.put(ownerName+constrName, index.getView());
	                                index.remove();
	                            }
    						if (!index.isRemoved()) {
    							// User-named constraints get the quoted-name flag when their name
    							// is mixed case; system-named ones are also named after the
    							// constraint but without that check.
    							if (generated.equalsIgnoreCase("USER NAME")) {
    								index.setName(constrName);
    								if (!constrName.equals(constrName.toUpperCase(Locale.ROOT))) {
    									index.setNameHasQuotes(true);
    								}
    								stampModelObject(index, view.getSchema(), index.getName());
    								
    							} else {
                                            tname = view.getName();
                                            String abbrname = view.getAbbreviation();
                                            if (abbrname == null || "".equals(abbrname)) {
                                                abbrname = tname;
                                            }
                                            index.setName(constrName);
                                            stampModelObject(index, view.getSchema(), constrName);
    							}
    						}
    					}
    				}
    				rs.close();
    			}
    		} catch (Exception e) {
    			LOGGER.error("MOHViewOracle.initUK_PK_FK_CHECK_Constraints():",e);
    		} finally {
    			Closeables.close(rs, statement);
    		}
    		TimeLog.log("ConstraintColumns begin");
    		// Runs once per schema even when the query above failed, with this schema's helpers
    		// and the shared ukMap and fkTempList.
    		MOHTableOracle.initConstraintColumns(sqlConnection, ukMap, fkTempList, clist, dbaUser);
    		TimeLog.log("ConstraintColumns end");
    	}
    }

    /**
     * Builds one view from the per-view statement prepared in old_generate, which binds VIEW_NAME
     * then OWNER. Beyond what generateViews does, it copies the DBObject's warehouse type and
     * joins, loads columns at once through col_statement and, when trigger import is on, triggers
     * through trig_statement. Deferral to cdbObjects or seedObjects follows the same TEXT, TEXT_VC
     * and ORIGIN_CON_ID rule.
     */
    private void generateView(DBObject dbo, PreparedStatement statement, 
            ImportLogger importLog, List dbos, List<DBObject> cdbObjects, List<DBObject> seedObjects,
            PreparedStatement col_statement, PreparedStatement trig_statement) {
        String viewName = dbo.getName();
        String schemaName = dbo.getSchema();

        ResultSet rs = null;
        try {
            statement.setString(1, viewName);
            statement.setString(2, schemaName);
            rs = statement.executeQuery();
            if (rs != null) {
                // Only the first returned row is used.
                if (rs.next()) {
                    boolean doLater = false;
                    String viewDef = rs.getString("TEXT");
                    if (viewDef == null) {
                        viewDef = rs.getString("TEXT_VC");
                        if (viewDef.length() < rs.getInt("TEXT_LENGTH")) {
                            int conId = rs.getInt("ORIGIN_CON_ID");
                            if (conId == 1) {
                                doLater = true;
                                if (cdbObjects != null) {
                                    cdbObjects.add(dbo);
                                }
                            } else if (conId == 2) {
                                doLater = true;
                                if (seedObjects != null) {
                                    seedObjects.add(dbo);
                                }
                            }
                        }
                    }
                    if (!doLater) {
                    TableView tableView = getDesign().getRelationalDesign().getTableViewSet().createTableView(null);
                    getDesign().getSettings().isImportCommentsInRDBMS();
                    tableView.setSchema(schemaName);
                    tableView.setDwhType(dbo.dwhType);
                    // Joins carried by the DBObject are copied into the view's implied foreign
                    // keys.
                    if (dbo.joins != null && dbo.joins.size() > 0) {
                        tableView.getImpliedFKeys().addAll(dbo.joins);                    	            		                    	
                    }
                    String userName = schemaName;
	                UserOracle user = (UserOracle)((StorageDesignOracle)getStorageDesign()).getUserSet().getByName(userName);
	                TableViewProxyOracle vp = (TableViewProxyOracle)getStorageDesign().getTableViewProxySet().getProxy(tableView.getObjectID());
	                if (user == null) {
	                    user = (UserOracle)((StorageDesignOracle)getStorageDesign()).getUserSet().createElement(null);
	                    user.setName(userName);
	                    stampModelObject(user, "", userName);
	                }
	                
	                final SchemaObjectSet schemaSet = ((RelationalDesign)tableView.getDesignPart()).getSchemaObjectSet();
	                SchemaObject so = (SchemaObject)schemaSet.getByName(userName);
	                if (so == null) {
	                    so = schemaSet.createSchemaObject(null);
	                    so.setName(userName);
	                    stampModelObject(so, "", userName);
	                }
	                if (user != null) {
	                    if (user.getSchemaObject() == null) {
	                        user.setSchemaObject(so);
	                    }
	                    if (user.getSchemaObject() != so) {
	                        vp.setUser(user);
	                    }
	                }
	                
	                tableView.setSchemaObject(so);
                    
                    tableView.setName(viewName);
                    dbo.setTable(tableView);
                    // dbos gathers built views for the constraint and comment steps of
                    // old_generate.
                    dbos.add(dbo);
                    if (!viewName.equals(viewName.toUpperCase(Locale.ROOT))) {
                        tableView.setNameHasQuotes(true);
                    }
    
                    if (oracle11g) {
                        String editioning = rs.getString("EDITIONING_VIEW");
                        if (editioning.equals("Y")) {
                        	((TableViewProxyOraclev10g)vp).setEditioning("YES");
                        }
                    }            
                    final StructuredType st; 
                    String viewType = rs.getString("VIEW_TYPE");
                    // Here columns are loaded whenever no structured type was matched, which
                    // includes object views whose type is not in the design.
                    if (viewType != null) {
                        String viewTypeOwner = rs.getString("VIEW_TYPE_OWNER");
                        StructuredTypeProxy stp = ((StructuredTypeProxySetOracle)getStorageDesign().getStructuredTypeProxySet()).getByLongName(viewType, viewTypeOwner);
                        if (stp != null) {
                            st = stp.getStructuredType();
                            tableView.setBasedOnStructuredType(st);
                            tableView.setBasedOnStructuredTypeLongName(viewTypeOwner+"."+viewType);
                        } else {
                            tableView.setBasedOnStructuredTypeLongName(viewTypeOwner+"."+viewType);
                            st = null;
                        }
                        String superViewName = rs.getString("SUPERVIEW_NAME");
                        String oidText = rs.getString("OID_TEXT");
                        if (superViewName != null) {
                            Temp temp = new Temp();
                            temp.superViewName = superViewName;
                            temp.tview = tableView;
                            postProc.add(temp);
                        }
                        if (oidText != null) {
                            tableView.setOidText(oidText);
                            if (vp != null) {
                                vp.setOidAttributes(oidText);
                            }
                        }                    
                    } else {
                        st = null;
                    }
                    if (st == null) {
	                    ResultSet rs_col = null;
	                    try {
	                        col_statement.setString(1, viewName);
	                        col_statement.setString(2, schemaName);
	                        rs_col = col_statement.executeQuery();
	                        if (rs_col != null) {
	                            while (rs_col.next()) {
	                                String col_name =  rs_col.getString(1);
	                                // Columns whose names start with SYS_NC are skipped and get no
	                                // view element.
	                                if (col_name.startsWith("SYS_NC")) {
	                                    continue;
	                                }
	                                String col_type = rs_col.getString(2);
	                                String dt_length = rs_col.getString(3);
	                                String dt_precision = rs_col.getString(4);
	                                String dt_scale = rs_col.getString(5);
	                                AbstractViewElement cvExp = tableView.createViewElement(tableView.getDesignPart());
	                                cvExp.setName(col_name);
	                                cvExp.setHeaderAlias(col_name);
	                                // The four-argument type builder uses DATA_LENGTH and adds no
	                                // CHAR or BYTE suffix.
	                                cvExp.setDataType(this.createDataTypeString(col_type,  dt_length, dt_precision, dt_scale));
	                                cvExp.setDesign(tableView.getDesign());
	                                cvExp.setAlias(col_name);
	                                cvExp.setContainer(tableView);
	                                tableView.add(cvExp);
	                                if (!col_name.equals(col_name.toUpperCase(Locale.ROOT))) {
	                                    cvExp.setNameHasQuotes(true);
	                                }
	                                stampModelObject(cvExp, tableView.getName(), col_name);
	                            }
	                        } 
	                    } catch (Exception e) {
	                        // A column failure is logged and the view is still finished with
	                        // whatever columns were added.
	                        Logger.error_("MOHViewOracle.generate() column names:",e);
	                    } finally {
	                        Closeables.close(rs_col);
	                    }
	                }
                    tableView.setUserDefined(true);
                    String vdef = viewDef.trim();
                    tableView.setSelectDef(vdef);
                    int ind = StringUtilities.indexOf(vdef,"WITH READ ONLY");
                    String vend = "";
                    if (ind > -1) {
                        vend = vdef.substring(ind);
                        vdef = vdef.substring(0,ind);
                        vp.setViewReadOnly("YES");
                    } else {
                        ind = StringUtilities.indexOf(vdef,"WITH CHECK OPTION");
                        if (ind > -1) {
                            vend = vdef.substring(ind);
                            vdef = vdef.substring(0,ind);
                            vp.setCheckOption(true);
                        }                    
                    }
                    if (!"".equals(vend)) {
                    }
                    // strip the surrounding brackets from the select definition
                    if (vdef.startsWith("(")) {
                        vdef = Token.getValBetweenBrackets(vdef);
                    }
                    String definition = "CREATE OR REPLACE VIEW "+viewName+"\nAS \n"+vdef;
                    tableView.setUserDefinedSQL(definition);
                    // Triggers are read per view through the shared statement, binding owner then
                    // view name.
                    if (getDbmeHandler().isTriggers()) {
                        initViewTriggers(trig_statement, tableView, schemaName);
                    }
                    stampModelObject(tableView, dbo);
                    importLog.incrementImportedStatements();
                    addToHandledObjects(dbo);
                }
                }
                rs.close();
            }
        } catch (Exception e) {
            Logger.error_("MOHViewOracle.generateView():",e);
        } finally {
            Closeables.close(rs);
        }
    }

    /**
     * Treats null, the empty string and "0" as empty, so a zero length, precision or scale never
     * appears in a type string.
     */
    private boolean isNotEmpty(String param) {
        return (param != null && !"".equalsIgnoreCase(param) && !"0".equalsIgnoreCase(param));
    }

    /**
     * Builds a type string such as VARCHAR2 (20 CHAR) or NUMBER (10, 2). TIMESTAMP and INTERVAL
     * types come back unchanged; for NUMBER the length is ignored; precision and scale follow,
     * separated by a comma and a space, and values isNotEmpty rejects are left out. With nothing
     * left, the bare type is returned: NUMBER with precision 5 and scale 0 gives NUMBER (5), and
     * NUMBER with only scale 0 gives NUMBER.
     */
    private String createDataTypeString(String datatype, String length, String precision, String scale, String char_used) {
        if (!datatype.startsWith("TIMESTAMP") && !datatype.startsWith("INTERVAL")) {
            if (length != null || precision != null || scale != null) {
               StringBuffer buffer = new StringBuffer();
               boolean needComma = false;
               if (!"NUMBER".equalsIgnoreCase(datatype)) {
               if (isNotEmpty(length)) {
                   buffer.append(length);
                   
                   // char_used goes right after the length, and only for these three types; for
                   // example length 20 with " BYTE" gives 20 BYTE.
                   if (datatype.equals("CHAR") || datatype.equals("VARCHAR2")|| datatype.equals("VARCHAR")) {
                       buffer.append(char_used);
                   }
                   needComma = true;
               }
               }
               if (isNotEmpty(precision)) {
                   if (needComma) {
                       buffer.append(',').append(' ');
                   }
                   buffer.append(precision);
                   needComma = true;
               }
               if (isNotEmpty(scale)) {
                   if (needComma) {
                       buffer.append(',').append(' ');
                   }
                   buffer.append(scale);
               }
               if (buffer.length() > 0) {
                   buffer.append(')');
                   return datatype+" ("+buffer.toString();
               }
           }
        }
       return datatype;
    }

    /**
     * Same rules as the five-argument form without any CHAR or BYTE suffix: VARCHAR2 with length
     * 30 gives VARCHAR2 (30), and NUMBER with precision 8 and scale 0 gives NUMBER (8).
     */
    private String createDataTypeString(String datatype, String length, String precision, String scale) {
        if (!datatype.startsWith("TIMESTAMP") && !datatype.startsWith("INTERVAL")) {
            if (length != null || precision != null || scale != null) {
               StringBuffer buffer = new StringBuffer();
               boolean needComma = false;
               if (!"NUMBER".equalsIgnoreCase(datatype)) {
               if (isNotEmpty(length)) {
                   buffer.append(length);
                   needComma = true;
               }
               }
               if (isNotEmpty(precision)) {
                   if (needComma) {
                       buffer.append(',').append(' ');
                   }
                   buffer.append(precision);
                   needComma = true;
               }
               if (isNotEmpty(scale)) {
                   if (needComma) {
                       buffer.append(',').append(' ');
                   }
                   buffer.append(scale);
               }
               if (buffer.length() > 0) {
                   buffer.append(')');
                   return datatype+" ("+buffer.toString();
               }
           }
        }
       return datatype;
    }

    /**
     * Lists the views of each selected schema as new DBObjects of type VIEW, carrying VIEW_TYPE
     * and VIEW_TYPE_OWNER so object views can be told apart. The query is prepared on the first
     * selected schema and reused with the owner rebound; an optional name filter and pagination
     * are applied when it is built.
     */
    @Override
    public List extract(Connection sqlConnection, final List schemas) throws Exception {
    	TimeLog.log("Extract View begin");
       PreparedStatement statement = null;
       final List list = new ArrayList();
       final Iterator it = schemas.iterator();
       try { 
       while (it.hasNext()) {
           final DBObject dboNext = (DBObject)it.next();
           // Unselected schema entries are skipped; for selected ones the entry's name is the
           // owner bound below.
           if (dboNext.isSelected()) {
               String schemaName = dboNext.getName();
               if (statement == null) {
                   String filterCondition = getFilterConditionOracle("VIEW_NAME");
            	final StringBuffer buffer = new StringBuffer();
                   buffer.append("SELECT").append(' ').append("VIEW_NAME").append(',');
                   buffer.append("VIEW_TYPE").append(',');
                   buffer.append("VIEW_TYPE_OWNER").append(' ');
                   buffer.append("FROM").append(' ').append(dbaUser ? "dba_views" : "all_views").append(' ');
                   buffer.append("WHERE").append(' '); 
                   buffer.append("OWNER").append('=').append('?').append(' ');
                   if (filterCondition != null) {
                       buffer.append("AND").append(' ').append(filterCondition).append(' ');
                   }
                   buffer.append("ORDER BY").append(' ').append("VIEW_NAME");
                   String sql = buffer.toString();
                   // A positive limit on the handler wraps the query through getPaginatedQuery.
                   if (getDbmeHandler().getLimit() > 0) {
                       sql = getDbmeHandler().getPaginatedQuery(sql);
                   }
                   statement = sqlConnection.prepareStatement(sql);
               }
               ResultSet rs = null;
               try {
                   statement.setString(1,dboNext.getName());
                   rs = statement.executeQuery();
                   if (rs != null) {
                       while (rs.next()) {
                           String viewName =  rs.getString("VIEW_NAME");
                           String viewType = rs.getString("VIEW_TYPE");
                           String viewTypeOwner = rs.getString("VIEW_TYPE_OWNER");
                           // New entries start selected or not according to
                           // AbstractDBMExtractionHandler.isAllSelected().
                           DBObject dboView = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), viewName, "VIEW", schemaName);
                           dboView.setTypeName(viewType);
                           dboView.setTypeOwner(viewTypeOwner);
                           list.add(dboView);
                       }
                       rs.close();
                   }
                 } catch (Exception e) {
                    // A failure for one schema is logged and the next schema is still read.
                    LOGGER.error("MOHViewOracle.extract():",e);
                 } finally {
                    Closeables.close(rs);
                 }
           }
       } 
       } finally {
       	Closeables.close(statement);
       }
       TimeLog.log("Extract View end");
       return list;
    }


    /**
     * Per-view trigger loader for the old_generate path: it binds owner then view name on the
     * shared statement and applies the same scope, timing, event and alias rules as the batch
     * loader, but logs errors instead of throwing them.
     */
    private void initViewTriggers(PreparedStatement trig_statement, TableView table, String ownerName) throws Exception {
    	ResultSet rs = null;

        try {
            trig_statement.setString(1, ownerName);
            trig_statement.setString(2, table.getName());
            rs = trig_statement.executeQuery();
            if (rs != null) {
                StorageDesignOracle storage = (StorageDesignOracle)getStorageDesign();
                TableViewProxyOracle tableProxy = (TableViewProxyOracle)storage.getTableViewProxySet().getProxy(table.getObjectID());
               while (rs.next()) {
                   String trigOwner = rs.getString("OWNER");
                   String trigName = rs.getString("TRIGGER_NAME");
                   String type = rs.getString("TRIGGER_TYPE");
                   String event = rs.getString("TRIGGERING_EVENT");
                   String refNames = rs.getString("REFERENCING_NAMES");
                   String whenClause = rs.getString("WHEN_CLAUSE");
                   String trBody = rs.getString("TRIGGER_BODY");
                   TriggerOracle trigger = storage.getTriggerSet().createTrigger();
                   UserOracle user = (UserOracle)storage.getUserSet().getByName(trigOwner);

                   trigger.setOwner(user);
                   trigger.setName(trigName);
                   if (!trigName.equals(trigName.toUpperCase(Locale.ROOT))) {
                       trigger.setNameHasQuotes(true);
                    }
                   trigger.setView(tableProxy);
                   stampModelObject(trigger, tableProxy, trigName);

                   if (type.indexOf("STATEMENT") > -1) {
                       trigger.setScope(TriggerOracle.SCOPE_TYPES[1]);
                   } else {
                       trigger.setScope(TriggerOracle.SCOPE_TYPES[0]);
                   }
                   if (type.indexOf("BEFORE") > -1) {
                       trigger.setTriggerTime("BEFORE");
                   } else if (type.indexOf("AFTER") > -1) {
                       trigger.setTriggerTime("AFTER");
                   } else {
                       trigger.setTriggerTime(type);
                   }
                   if (event.indexOf("INSERT") > -1) {
                       trigger.setActions(Trigger.ACTION_TYPES[0]);
                   }
                   if (event.indexOf("UPDATE") > -1) {
                       trigger.setActions(Trigger.ACTION_TYPES[1]);
                   }
                   if (event.indexOf("DELETE") > -1) {
                       trigger.setActions(Trigger.ACTION_TYPES[2]);
                   }
                   
                   String newref = "NEW";
                   String oldref = "OLD";
                   String parentref = "PARENT";;
                   if (refNames.indexOf("NEW AS") > -1) {
                       newref = Token.getFirstToken( Token.getStringAfter(refNames, "NEW AS")); 
                       if (!"NEW".equalsIgnoreCase(newref)) {
                       trigger.setRef_NEW_AS(newref);
                       }
                   }
                   if (refNames.indexOf("OLD AS") > -1) {
                       oldref = Token.getFirstToken( Token.getStringAfter(refNames, "OLD AS")); 
                       if (!"OLD".equalsIgnoreCase(oldref)) {
                       trigger.setRef_OLD_AS(oldref);
                       }
                   }
                   if (refNames.indexOf("PARENT AS") > -1) {
                       parentref = Token.getFirstToken( Token.getStringAfter(refNames, "PARENT AS")); 
                       if (!"PARENT".equalsIgnoreCase(parentref)) {
                       trigger.setRef_PARENT_AS(parentref);
                       }
                   }
                   if (whenClause != null) {
                       trigger.setCondition(whenClause);
                   }
                   trigger.setBody(trBody);
               }
               rs.close();
           }
        } catch (Exception e) {
            LOGGER.error("MOHViewOracle.initViewTriggers():",e);
        } finally {
            Closeables.close(rs);
        }
    }

    /**
     * Finishes an import after the generate calls: it resolves pending foreign keys against ukMap,
     * empties both so a later import starts clean, links each typed view to its superview and,
     * when the handler asks for it, parses every view's query to record the tables it reads.
     */
    @Override
    public void postGenerateProcessing(Connection sqlConnection) {
    	createFKeys(sqlConnection, fkTempList, ukMap);
        fkTempList.clear();
        ukMap.clear();
        if (postProc != null) {
            TableViewSet vs = getDesign().getRelationalDesign().getTableViewSet();
            // Superviews are found by name only in the design's view set; a match that is the view
            // itself is ignored, otherwise a type substitution makes the superview the parent and
            // the typed view the child.
            for (Iterator it = postProc.iterator(); it.hasNext();) {
                Temp temp = (Temp) it.next();
                TableView tview = (TableView) vs.getByName(temp.superViewName);
                if (tview != null && tview != temp.tview) {
                    TypeSubstitution ts =getDesign().getRelationalDesign().createTypeSubstitution();
                    ts.setChildContainerObject(temp.tview);
                    ts.setParentContainerObject(tview);
                }
            }
            postProc.clear();        	
        }
        if (getDbmeHandler().isParseQueriesAfterImport()) {
            Map containers = getRelationalDesign().getContainersMap();
            TimeLog.log("begin parsing of views");
            // Parsing covers every view in the relational design, not only those imported now;
            // views without select text are skipped.
            for (Iterator it = getDesign().getRelationalDesign().getTableViewSet().iterator() ; it.hasNext() ; ) {
                TableView view = (TableView) it.next();
                view.removeFK_DuplicatingJoins();
                String sel = view.getSelectDef();
                if (sel == null || sel.isEmpty()) {
                    continue;
                }
                // getTablesAndColumns gets the view's schema and the design's containers map, and
                // getTables then yields each table the query names.
                SQLAnalyzer.getTablesAndColumns(sel, view.getSchema(), containers);
                List<SQLAnalyzer.PDescriptor> list = SQLAnalyzer.getTables(sel);
                for (SQLAnalyzer.PDescriptor pd : list) {
                    // Each table except DUAL is recorded as a name entry in upper case, taking the
                    // view's own schema when the query names none.
                    if (!"DUAL".equalsIgnoreCase(pd.name)) {
                        SQLNameHelper nh = new SQLNameHelper(true, false);
                        if (pd.schema != null) {
                            nh.setSchema(pd.schema.toUpperCase());
                        } else {
                            nh.setSchema(view.getSchema());
                        }
                        nh.setTableName(pd.name.toUpperCase());
                        nh.setContainer(true);
                        view.getSQLNames().add(nh);
                    }
                }
            }
            TimeLog.log("end parsing of views");
        }
    }

    /**
     * Pairs a typed view with its SUPERVIEW_NAME until postGenerateProcessing can look the
     * superview up.
     */
    class Temp {
        TableView tview;
        String superViewName;
    }

    /**
     * Per-view constraint loader for the old_generate path. For each view it reads its P, U, C and
     * R constraints and, on the first row, all of the view's constraint columns into a map from
     * constraint name to column names in POSITION order. C rows are then skipped, R rows become
     * FKTemp entries with their columns, and P and U rows become ViewIndex keys by the batch
     * loader's rules plus initPK_UK_Columns.
     */
    private void initUK_PK_FK_CHECK_Constraints(Connection sqlConnection, List dbos,
                                                final Map ukMap, final List fkTempList) throws Exception {
        StringBuffer buffer = new StringBuffer();

        // COLUMN_NAME 
        buffer = new StringBuffer();
        buffer.append("SELECT").append(' ');
        buffer.append("CONSTRAINT_NAME").append(',');
        buffer.append("COLUMN_NAME").append(',');
        buffer.append("POSITION").append(' ');
        buffer.append("FROM").append(' ').append(dbaUser ? "dba_cons_columns" : "all_cons_columns").append(' ');
        buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
        buffer.append("AND").append(' ').append("TABLE_NAME").append('=').append('?').append(' ');
        buffer.append("ORDER BY").append(' ').append("CONSTRAINT_NAME").append(',').append("POSITION").append(',').append("COLUMN_NAME");

        final String ncol_sql = buffer.toString();
        PreparedStatement ncol_st = null;

        // constraints
        buffer = new StringBuffer();
        buffer.append("SELECT").append(' ');
        buffer.append("CONSTRAINT_NAME").append(',');
        buffer.append("CONSTRAINT_TYPE").append(',');
        buffer.append("R_OWNER").append(',');
        buffer.append("R_CONSTRAINT_NAME").append(',');
        buffer.append("INDEX_NAME").append(',');
        buffer.append("GENERATED").append(',');
        buffer.append("RELY").append(' ');
        buffer.append("FROM").append(' ').append(dbaUser ? "dba_constraints" : "all_constraints").append(' ');
        buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
        buffer.append("AND").append(' ').append("TABLE_NAME").append('=').append('?').append(' ');
        buffer.append("AND").append(' ').append("CONSTRAINT_TYPE").append(' ').append("IN").append(' ');
        buffer.append('(').append("'P','U','C','R'").append(')').append(' ');
        buffer.append("ORDER BY").append(' ').append("CONSTRAINT_NAME");

        final String sql = buffer.toString();
        PreparedStatement statement = null;

        try { 
            for (Iterator it = dbos.iterator(); it.hasNext();) {
                DBObject dbo = (DBObject)it.next();
                TableView view = (TableView) dbo.getTable();

                int uk_count = 0;
                String ownerName = dbo.getSchema();

                ResultSet rs = null;
                try {
                    // Both statements are prepared lazily on first use and shared by all views;
                    // the outer finally closes them.
                    if (statement == null) {
                        statement = sqlConnection.prepareStatement(sql);
                    }
                    statement.setString(1, dbo.getSchema());
                    statement.setString(2, dbo.getName());
                    rs = statement.executeQuery();
                    boolean first= true;
                    Map map = new TreeMap();
                    if (rs != null) {
                        while (rs.next()) {
                            String constrName = rs.getString(1);
                            String constrType = rs.getString(2);
                            // The column map is loaded once per view, and only when the view has
                            // at least one constraint.
                            if (first) {
                                ResultSet nrs = null;
                                first = false;
                                map.clear();
                                if (ncol_st == null) {
                                    ncol_st = sqlConnection.prepareStatement(ncol_sql);
                                }
                                try {
                                    ncol_st.setString(1, dbo.getSchema());
                                    ncol_st.setString(2, dbo.getName());
                                    nrs = ncol_st.executeQuery();
                                    if (nrs != null) {
                                        while (nrs.next()) {
                                            String cName = nrs.getString(1);
                                            // Quotes are removed from column names so they match
                                            // model element names.
                                            String colName = Token.removeQuotes(nrs.getString(2));
                                            List list = (List)map.get(cName);
                                             if (list == null) {
                                                list = new ArrayList();
                                                map.put(cName, list);
                                             }
                                             list.add(colName);
                                            }
                                        nrs.close();
                                        }
                                    } catch (Exception e) {
                                        LOGGER.error("MOHViewOracle.initUK_PK_FK_CHECK_Constraints():",e);
                                    } finally {
                                        Closeables.close(nrs);
                                    }
                            }
                            if ("R".equalsIgnoreCase(constrType)) {
                                final MOHTableOracle.FKTemp fktemp = new MOHTableOracle.FKTemp();
                                fkTempList.add(fktemp);
                                fktemp.name = constrName;
                                fktemp.UK_Owner = rs.getString(3);
                                fktemp.UK_Name = rs.getString(4);
                                fktemp.view = (TableView)dbo.getTable();
                                fktemp.rely = rs.getString(7);
                                initFK_Columns(map, constrName, fktemp.columns);
                                continue;
                            }
                            
                            if ("C".equalsIgnoreCase(constrType)) {
                                continue;
                            }
                            
                            String ind_name = rs.getString(5);
                            String generated = rs.getString(6);
                            ViewIndex index = null;
                            if (ind_name != null) {
                                if (!generated.equalsIgnoreCase("USER NAME")) {
                                    if (constrName.equals(ind_name)) {
                                        index = view.getIndexByName(ind_name);
                                    }
                                } else if (!constrName.equals(ind_name)) {
                                    index =view.getIndexByName(constrName);
                                }
                            }
                            if ("P".equalsIgnoreCase(constrType) && view.isBST()) {
                                if (index != null) {
                                    ViewIndex existingPK = (ViewIndex)view.getPK();
                                    if (existingPK != null) {
                                        existingPK.getElementsCollection().clear();
                                        if (index != existingPK) {
                                            index.remove();
                                            index = existingPK;
                                        }
                                    }
                                    if (generated.equalsIgnoreCase("USER NAME")) {
                                        index.setName(constrName);
                                    } else {
                                        index.setName(ind_name);
                                    }
                                } else {
                                    ViewIndex pk = (ViewIndex)view.getPK();
                                    if (pk == null) {
                                        pk = view.createIndex();
                                    }
                                    String pkName;
                                    if (generated.equalsIgnoreCase("USER NAME")) {
                                        pkName = constrName;
                                    } else {
                                        pkName = ind_name;
                                    }
                                    pk.setName(pkName);
                                    if (!pkName.equals(pkName.toUpperCase(Locale.ROOT))) {
                                        pk.setNameHasQuotes(true);
                                    }
                                    stampModelObject(pk, view.getSchema(), pk.getName());

                                    // set columns
                                    initPK_UK_Columns(pk, map, constrName);
                                    if ("".equals(pk.getIndexExpression())) {
                                        final ColumnView col = (ColumnView)view.getOidElement();
                                        if (col != null) {
                                            pk.remove(col);
                                        }
                                        final List colNames = new ArrayList();
                                        for (Iterator itpk = pk.getElementsCollection().iterator(); itpk.hasNext();) {
                                            final Column column = (Column)itpk.next();
                                            colNames.add(column.getName());
                                        }
                                        final ViewIndex idx = this.getIndexForColumnNames(view, colNames, pk);
                                        if (idx != null) idx.remove();
                                    }

                                }
                            } else {
                                if (index == null) {
                                    index = view.createIndex();
                                }
                            }
                            if (index != null) {
                                ukMap.put(ownerName+constrName, index);
                                if ("U".equalsIgnoreCase(constrType)) {
                                    index.setIndexState("Unique Constraint");
                                    uk_count++;
                                } else if ("P".equalsIgnoreCase(constrType) && !view.isBST()) {
                                    index.setIndexState("Primary Constraint");
                                }
                                
                                // Columns are filled from the map only for an index that has none
                                // yet; a false result, or an expression key on a view whose
                                // isBST() is true, removes the index and leaves its view in ukMap.
                                boolean valid = true;
                                if (index.getElementsCollection().size() == 0){
                                    valid = initPK_UK_Columns(index, map, constrName);
                                }
                                if (!valid ||
                                    (view.isBST() && !"".equals(index.getIndexExpression()))) {
                                    ukMap.put(ownerName+constrName, index.getView());
                                    index.remove();
                                }
                                if (!index.isRemoved()) {
                                    if (generated.equalsIgnoreCase("USER NAME")) {
                                        index.setName(constrName);
                                        if (!constrName.equals(constrName.toUpperCase(Locale.ROOT))) {
                                            index.setNameHasQuotes(true);
                                        }
                                        stampModelObject(index, view.getSchema(), index.getName());
                                        
                                    } else {
                                        String tname = view.getName();
                                        String abbrname = view.getAbbreviation();
                                        if (abbrname == null || "".equals(abbrname)) {
                                            abbrname = tname;
                                        }
                                        index.setName(constrName);
                                        stampModelObject(index, view.getSchema(), constrName);
                                    }
                                }
                            }
                        }
                        rs.close();
                    }
                 } catch (Exception e) {
                    LOGGER.error("MOHViewOracle.initUK_PK_FK_CHECK_Constraints():",e);
                 } finally {
                    Closeables.close(rs);
                 }
            }
        } finally {
            Closeables.close(ncol_st, statement);
        }
    }

    /**
     * Copies the constraint's ordered column names into the FKTemp list; a constraint without an
     * entry in the map leaves it unchanged.
     */
    private void initFK_Columns(Map map, String constrName, final List columns) throws Exception {
        List list = (List)map.get(constrName);
        if (list != null) {
            columns.addAll(list);
        }
    }
    
    /**
     * Adds the constraint's columns to the index and reports whether it can be kept. Every name is
     * also joined into a comma list; if any name is not an element of the view, the elements are
     * cleared and the list becomes the index expression. SYS_NC names and matched columns with a
     * collection or structured type give false. For [ID, SYS_NC_X] with only ID present, the
     * expression becomes ID,SYS_NC_X and false is returned; a missing list returns true.
     */
    private boolean initPK_UK_Columns(ViewIndex index, Map map, String constrName) throws Exception {
        boolean valid = true;
        List list = (List)map.get(constrName);
        if (list != null) {
            String ind_expr = "";
            boolean expr = false;
            boolean first = true;
            TableView view = (TableView)index.getContainerWithKeyObject();
            for (int i = 0; i < list.size(); i++) {
                String colName = (String)list.get(i);
                if (first) {
                    ind_expr = colName;
                    first = false;
                } else {
                    ind_expr = ind_expr+","+colName;
                }
                ColumnView column = (ColumnView)view.getElementByName(colName);
                if (column != null) {
                    if (column.getCollectionType() != null || column.getStructuredType() != null) {
                        valid = false;
                    }
                    index.add(column);
                    continue;
                }
                if (colName.startsWith("SYS_NC")) {
                    valid = false;
                }
                expr = true;
            }
            if (expr) {
                index.getElementsCollection().clear();
                index.setIndexExpression(ind_expr);
            }
        }
        return valid;
    }

    /**
     * Returns the first key of the view, other than notThis, whose columns match names in the same
     * order ignoring case, or null when none does.
     */
    private ViewIndex getIndexForColumnNames(TableView view, List names, ViewIndex notThis ) {
        ViewIndex[] inds = (ViewIndex[])view.getKeys();
        for (int i = 0; i < inds.length; i++) {
            if (inds[i] != notThis) {
                if (isIndexForColumnNames(inds[i], names)) {
                    return inds[i];
                }
            }
        }
        return null;
    }

    private boolean isIndexForColumnNames(ViewIndex index, List names) {
        // Counts must match first, so a key on (ID, CODE) does not match the names [ID].
        ColumnView[] columns = (ColumnView[])index.getElements();
        if (columns.length != names.size()) {
            return false;
        }
        for (int i = 0; i < columns.length; i++) {
            if (!columns[i].getName().equalsIgnoreCase((String)names.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns each FKTemp into a foreign key on its view. The referenced key is sought in ukMap,
     * then the table importer's key map, then a view index by name, the design's global index set,
     * the related sync model's global index set, and finally by reading the referenced columns and
     * matching view indexes. A found key gets a linked foreign key; otherwise, when the referenced
     * table and columns were read, an unlinked foreign key naming them is created. Each FKTemp's
     * failure is logged in its own catch.
     */
    private void createFKeys(Connection sqlConnection, List fkTempList, Map ukMap) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT").append(' ');
        buffer.append("TABLE_NAME").append(',');
        buffer.append("COLUMN_NAME").append(',');
        buffer.append("POSITION").append(' ');
        buffer.append("FROM").append(' ').append(dbaUser ? "dba_cons_columns" : "all_cons_columns").append(' ');
        buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
        buffer.append("AND").append(' ').append("CONSTRAINT_NAME").append('=').append('?').append(' ');
        buffer.append("ORDER BY").append(' ').append("POSITION").append(',').append("COLUMN_NAME");
        String fk_sql = buffer.toString();
        PreparedStatement fk_statement = null;
        
        try {
        // Fetched from the table importer at most once, on the first lookup that misses ukMap.
        Map tukMap = null;
        for (Iterator it = fkTempList.iterator(); it.hasNext();) {
            MOHTableOracle.FKTemp fkt = (MOHTableOracle.FKTemp)it.next();
            try {
                final DesignObject ukMapObject = (DesignObject) ukMap.get(fkt.UK_Owner+fkt.UK_Name);
                KeyObject index;
                if (ukMapObject == null) {
                        if (tukMap == null) {
                            tukMap = getTableHandlerOracle().getUkMap();
                        }
                        if (tukMap != null) {
                            final DesignObject obj = (DesignObject)tukMap.get(fkt.UK_Owner+fkt.UK_Name);
                            // A map value may be a view or table, whose PK is taken, or the key
                            // itself.
                            if (obj instanceof TableView) {
                                index = ((TableView)obj).getPK();
                            } else if (obj instanceof Table) {
                                index = ((Table)obj).getPK();
                            } else {
                                index = (KeyObject)obj;
                            }
                        } else {
                            index = null;
                        }
                    } else {
                        if (ukMapObject instanceof TableView) {
                            index = ((TableView)ukMapObject).getPK();
                        } else if (ukMapObject instanceof Table) {
                            index = ((Table)ukMapObject).getPK();
                        } else {
                            index = (KeyObject)ukMapObject;
                        }
                    }
                    List<String> refColumns = new ArrayList<String>();
                    String refTable = null;
                    if (index == null) {
                        index = fkt.view.getIndexByName(fkt.UK_Name);
                        if (index == null) {
                            index = ((RelationalDesign)fkt.view.getDesignPart()).getGlobalIndexSet().getBySchemaAndName(fkt.UK_Owner, fkt.UK_Name);
                            RelationalDesign rd = ((RelationalDesign)fkt.view.getDesignPart()).getRelatedSyncModel();
                            if (index == null && rd != null) {
                                index = rd.getGlobalIndexSet().getBySchemaAndName(fkt.UK_Owner, fkt.UK_Name);
                            }
                        }
                        // The referenced constraint's columns are read in POSITION order; refTable
                        // ends as the table of the last row and stays null when no row comes back.
                        if (index == null) {
                            if (fk_statement == null) {
                                fk_statement = sqlConnection.prepareStatement(fk_sql);
                            }
                            fk_statement.setString(1, fkt.UK_Owner);
                            fk_statement.setString(2, fkt.UK_Name);
                            try (ResultSet fk_rs = fk_statement.executeQuery()) {
                                if (fk_rs != null) {
        	                        while (fk_rs.next()) {
        	                            refTable = fk_rs.getString(1);
        	                            refColumns.add(fk_rs.getString(2));
        	                        }
                                }
                            }
                            index = ((RelationalDesign)fkt.view.getDesignPart()).getViewIndexByMatchingColumns(fkt.UK_Owner, refTable, refColumns);
                        }
                    }
                    FKIndexAssociation fk = null;
                    KeyObject localFKIndex = null;
                    if (index != null) {
                        fk = fkt.view.addFK(index);
                        fk.setName(fkt.name);
                        stampModelObject(fk, fkt.view.getSchema(), fkt.name);

                        localFKIndex = fk.getLocalFKIndex();
                        localFKIndex.setName(fkt.name);
                        if (!fkt.name.equals(fkt.name.toUpperCase(Locale.ROOT))) {
                            localFKIndex.setNameHasQuotes(true);
                        }
                        // FK column i is paired with element i of the referenced key; an element
                        // lookup that throws skips that column, and columns missing from the view
                        // are left out.
                        for (int i = 0; i < fkt.columns.size(); i++) {
                            String colName = fkt.columns.get(i);
                            final ColumnView column = (ColumnView) fkt.view.getElementByName(colName);
                            FKElement refCol = null;
                            try {
                                refCol = (FKElement)index.getElement(i);
                            } catch (Exception e) {
                                continue;
                            }
                            if (column != null && refCol != null) {
                            column.addFKAssociation(refCol, fk);
                            localFKIndex.add(column);
                            }
                        }
                    } else if (refTable != null && refColumns.size() > 0) {
                        fk =((RelationalDesign)fkt.view.getDesignPart()).createForeignKey();
                        fk.setContainerWithKeyObject(fkt.view);
                        fk.setName(fkt.name);
                        fkt.view.setLoadedCompletely(true);
                        fk.addToTable();
                        stampModelObject(fk, fkt.view.getSchema(), fkt.name);

                        localFKIndex = fk.getLocalFKIndex();
                        localFKIndex.setName(fkt.name);
                        if (!fkt.name.equals(fkt.name.toUpperCase(Locale.ROOT))) {
                            localFKIndex.setNameHasQuotes(true);
                        }
                        
                        String refTableOwner = fkt.UK_Owner;
                        if(!refTableOwner.equals(refTableOwner.toUpperCase(Locale.ROOT))){
                            refTableOwner = "\""+refTableOwner+"\"";
                        }
                        String refTableName = refTable;
                        if (!refTableName.equals(refTableName.toUpperCase(Locale.ROOT))) {
                            refTableName = "\""+refTableName+"\"";
                        }
                        fk.setReferredTableLongName(refTableOwner+"."+refTableName);
                        fk.setReferredKeyName(fkt.UK_Name);
                        String refCols = null;
                        for (String cname : refColumns) {
                            if (!cname.equals(cname.toUpperCase(Locale.ROOT))) {
                                cname = "\""+cname+"\"";
                            }
                            if (refCols == null) {
                                refCols = cname;
                            } else {
                                refCols = refCols+","+cname;
                            }
                        }
                        fk.setReferredColumnNames(refCols);
                        for (int i = 0; i < fkt.columns.size(); i++) {
                            String cname = fkt.columns.get(i);
                            ColumnView column = (ColumnView) fkt.view.getElementByName(cname);
                            if (column != null) {
                                localFKIndex.add(column);
                            }
                        }
                    }
                    if (fk != null) {
                        // RELY is set only for the exact value RELY; null or any other value
                        // clears it.
                        if (fkt.rely != null && fkt.rely.equals("RELY")) {
                            fk.setRely(true);
                        } else {
                            fk.setRely(false);
                        }
                        fk.resetMandatoryUsingColumns();
                    }
            } catch (Exception e) {
                LOGGER.error("MOHViewOracle.createFKeys(): "+fkt.name ,e);
            }
        }
        } finally {
            Closeables.close(fk_statement);
        }
    }

    /**
     * @return the tableHandlerOracle
     */
    public MOHTableOracle getTableHandlerOracle() {
		return tableHandlerOracle;
	}

    
	/**
	 * @param tableHandlerOracle the tableHandlerOracle to set
	 */
	public void setTableHandlerOracle(MOHTableOracle tableHandlerOracle) {
		this.tableHandlerOracle = tableHandlerOracle;
	}

	/**
	 * @return the ukMap
	 */
	public Map getUkMap() {
		// Returns the field itself, not a copy, so callers see and share the entries that
		// postGenerateProcessing clears.
		return ukMap;
	}
}
