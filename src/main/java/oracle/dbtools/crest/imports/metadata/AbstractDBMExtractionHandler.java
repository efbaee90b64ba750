/*
 * Abstract base for importing database metadata into a design: a subclass supplies the storage
 * site and the list of per-object-type handlers, and this class drives those handlers. getSchemas
 * or init records product name and version from the connection, and getSchemas also lists schemas
 * as DBObjects. The getDBObjects methods gather DBObjects from the handlers, and generateDesign
 * runs a pre-pass, a generate pass and a post-pass over the same handler list, reporting progress
 * through the UpdatableStatus. Import option accessors read and write the design's settings, and
 * the paging helpers wrap a query in an Oracle ROWNUM window.
 */
package oracle.dbtools.crest.imports.metadata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.UpdatableStatus;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.common.util.Closeables;

/**
 * Base class implementing extraction handler for metadata.
 */
public abstract class AbstractDBMExtractionHandler {
	    // Fields
	  protected String dbProductName = "";
	  protected String dbProductVersion = "";
	  /**
	   * Stays -1 until getSchemas or init fills it from the connection.
	   */
	  protected int dbMajorVersion = -1;
	  /**
	   * Set from the version string only for Oracle 12.2 in getSchemas; init takes it from the
	   * driver.
	   */
	  protected  int dbMinorVersion = -1;
	  private List showList = null;
	  /**
	   * Static, so one value is shared by every handler instance in the JVM.
	   */
	  private static boolean allSelected = false;
	  private boolean schemaBased = true;
	  protected Design design;
	  private int offset = 0;
	  /**
	   * With this default of 0 the paging helpers still wrap queries, because only a negative
	   * limit leaves a query unwrapped.
	   */
	  private int limit = 0;
	  private UpdatableStatus updatableStatus;
	  private boolean parseQueriesAfterImport = true;
	  /**
	   * Package-visible running totals that generateDesign refreshes before each handler runs.
	   */
	  long allProcessed = 0;
	  long allObjects = 0;
	  
	  /////////////////////////////////////////////////////////////////////////
	  // Constructors
	  ////////////////////////////////////////////////////////////////////////
	  public AbstractDBMExtractionHandler(Design design){
		  this.design = design;
	  }
	  
	  public abstract RDBMSSite getRDBMSSite();
	  
	  public abstract List getMOHObjects();
	  
	  public String getDBProductVersion(){
		  return dbProductVersion;
	  }
	  
	  public String getDBProductName(){
		  return dbProductName;
	  }
	  public int getDBMajorVersion(){
		  return dbMajorVersion;
	  }
	  
	  public static boolean isAllSelected(){
		  return allSelected;
	  }
	  public static void setAllSelected(boolean allSel){
		  allSelected = allSel;
	  }
	  public boolean isSchemaBased(){
		  return schemaBased;
	  }
	  public void setSchemaBased(boolean schemaBase){
		 schemaBased = schemaBase;
	  }

	  
	  protected void dumpResultSet(ResultSet rs){
		  try{
		      // iterate through the java resultset
		      while (rs.next())
		      {
		        ResultSetMetaData rsmd = rs.getMetaData();
		        for (int i = 1; i <= rsmd.getColumnCount(); i++)
		        {
		        }
		      }
		  } catch (Exception ex) {
			  Logger.error(ex);
		  }
	  }
	  
