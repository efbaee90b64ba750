/*
 * Imports three HR tables into a design, then edits the model by hand before generating DDL from
 * it. PARTY gets a computed column, an auto-increment key with a trigger, a sensitive column tied
 * to a TSDP policy, and an arc of two foreign keys told apart by KIND. The storage design gets a
 * two-level dimension with a hierarchy, an ASM disk group and a bitmap join index on PERSON. One
 * generator appends each object's DDL to a single buffer, and then finish appends a tail. The
 * buffer length is recorded before finish, so the test can check that the TSDP statements appear
 * only in that tail.
 */
package oracle.dbtools.crest.exports.ddl.oracle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.oracle.DBMExtractionHandlerOracle;
import oracle.dbtools.crest.model.SensitiveType;
import oracle.dbtools.crest.model.TSDPPolicy;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKArc;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.BitmapJoinIndexOracle;
import oracle.dbtools.crest.model.design.storage.oracle.DimensionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.HierarchyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LevelOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ASMDiskOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.DiskGroupOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.FailGroupOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.jdbc.OracleDriver;

/**
 * The DDL that the generator writes for a design's tables and beside them: a virtual column (by
 * the 11g table builder, the design being of a later release), the sequence and trigger of an
 * auto-increment column, the trigger that keeps a non-transferable foreign key, the triggers of
 * an arc of foreign keys, the dimensions, bitmap join indexes and disk groups of the storage
 * design, and at the end the TSDP policies of its sensitive columns; on a design imported from
 * the stand-in.
 */
class OracleDDLGeneratorAfterTableTest {

	private static final String URL = "jdbc:oracle:thin:@localhost:1521/ddlafter";

