/*
 * Abstract base for the scheduler metadata handlers. It holds the shared
 * DBMExtractionHandlerScheduling and forwards DBA-access checks to it, while each subclass
 * supplies generate to build model objects from the selected DBObjects.
 */
package oracle.dbtools.crest.imports.metadata.scheduling;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;

public abstract class MOHSchedHandler {
	DBMExtractionHandlerScheduling dbmeHandler;
		
	public MOHSchedHandler(DBMExtractionHandlerScheduling dbmeHandler) {
		this.dbmeHandler = dbmeHandler;
	}

	abstract public List<SchedulerObject> generate(Connection conn, List<DBObject> selectedObjects) throws Exception;
	
	/**
	 * By default this finds nothing and returns a new empty list without querying.
	 */
	public List<DBObject> extract(Connection sqlConnection, List<String> schemas) throws Exception {
		return new ArrayList<DBObject>();
	}
	
    /**
     * Uses the per-instance cached check, whereas the overload with a list queries each time.
     */
    public boolean isDBA(Connection sqlConnection) {
    	return dbmeHandler.hasDbaAccess(sqlConnection);
    }
    
    public boolean isDBA(Connection sqlConnection, List<String> names) {
    	return dbmeHandler.hasDbaAccess(sqlConnection, names);
    }

}