	  /**
	   * Returns list of DBObject, one per schema of the connection,
	   * and records the database product name and version.
	   */
	  public List getSchemas(Connection conn) throws Exception{
		  // A null connection yields an empty list and leaves the version fields untouched.
		  List list = new ArrayList();
		  if (conn !=null){
			  boolean mvSet = false;
			  DatabaseMetaData dbmd = conn.getMetaData();
		      try{
			      this.dbProductName = dbmd.getDatabaseProductName();
			      // Oracle is detected by a case-insensitive substring match on the product name;
			      // only then is the component view queried.
			      if (dbProductName.toUpperCase().indexOf("ORACLE")>-1){
					  Statement st = conn.createStatement();
					  ResultSet rs = null;
					  try {						  
						  String s = "select product, version from product_component_version where product like 'Oracle%'";
						  rs = st.executeQuery(s);
						  if (rs!=null){
							  if (rs.next()){
								  // The product column (column 1), not the version column, becomes
								  // the product version string.
								  this.dbProductVersion = rs.getString(1);
								  String mv = rs.getString(2);
								  if (mv !=null && mv.length()>0){
									  try {
										  String kv = mv.substring(0,mv.indexOf("."));
										  dbMajorVersion = Integer.parseInt(kv);
										  if (dbMajorVersion == 12){
											  kv = mv.substring(mv.indexOf(".")+1);
											  if (kv.startsWith("2")){
												  //This is Oracle 12.2
												  dbMinorVersion = 2;
											  }
										  }
										  mvSet = true;
									  } catch (Exception e) {
										  
									  }
								  }
							  }
							  rs.close();
						  }
					  } catch (Exception e) {
						  // If the query fails, the driver-reported version string is used
						  // instead.
						  dbProductVersion = dbmd.getDatabaseProductVersion();
					  } finally {
						  Closeables.close( new AutoCloseable []{rs, st});
					  }
				  } else {
					  this.dbProductVersion = dbmd.getDatabaseProductVersion();
				  }
			      // Covers non-Oracle databases and any Oracle version string that could not be
			      // parsed.
			      if (!mvSet){
			    	  dbMajorVersion = dbmd.getDatabaseMajorVersion();
			      }
	          } catch (Throwable e){
			   		Logger.error(e);
			   }
			  
			  
			// Unlike version detection, errors while listing schemas propagate to the caller.
			// Column 1 of the JDBC schema result is the schema name.
			try (ResultSet resultSet = dbmd.getSchemas()) {
				// iterate through the java resultset
				while (resultSet.next()) {
					String schema = resultSet.getString(1);
					DBObject dbo = new DBObject(false, schema);
					list.add(dbo);
				}
				resultSet.close();
			}
		}
		return list;
	}
	
  	/**
  	 * Maps the version string to an int: "12.1…" gives 12, "12.2…" gives 13, "19.3.0" gives 19.
  	 * "11.2", "10.2", "9.2" (whose two-character prefix fails to parse) and "" all fall back to
  	 * 11.
  	 */
  	public static int getOracleVersionInt(Connection conn){
  		int ver = 11;
  		String version = getOracleVersion(conn);
  		if (version.startsWith("12")){
  			ver = 12;
  			if (version.startsWith("12.2")){
  				ver = 13;
  			}
  		} else {
  			try {
  				int tv = Integer.valueOf(version.substring(0,2));
  				if (tv>12){
  					ver = tv;
  				}
  			} catch (Exception e) {
  			}
  		}
  		return ver;
  	}
  	  
	public static String getOracleVersion(Connection conn){
		int dbMajorVersion = -1;
		int dbMinorVersion = -1;
		// Returns "" for a null connection or when an error is logged before a value is found.
		String res = "";
		if (conn !=null){
			  boolean mvSet = false;
			  
		      try{
				  Statement st = conn.createStatement();
				  ResultSet rs = null;
				  try {						  
					  String s = "select product, version from product_component_version where product like 'Oracle%'";
					  rs = st.executeQuery(s);
					  if (rs!=null){
						  if (rs.next()){
							  String mv = rs.getString(2);
							  if (mv !=null && mv.length()>0){
								  // The raw version column of the first row is returned as is; the
								  // finally block below still runs on this early return.
								  res = mv;
								  return res;
							  }
						  }
						  rs.close();
					  }
				  } catch (Exception e) {
					  
				  } finally {
					  Closeables.close( rs);
					  if (st!=null){ try{ st.close();}catch (Exception e){}} 
				  }
			      // Reached only when no version row was found or the query failed; it builds
			      // "major.minor" from the driver, for example "19.0".
			      if (!mvSet){
			    	  DatabaseMetaData dbmd = conn.getMetaData();
			    	  dbMajorVersion = dbmd.getDatabaseMajorVersion();
			    	  dbMinorVersion = dbmd.getDatabaseMinorVersion();
			    	  res = dbMajorVersion + "." + dbMinorVersion;
			      }
	          } catch (Throwable e){
			   		Logger.error(e);
			   }
			  
			  
			return res;
		}
		return res;
	}