	@Test
	void writesTableTriggersTsdpArcsAndDimensions(@TempDir Path folder) throws Exception {
		// The previous value is kept so the finally block can restore it, or clear the property if
		// it was unset.
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try {
			Design design = importDesign("create table party (id number(8) primary key, kind varchar2(1) not null, name varchar2(40), name_key varchar2(40))",
					"create table person (id number(8) primary key constraint person_party_fk references party(id))",
					"create table company (id number(8) primary key constraint company_party_fk references party(id))");
			RelationalDesign relational = design.getRelationalDesign();
			StorageDesignOracle storage = (StorageDesignOracle) relational.getStorageDesign();
			// Unquoted names are stored in upper case in the dictionary, so the lookup uses "HR"
			// and "PARTY" although the statements were written in lower case.
			Table party = relational.getTableSet().getBySchemaAndName("HR", "PARTY");
			// The storage design keeps one proxy per table, keyed by the table's object ID, and
			// DDL is generated from that proxy.
			TableProxyOracle partyProxy = (TableProxyOracle) storage.getTableProxySet().getProxy(party.getObjectID());

			// a virtual column, as the import marks one
			Column nameKey = party.getElementByName("NAME_KEY");
			// With the computed flag and the formula, NAME_KEY is written as "AS ( UPPER(NAME) )
			// VIRTUAL" rather than as a plain column.
			nameKey.setComputed(true);
			nameKey.setFormulaDesc("UPPER(NAME)");

			// With start 100 and trigger generation on, the expected output is a sequence
			// PARTY_ID_SEQ starting with 100 and a trigger PARTY_ID_TRG that sets ID from it only
			// when the new ID is null. No MINVALUE clause is expected.
			Column id = party.getElementByName("ID");
			id.setAutoIncrementColumn(true);
			id.setAutoIncrementGenerateTrigger(true);
			id.setAutoIncrementStartWith("100");

			// The type needs generate-in-DDL, and the design also needs includeTSDPInDDL, for
			// ADD_SENSITIVE_TYPE to appear in the tail that finish writes.
			SensitiveType sensitive = design.getSensitiveTypeSet().createSensitiveType();
			sensitive.setName("PERSON_NAME");
			sensitive.setGenerateInDDL(true);
			party.getElementByName("NAME").setSensitiveType(sensitive);
			TSDPPolicy policy = design.getTSDPPolicySet().createTSDPPolicy();
			policy.setName("REDACT_NAMES");
			policy.addSensitiveType(sensitive);
			design.getSettings().setIncludeTSDPInDDL(true);

			Column kind = party.getElementByName("KIND");
			// The arc belongs to PARTY, with KIND as its discriminator.
			FKArc arc = new FKArc(relational);
			arc.setName("PARTY_KIND");
			arc.setTable(party);
			arc.setDiscriminatorColumn(kind);
			arc.setReverse(true);
			// Each pair is a foreign key name and its discriminator value: P for PERSON's key and
			// C for COMPANY's key.
			for (String[] fkAndValue : new String[][] { { "PERSON_PARTY_FK", "P" }, { "COMPANY_PARTY_FK", "C" } }) {
				FKIndexAssociation fk = relational.getFKIndexAssociationSet().getBySchemaAndName("HR", fkAndValue[0]);
				fk.setDiscriminatorColumn(kind);
				fk.setDiscriminatorValue(fkAndValue[1]);
				arc.getFkeys().add(fk);
			}
			// With arc triggers on, each child table gets a trigger that reads the parent's
			// discriminator for the new ID. The assertions check PERSON's trigger header and a
			// test against the value C.
			design.getSettings().setGenerateFKArcTriggers(true);
			// PERSON's key is its foreign key to PARTY: a person stays with its party
			design.getSettings().setGenerateFKNoneTransferableTriggers(true);
			// PERSON's proxy is needed both for the bitmap join index and as the second object
			// passed to the generator. Its non-transferable trigger fires on UPDATE OF ID, and no
			// FKNTO_ trigger is expected.
			Table person = relational.getTableSet().getBySchemaAndName("HR", "PERSON");

			// Both levels use PARTY's proxy, one on ID and one on KIND. The hierarchy lists PARTY
			// before KIND, which the output renders as "PARTY CHILD OF KIND".
			DimensionOracle dimension = storage.getDimensionSet().createDimension();
			dimension.setName("PARTY_DIM");
			LevelOracle partyLevel = addLevel(storage, dimension, partyProxy, "PARTY", id);
			LevelOracle kindLevel = addLevel(storage, dimension, partyProxy, "KIND", kind);
			HierarchyOracle hierarchy = storage.getHierarchySet().createHierarchy();
			hierarchy.setName("PARTY_ROLLUP");
			hierarchy.setDimension(dimension);
			// Each setLevels call adds a level, since both levels appear in the generated
			// hierarchy.
			hierarchy.setLevels(partyLevel.getObjectID());
			hierarchy.setLevels(kindLevel.getObjectID());

			// The cast expects the import to have made a 10g storage design, which holds the disk
			// group, fail group and ASM disk sets.
			StorageDesignOraclev10g storage10g = (StorageDesignOraclev10g) storage;
			DiskGroupOraclev10g diskGroup = (DiskGroupOraclev10g) storage10g.getDiskGroupSet().createElement(null);
			diskGroup.setName("DATA");
			FailGroupOraclev10g failGroup = (FailGroupOraclev10g) storage10g.getFailGroupSet().createElement(null);
			failGroup.setName("FG1");
			// The disk belongs to the fail group, and the fail group to the disk group. The disk
			// group's DDL alone writes the whole chain, including the disk's path, name and size
			// "10 G".
			failGroup.setDiskGroup(diskGroup);
			ASMDiskOraclev10g disk = (ASMDiskOraclev10g) storage10g.getASMDiskSet().createElement(null);
			disk.setName("DISK1");
			disk.setFailGroup(failGroup);
			disk.setSearchString("/dev/sdb1");
			disk.setSize("10");
			disk.setSizeMeasurementUnit("G");

			BitmapJoinIndexOracle bitmapIndex = (BitmapJoinIndexOracle) storage.getBitmapJoinIndexSet().createElement(null);
			bitmapIndex.setName("PERSON_KIND_BJI");
			bitmapIndex.setTable((TableProxyOracle) storage.getTableProxySet().getProxy(person.getObjectID()));
			// A ColumnHolder takes schema, table and column. KIND of PARTY is the indexed column,
			// and the join below pairs PERSON.ID with PARTY.ID as its outer column.
			bitmapIndex.getIndexColumnHolders().add(new BitmapJoinIndexOracle.ColumnHolder("HR", "PARTY", "KIND"));
			BitmapJoinIndexOracle.ColumnHolder join = new BitmapJoinIndexOracle.ColumnHolder("HR", "PERSON", "ID");
			join.setOuterColumn("HR", "PARTY", "ID");
			bitmapIndex.getJoinColumnHolders().add(join);

			OracleDDLGenerator generator = new OracleDDLGenerator();
			StringBuffer ddl = new StringBuffer();
			// The assertions only use contains, so the order of these calls matters only for
			// separating the TSDP tail.
			generator.appendDDLFor(ddl, partyProxy);
			generator.appendDDLFor(ddl, storage.getTableProxySet().getProxy(person.getObjectID()));
			generator.appendDDLFor(ddl, arc);
			generator.appendDDLFor(ddl, dimension);
			generator.appendDDLFor(ddl, bitmapIndex);
			generator.appendDDLFor(ddl, diskGroup);
			// beforeFinish marks where finish's output begins in the buffer.
			int beforeFinish = ddl.length();
			generator.finish(ddl);
			// Spaces and tabs collapse to one space, but newlines stay, so the expected strings
			// carry " \n" where the generator breaks lines.
			String text = ddl.toString().replaceAll("[ \\t]+", " ");

			assertTrue(text.contains("NAME_KEY VARCHAR2 (40) AS ( UPPER(NAME) ) VIRTUAL"), text);
			assertTrue(text.contains("CREATE SEQUENCE HR.PARTY_ID_SEQ \nSTART WITH 100"), text);
			assertFalse(text.contains("MINVALUE"), text);
			assertTrue(text.contains("CREATE OR REPLACE TRIGGER HR.PARTY_ID_TRG \nBEFORE INSERT ON HR.PARTY"), text);
			assertTrue(text.contains("WHEN (NEW.ID IS NULL)"), text);
			assertTrue(text.contains(":NEW.ID := HR.PARTY_ID_SEQ.NEXTVAL;"), text);

			assertTrue(text.contains("CREATE OR REPLACE TRIGGER HR.FKNTM_PERSON \nBEFORE UPDATE OF ID \nON HR.PERSON"), text);
			assertTrue(text.contains("raise_application_error(-20225,'Non Transferable FK constraint PERSON_PARTY_FK on table HR.PERSON is violated');"), text);
			assertFalse(text.contains("FKNTO_"), text);

			assertTrue(text.contains("ARC_PARTY_KIND_PERSON \nBEFORE INSERT OR UPDATE OF ID \nON HR.PERSON"), text);
			assertTrue(text.contains("FROM HR.PARTY A"), text);
			assertTrue(text.contains("WHERE A.ID = :new.ID"), text);
			assertTrue(text.contains("IF (d IS NULL OR d <> 'C') THEN"), text);

			assertTrue(text.contains("CREATE DIMENSION PARTY_DIM \n LEVEL PARTY IS HR.PARTY.ID \n LEVEL KIND IS HR.PARTY.KIND"), text);
			assertTrue(text.contains("HIERARCHY PARTY_ROLLUP ( \n PARTY CHILD OF \n KIND \n )"), text);
			assertTrue(text.contains("CREATE BITMAP INDEX PERSON_KIND_BJI \n ON HR.PERSON \n ( \n HR.PARTY.KIND ASC \n ) \n"
					+ " FROM HR.PERSON , HR.PARTY \n WHERE HR.PERSON.ID = HR.PARTY.ID"), text);

			assertTrue(text.contains("CREATE DISKGROUP DATA \n FAILGROUP FG1 DISK \n '/dev/sdb1' NAME DISK1 SIZE 10 G NOFORCE \n;"), text);

			// Looking only at the tail shows that the TSDP calls come from finish and not from the
			// table's DDL.
			String tsdp = ddl.substring(beforeFinish);
			assertTrue(tsdp.contains("DBMS_TSDP_MANAGE.ADD_SENSITIVE_TYPE"), text);
			assertTrue(tsdp.contains("column_name     => 'NAME'"), text);
			assertTrue(tsdp.contains("policy_name  => 'REDACT_NAMES'"), text);
					} finally {
			if (before == null) {
				System.clearProperty(OracleDriver.FOLDER_PROPERTY);
			} else {
				System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
			}
		}
	}

