package oracle.dbtools.crest.imports.metadata.oracle;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.MOHForeignKey;
import oracle.dbtools.crest.imports.metadata.oracle.v10g.MOHBitmapIndexesv10g;
import oracle.dbtools.crest.imports.metadata.oracle.v9i.MOHExternalTableOraclev9i;
import oracle.dbtools.crest.imports.metadata.oracle.v9i.MOHRoleOraclev9i;
import oracle.dbtools.crest.imports.metadata.oracle.v9i.MOHTableOraclev9i;
import oracle.dbtools.crest.imports.metadata.oracle.v9i.MOHTypeIncompleteOraclev9i;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;

/**
 * Imports the objects of the maker's database into a design, through the handlers of each kind of
 * object, in this order: object types, tables (with their columns, keys, indexes and check
 * constraints), views (with their columns, query, keys and triggers), the tables' foreign keys,
 * collection types, roles, users (with their privileges), dimensions, materialized view logs,
 * external tables, bitmap join indexes, sensitive column types and their policies. The handlers
 * read the ALL_ and USER_ views of the dictionary.
 */
public class DBMExtractionHandlerOracle extends AbstractDBMExtractionHandler {

	private final RDBMSSite site;

	private final List<AbstractMOHandler> handlers = new ArrayList<AbstractMOHandler>();

	private final MOHTableOracle tableHandler;

	private final MOHTypeIncompleteOraclev9i typeHandler;

	public DBMExtractionHandlerOracle(Design design) {
		super(design);
		// The design must already have a relational design, since its selected RDBMS type is read
		// here.
		site = new RDBMSSite("Oracle Database 12c", design.getRelationalDesign().getSelectedRDBMSType(), design);
		// Every handler below gets false for this flag.
		boolean dbaUser = false;
		typeHandler = new MOHTypeIncompleteOraclev9i(this, dbaUser);
		tableHandler = new MOHTableOraclev9i(this, dbaUser);
		handlers.add(typeHandler);
		handlers.add(tableHandler);
		// The view handler is handed the table handler, so the table handler has to be built
		// first.
		MOHViewOracle viewHandler = new MOHViewOracle(this, dbaUser);
		viewHandler.setTableHandlerOracle(tableHandler);
		handlers.add(viewHandler);
		// The foreign key handler is the only one built without the flag.
		handlers.add(new MOHForeignKey(this));
		handlers.add(new MOHCollectionTypeOracle(this, dbaUser));
		handlers.add(new MOHRoleOraclev9i(this, dbaUser));
		handlers.add(new MOHUserOracle(this, dbaUser));
		handlers.add(new MOHDimensionOracle(this, dbaUser));
		handlers.add(new MOHMViewLog(this, dbaUser));
		handlers.add(new MOHExternalTableOraclev9i(this, dbaUser));
		handlers.add(new MOHBitmapIndexesv10g(this, dbaUser));
		handlers.add(new MOHSensitiveTypeOracle(this, dbaUser));
		handlers.add(new MOHTSDPPolicyOracle(this, dbaUser));
	}

	@Override
	public RDBMSSite getRDBMSSite() {
		return site;
	}

	@Override
	public List getMOHObjects() {
		return handlers;
	}

	@Override
	public AbstractMOHandler getTableHandler() {
		return tableHandler;
	}

	/**
	 * @return the handler of the object types, which lists the collection types too
	 */
	public MOHTypeIncompleteOraclev9i getMOHTypeIncompleteOraclev9i() {
		return typeHandler;
	}
}