	/**
	 * Only handlers whose showObjects is true are reset and asked to extract, in list order;
	 * extracted items that are not DBObjects are dropped. An empty handler list or null connection
	 * gives an empty list.
	 */
	public List getDBObjects(Connection conn, List schemas) throws Exception{
		List<DBObject> list = new ArrayList<DBObject>();
		List mhoList = getMOHObjects();
		if (mhoList.size()>0 && conn!=null){
			Iterator it = mhoList.iterator();
			while (it.hasNext()){
				AbstractMOHandler moHandler = (AbstractMOHandler)it.next();
				if (moHandler.showObjects()){
					moHandler.reset();
					List extracted = moHandler.extract(conn, schemas);
					Iterator eit = extracted.iterator();
					while (eit.hasNext()){
						Object obj = eit.next();
						if (obj instanceof DBObject){
							list.add((DBObject)obj);
						}
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Picks handlers by case-insensitive type match and marks every returned DBObject as selected.
	 */
	public List getDBObjects(Connection conn, List schemas, String type) throws Exception{
		List<DBObject> list = new ArrayList<DBObject>();
		List mhoList = getMOHObjects();
		if (mhoList.size()>0 && conn!=null){
			Iterator it = mhoList.iterator();
			while (it.hasNext()){
				AbstractMOHandler moHandler = (AbstractMOHandler)it.next();
				if (type.equalsIgnoreCase(moHandler.getType())){
					moHandler.reset();
					List extracted = moHandler.extract(conn, schemas);
					Iterator eit = extracted.iterator();
					while (eit.hasNext()){
						Object obj = eit.next();
						if (obj instanceof DBObject){
							((DBObject)obj).setSelected(true);
							list.add((DBObject)obj);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Logs the name and each message of a null storage design and returns true; any other design
	 * returns false without logging.
	 */
	protected boolean isNullStorageDesign(StorageDesign sd) {
		if (sd instanceof StorageDesign.NullStorageDesign) {
			StorageDesign.NullStorageDesign nsd = (StorageDesign.NullStorageDesign) sd;
			LOGGER.error(nsd.getName());
			for (Iterator i = nsd.getMessage().iterator(); i.hasNext();) {
				LOGGER.error((String) i.next());
			}
			return true;
		}

		return false;
	}

	/**
	 * Nothing runs unless there are selected objects, handlers and a connection. Every handler's
	 * pre-pass finishes before any handler generates, and the post-pass runs only after all
	 * generation. An exception in any pass is logged and ends the remaining passes.
	 */
	public void generateDesign(Connection conn, List selectedObjects, ImportLogger importLog) throws Exception{
		List mhoList = getMOHObjects();
        if (selectedObjects.size()>0 && mhoList.size()>0 && conn!=null){
        	UpdatableStatus upst = getUpdatableStatus();
			try {
				int counter = 0;
				double step = 10;
				double dpart =  75;
				int size = mhoList.size();
				long allProcessed = 0;
				long allObjects = selectedObjects.size();
				Iterator it = mhoList.iterator();
				while (it.hasNext()) {
					AbstractMOHandler moHandler = (AbstractMOHandler) it.next();
					moHandler.preGenerateProcessing(conn, selectedObjects);
				}

				Iterator it2 = mhoList.iterator();
				while (it2.hasNext()) {
					// Publishes the totals as of the previous handler so the getters reflect
					// progress while this handler runs.
					setAllProcessed(allProcessed);
					setAllObjects(allObjects);
					AbstractMOHandler moHandler = (AbstractMOHandler) it2.next();
					int prcount = moHandler.getCountOfObjectsToProcess(selectedObjects);
					// Cancellation is checked only before a handler that has work and only when a
					// status is set; returning here also skips the post-pass.
					if (upst != null && prcount > 0) {
						if (upst.isCancelled()) {
							return;
						}
					}
					moHandler.setSupportInformation_Schema(true);
					moHandler.generate(conn, selectedObjects, importLog);
					int hobjects = moHandler.getHandledObjects().size();
					// The step counts whichever is larger, the objects expected or the objects the
					// handler actually handled.
					prcount = Math.max(prcount, hobjects);
					moHandler.clearHandledObjects(selectedObjects);
					counter++;
					step += dpart / size;
					if (upst != null && prcount > 0) {
						int count = moHandler.getCountOfProcessedObjedcts();
						// If the handler processed more than expected, both the step and the total
						// grow. For example, prcount 5 and count 8 give cc 3, so prcount becomes 8
						// and allObjects rises by 3, keeping processed within the total.
						int cc = count - prcount;
						if (cc > 0) {
							prcount += cc;
							allObjects += cc;
						}
						allProcessed += prcount;
						upst.updateStatus(allProcessed, allObjects, "Import of " + moHandler .getType());
					}
				}

				Iterator it3 = mhoList.iterator();
				while (it3.hasNext()) {
					AbstractMOHandler moHandler = (AbstractMOHandler) it3.next();
					moHandler.postGenerateProcessing(conn);
				}
			} catch (Exception ex) {
				Logger.error_("Error in database import:", ex);
	        } finally {
								try {
									if (!conn.isClosed()) {
									}
								} catch (Exception ec) {
									ec.printStackTrace();
									LOGGER.error(ec.toString());
								}
			}
        }
	}

	
	/**
	 * These option accessors all go through getDesign, so the design must be set before they are
	 * used.
	 */
	public boolean isSecondaryTables() {
		return this.getDesign().getSettings().isImportSecondaryTables();
	}

	public void setSecondaryTables(boolean secondaryTables) {
		this.getDesign().getSettings().setImportSecondaryTables(secondaryTables);
	}

	public boolean isSpatialProperties() {
		return this.getDesign().getSettings().isImportSpatialProperties();
	}

	public void setSpatialProperties(boolean spatialProperties) {
		this.getDesign().getSettings().setImportSpatialProperties(spatialProperties);
	}

	public boolean isImportColumnDetails() {
		return this.getDesign().getSettings().isImportColumnDetails();
	}

	public void setImportColumnDetails(boolean importColumnDetails) {
		this.getDesign().getSettings().setImportColumnDetails(importColumnDetails);
	}

	
	public List getShowList() {
		return showList;
	}

	public void setShowList(List showList) {
		this.showList = showList;
	}
	
	/**
	 * Refreshes product name, version and major and minor numbers from driver metadata alone;
	 * failures are ignored and the earlier values are kept.
	 */
	public void init(Connection connection){
	 	DatabaseMetaData dbmd;
		try {
			dbmd = connection.getMetaData();
			try{
	         this.dbProductName = dbmd.getDatabaseProductName();
		     this.dbProductVersion = dbmd.getDatabaseProductVersion();
		     dbMajorVersion = dbmd.getDatabaseMajorVersion();
		     dbMinorVersion = dbmd.getDatabaseMinorVersion();
			} catch (Throwable e){
		   				   
		   }
		} catch (SQLException e) {
		}
	}
	
	private static final Logger LOGGER = new Logger(AbstractDBMExtractionHandler.class);

	public boolean isPartitions() {
		return this.getDesign().getSettings().isImportPartitions();
	}

	public void setPartitions(boolean partitions) {
		this.getDesign().getSettings().setImportPartitions(partitions);
	}

	public boolean isTriggers() {
		return this.getDesign().getSettings().isImportTriggers();
	}

	public void setTriggers(boolean triggers) {
		this.getDesign().getSettings().setImportTriggers(triggers);
	}

	public boolean isStructuredTypesScan() {
		return this.getDesign().getSettings().isScanForUsedStructuredTypes();
	}

	public void setStructuredTypesScan(boolean structuredTypesScan) {
		this.getDesign().getSettings().setScanForUsedStructuredTypes(structuredTypesScan);
	}
	// No table handler by default
	public AbstractMOHandler getTableHandler(){
		return null;
	}

	public Design getDesign() {
		return design;
	}

	public void setDesign(Design design) {
		this.design = design;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	/**
	 * Uses the instance limit and offset; for example, limit 50 and offset 100 keep inner rows
	 * with rownum <= 150 and outer rows with rnum > 100, which are rows 101 to 150. A negative
	 * limit returns the query unchanged.
	 */
	public String getPaginatedQuery(String query){
		int limit = getLimit();
		int offset = getOffset();
		if (limit>=0){
			String offsetQ = "select * from (select /*+ FIRST_ROWS(n) */ a.*, ROWNUM rnum from ("+query+") a where rownum <= "+(limit+offset)+") where rnum > " + offset;
			return offsetQ;
		}
		return query;
	}
	
	/**
	 * Same window as the instance version, except that a negative offset is first raised to 0.
	 */
	public static String getPaginatedQuery(String query, int limit, int offset){
		if (limit>=0){
			if (offset<0){
				offset = 0;
			}
			String offsetQ = "select * from (select /*+ FIRST_ROWS(n) */ a.*, ROWNUM rnum from ("+query+") a where rownum <= "+(limit+offset)+") where rnum > " + offset;
			return offsetQ;
		}
		return query;
	}

	public int getDbMinorVersion() {
		return dbMinorVersion;
	}

	public void setDbMinorVersion(int dbMinorVersion) {
		this.dbMinorVersion = dbMinorVersion;
	}

	public UpdatableStatus getUpdatableStatus() {
		return updatableStatus;
	}

	public void setUpdatableStatus(UpdatableStatus updatableStatus) {
		this.updatableStatus = updatableStatus;
	}

	public boolean isParseQueriesAfterImport() {
		return parseQueriesAfterImport;
	}

	public void setParseQueriesAfterImport(boolean parseQueriesAfterImport) {
		this.parseQueriesAfterImport = parseQueriesAfterImport;
	}

	public long getAllProcessed() {
		return allProcessed;
	}

	public void setAllProcessed(long allProcessed) {
		this.allProcessed = allProcessed;
	}

	public long getAllObjects() {
		return allObjects;
	}

	public void setAllObjects(long allObjects) {
		this.allObjects = allObjects;
	}
}
