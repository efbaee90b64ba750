package oracle.dbtools.crest.imports.metadata.oracle;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.MOHForeignKey;
import oracle.dbtools.crest.imports.metadata.MOHTable;
import oracle.dbtools.crest.imports.metadata.MOHView;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;

/**
 * Imports the objects of the maker's database into a design, through the handlers of each kind of
 * object: tables (with their columns, keys, indexes and check constraints), views (with their
 * columns and query), then the tables' foreign keys.
 */
public class DBMExtractionHandlerOracle extends AbstractDBMExtractionHandler {

	private final RDBMSSite site;

	private final List<AbstractMOHandler> handlers = new ArrayList<AbstractMOHandler>();

	public DBMExtractionHandlerOracle(Design design) {
		super(design);
		site = new RDBMSSite("Oracle Database 12c", design.getRelationalDesign().getSelectedRDBMSType(), design);
		handlers.add(new MOHTable(this));
		handlers.add(new MOHView(this));
		handlers.add(new MOHForeignKey(this));
	}

	@Override
	public RDBMSSite getRDBMSSite() {
		return site;
	}

	@Override
	public List getMOHObjects() {
		return handlers;
	}
}
