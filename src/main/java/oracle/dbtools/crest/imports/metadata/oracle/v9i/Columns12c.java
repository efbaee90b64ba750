/*
 * For each index-organized table among the imported objects, records every column's model ID by
 * its position, into a map the caller supplies; objects with no table made yet, or made as a view,
 * are skipped.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v9i;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;

/**
 * The columns of the tables of a 12c design: the columns themselves are made by the table's
 * import; here the positions of the columns of index-organized tables are kept by
 * "owner:table:column position".
 */
public class Columns12c {

	private final StorageDesign storageDesign;

	private final boolean dbaUser;

	private final AbstractDBMExtractionHandler handler;

	/**
	 * Added to here, never cleared, so a repeated key overwrites the earlier ID.
	 */
	private final Map colMap;

	public Columns12c(StorageDesign storageDesign, boolean dbaUser, AbstractDBMExtractionHandler handler, Map colMap) {
		this.storageDesign = storageDesign;
		this.dbaUser = dbaUser;
		this.handler = handler;
		this.colMap = colMap;
	}

	public void initColumns12(Connection sqlConnection, List dbos, StorageDesign storageDesign) throws Exception {
		for (Object o : dbos) {
			DBObject dbo = (DBObject) o;
			if (!(dbo.getTable() instanceof Table)) {
				continue;
			}
			Table table = (Table) dbo.getTable();
			// Proxies come from the storage design passed to this call, not the constructor's.
			TableProxyOracle proxy = (TableProxyOracle) storageDesign.getTableProxySet().getProxy(table.getObjectID());
			if (proxy != null && "INDEX".equals(proxy.getOrganization())) {
				ContainedObject[] columns = table.getElements();
				for (int i = 0; i < columns.length; i++) {
					// Positions follow getElements, from 1: table EMP of schema HR with three
					// columns gives HR:EMP:1 to HR:EMP:3.
					colMap.put(dbo.getSchema() + ":" + dbo.getName() + ":" + (i + 1), columns[i].getObjectID());
				}
			}
		}
	}
}