	/** A level of the dimension on a column of the table, as the import of a dimension makes it. */
	private static LevelOracle addLevel(StorageDesignOracle storage, DimensionOracle dimension, TableProxyOracle table,
			String name, Column column) {
		// The level's column is the object ID of the table proxy's column proxy, not of the
		// Column, so the column must already have a proxy under that table.
		LevelOracle level = storage.getLevelSet().createLevel();
		level.setName(name);
		level.setDimension(dimension);
		level.setLevelTable(table);
		level.setColumns(table.getColumnProxy(column.getObjectID()).getObjectID());
		return level;
	}

	/** The design of the tables that the statements make in the schema HR of the stand-in. */
	private static Design importDesign(String... statements) throws Exception {
		// SYS creates the HR user and schema first, since HR must exist to log in and own the
		// tables.
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER HR PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			try (Connection conn = DriverManager.getConnection(URL, "HR", "p"); Statement hr = conn.createStatement()) {
				for (String statement : statements) {
					hr.execute(statement);
				}
				Design design = new Design("HR design");
				DBMExtractionHandlerOracle handler = new DBMExtractionHandlerOracle(design);
				List<DBObject> schemas = new ArrayList<DBObject>();
				// Only schema HR is selected. getDBObjects then lists that schema's objects, and
				// all of them are marked selected so generateDesign imports every one.
				for (Object found : handler.getSchemas(conn)) {
					DBObject schema = (DBObject) found;
					if ("HR".equals(schema.getName())) {
						schema.setSelected(true);
						schemas.add(schema);
					}
				}
				List<?> objects = handler.getDBObjects(conn, schemas);
				for (Object object : objects) {
					((DBObject) object).setSelected(true);
				}
				// generateDesign reads through the open HR connection, so it must run before the
				// try-with-resources blocks close it.
				handler.generateDesign(conn, objects, new ImportLogger());
				return design;
			}
		}
	}
}
