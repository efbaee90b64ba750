/*
 * Tests the copy job DataCopyORDS, the constraint reader and the column matcher on one database
 * built once for the class. Setup has SYS create the HR user and schema and add a DBA_DB_LINKS row
 * for a link LOOP whose host is this same copydb service. A copy through "LOOP" therefore reads
 * back from HR's own SRC table. All tests share the static HR connection and the tables they
 * create, so each test writes to a target with its own name: DST, MRG, APP, TRN, REMOTE_SRC or
 * INJ. The run helper builds a one-source job, runs it over LOOP and keeps the result's message
 * keys for keys().
 */
package oracle.dataingest.copyjob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dataingest.messagequeue.MessagesAndParameters;
import oracle.dataingest.metadata.TableColumnReader;
import oracle.dataingest.metadata.TableConstraintReader;
import oracle.dataingest.metadata.model.CloudDatabaseLink;
import oracle.dataingest.metadata.model.Column;
import oracle.dataingest.metadata.model.ColumnMatcher;
import oracle.dataingest.metadata.model.TableConstraint;
import oracle.dataingest.model.MissingTargetColumnMapException;
import oracle.dataingest.model.SourceObject;
import oracle.dataingest.model.SourceTargetColumnMapperObject;
import oracle.dbtools.common.di.FallbackLog;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleDriver;

/**
 * The data load's library on the database stand-in: a table copied and merged through a database
 * link, its constraints, and the matching of source to target columns.
 */
class DataCopyORDSTest {

	/**
	 * The service name copydb is also the HOST of the LOOP link row, which makes the link point
	 * back at this database.
	 */
	private static final String URL = "jdbc:oracle:thin:@localhost:1521/copydb";

	@TempDir
	static Path folder;

	private static String before;

	/**
	 * A single connection is opened in createTables and closed in close, and every test and helper
	 * uses it.
	 */
	private static OracleConnection conn;

	@BeforeAll
	static void createTables() throws SQLException {
		before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER HR PASSWORD 'hr'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			// The link is declared by writing straight into SYS.DBA_DB_LINKS, owned by HR, so that
			// HR's copies can name it.
			stmt.execute("INSERT INTO SYS.DBA_DB_LINKS (OWNER, DB_LINK, HOST) VALUES ('HR', 'LOOP', 'copydb')");
		}
		conn = (OracleConnection) DriverManager.getConnection(URL, "HR", "hr");
		try (Statement stmt = conn.createStatement()) {
			// SRC has a primary key on ID, NOT NULL on NAME and a nullable NOTE; readsConstraints
			// depends on exactly this mix.
			stmt.execute("create table SRC (ID number(6) primary key, NAME varchar2(20) not null, NOTE varchar2(40))");
			// Three rows, and row 3 has a null NOTE. Other tests expect SRC to stay [1, 2, 3].
			stmt.execute("insert into SRC values (1, 'one', 'a'), (2, 'two', 'b'), (3, 'three', null)");
		}
	}

	@AfterAll
	static void close() throws SQLException {
		// The shared connection is closed before the folder property is restored.
		conn.close();
		if (before == null) {
			System.clearProperty(OracleDriver.FOLDER_PROPERTY);
		} else {
			System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
		}
	}

	/** createtable: the target is made like the source, filled through the link, then keyed. */
	@Test
	void copiesATableThroughALink() throws Exception {
		// The filter "ID > 1" keeps rows 2 and 3, so two rows are copied and DST reads [2, 3].
		IngestCopyResult result = run(source("DST", "createtable", "ID > 1"), Collections.emptyList());

		assertEquals(0, result.getRetcode(), result.getMessage());
		assertEquals(2, result.getCopyResult().getRowsCopied());
		assertTrue(result.getCopyResult().isCreateTable());
		assertEquals("[2, 3]", ids("DST"));
		// The SQL log records the generated statements, and the insert names the target quoted, as
		// "DST".
		assertTrue(result.getCopyResult().getSqlLog().stream().anyMatch(s -> s.startsWith("INSERT INTO \"DST\"")),
				result.getCopyResult().getSqlLog().toString());
		// keys() holds the message keys of this run only, since run replaces messageKeys each
		// time.
		assertTrue(keys().contains("adpdcu.ADPDCU_WT_INFO_SOURCE_TABLE_INSERTED_ROWS_MSG"), keys().toString());
		// The source's key is recreated on the target under the target's name plus _PK, here
		// DST_PK.
		try (Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("select constraint_type from user_constraints where table_name = 'DST'"
						+ " and constraint_name = 'DST_PK'")) {
			assertTrue(rs.next(), "the primary key is copied");
		}
		// A null NAME is rejected, which shows the NOT NULL constraint was copied as well.
		assertThrows(SQLException.class, () -> execute("insert into DST values (9, null, null)"));

		// a second createtable of the same name is refused
		assertEquals(-1, run(source("DST", "createtable", null), Collections.emptyList()).getRetcode());
		assertTrue(keys().contains("adpdcu.ADPDCU_WT_ERROR_NAMESPACE_CONFLICT_CREATING_TARGET_TABLE"));
	}

	/** mergetable: the mapped rows are matched on the merge key, updated or inserted. */
	@Test
	void mergesIntoATable() throws Exception {
		// MRG's column names differ from SRC's, so explicit mappings are needed.
		execute("create table MRG (KEY_ID number(6), LABEL varchar2(20))");
		execute("insert into MRG values (1, 'old')");
		// The true flag marks ID to KEY_ID as the merge key. Row KEY_ID 1 is updated from 'old' to
		// 'one', and rows 2 and 3 are inserted, giving [1, 2, 3].
		List<SourceTargetColumnMapperObject> mappings = List.of(new SourceTargetColumnMapperObject("ID", "KEY_ID", true),
				new SourceTargetColumnMapperObject("NAME", "LABEL", false));

		IngestCopyResult result = run(source("MRG", "mergetable", null), mappings);

		assertEquals(0, result.getRetcode(), result.getMessage() + " " + result.getCopyResult().getSqlLog());
		assertEquals("[1, 2, 3]", ids("MRG"));
		try (Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("select LABEL from MRG where KEY_ID = 1")) {
			rs.next();
			assertEquals("one", rs.getString(1));
		}
	}

	/**
	 * appendtable over an existing target, twice: the second run drops the first's error log table
	 * (DROP TABLE ... PURGE), and the target's virtual column is computed, not filled.
	 */
	@Test
	void appendsToATableWithAVirtualColumn() throws Exception {
		// NOTE is generated as upper(NAME), so the copy must leave it out of its column list.
		execute("create table APP (ID number(6), NAME varchar2(20), NOTE varchar2(40) generated always as (upper(NAME)))");

		// Two runs, each with the filter ID = 2, append row 2 twice, giving [2, 2].
		for (int i = 0; i < 2; i++) {
			IngestCopyResult result = run(source("APP", "appendtable", "ID = 2"), Collections.emptyList());
			assertEquals(0, result.getRetcode(), result.getMessage() + " " + result.getCopyResult().getSqlLog());
		}
		assertEquals("[2, 2]", ids("APP"));
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("select NOTE from APP")) {
			rs.next();
			// NOTE is computed from the copied NAME 'two'.
			assertEquals("TWO", rs.getString(1));
		}
	}

	/** truncatetable in preview mode: the TRUNCATE is only written to the SQL log. */
	@Test
	void previewsATruncateWithoutEmptyingTheTarget() throws Exception {
		execute("create table TRN (ID number(6), NAME varchar2(20), NOTE varchar2(40))");
		execute("insert into TRN values (7, 'seven', null)");
		SourceObject source = source("TRN", "truncatetable", null);
		// With preview mode on, the statements go to the SQL log and the target keeps its data.
		source.setPreviewSQLMode(true);

		IngestCopyResult result = run(source, Collections.emptyList());

		// Row 7 is still there after the previewed TRUNCATE.
		assertEquals("[7]", ids("TRN"));
		assertTrue(result.getCopyResult().getSqlLog().stream().anyMatch(s -> s.startsWith("TRUNCATE TABLE")),
				result.getCopyResult().getSqlLog().toString());
	}

	/** remotetable: the target is a view of the filtered source, read through the link. */
	@Test
	void makesAViewOfARemoteTable() throws Exception {
		// The filter NAME <> 'two' leaves rows 1 and 3.
		IngestCopyResult result = run(source("REMOTE_SRC", "remotetable", "NAME <> 'two'"), Collections.emptyList());

		assertEquals(0, result.getRetcode(), result.getMessage());
		assertTrue(keys().contains("adpdcu.ADPDCU_WT_INFO_FINISH_CREATING_VIEW_MSG"), keys().toString());
		assertEquals("[1, 3]", ids("REMOTE_SRC"));
		execute("insert into SRC values (4, 'four', null)");
		// A row added to SRC after the view was made shows through it at once, giving [1, 3, 4].
		assertEquals("[1, 3, 4]", ids("REMOTE_SRC"));
		// The row is removed again so that SRC is [1, 2, 3] for the other tests, whatever order
		// they run in.
		execute("delete from SRC where ID = 4");
	}

	/** A filter that could inject SQL copies nothing and says why. */
	@Test
	void refusesAnInjectedFilter() throws Exception {
		// A filter that carries a second statement after a semicolon.
		IngestCopyResult result = run(source("INJ", "createtable", "ID = 1; drop table SRC"), Collections.emptyList());

		// The job still returns 0; the refusal shows only as zero rows copied and an injection
		// message key.
		assertEquals(0, result.getRetcode());
		assertEquals(0, result.getCopyResult().getRowsCopied());
		assertTrue(keys().contains("adpdcu.ADPDCU_WT_ERROR_POTENTIAL_SQL_INJECTION_SUMMARY"), keys().toString());
		// SRC is intact, so the appended DROP never ran.
		assertEquals("[1, 2, 3]", ids("SRC"));
	}

	/** The primary key and NOT NULL constraints read from the dictionary, as target DDL. */
	@Test
	void readsConstraints() {
		// The column names are given in double quotes, the same form the DDL below uses.
		List<Column> columns = new ArrayList<>(List.of(new Column("\"ID\""), new Column("\"NAME\""), new Column("\"NOTE\"")));
		List<TableConstraint> constraints = new TableConstraintReader().getTableConstraints(conn, new TableColumnReader(),
				"HR", "SRC", columns, null, new CloudDatabaseLink(null), FallbackLog.log());

		// Each constraint is rendered for the target table COPY: the key becomes COPY_PK, and NOT
		// NULL becomes a MODIFY clause.
		List<String> ddl = constraints.stream().map(c -> c.getAlterTableAddConstraintDDL("COPY"))
				.collect(Collectors.toList());
		// The primary key comes first in the returned list.
		assertEquals("ALTER TABLE \"COPY\" ADD CONSTRAINT \"COPY_PK\" PRIMARY KEY (\"ID\")", ddl.get(0));
		assertTrue(ddl.contains("ALTER TABLE \"COPY\" MODIFY(\"NAME\" NOT NULL ENABLE)"), ddl.toString());
		// NOTE is nullable and not part of the key, so no DDL names it.
		assertFalse(ddl.toString().contains("NOTE"), ddl.toString());
	}

	/** Columns match on name and type when the target can hold the source's values. */
	@Test
	void matchesColumns() throws Exception {
		// A NUMBER column is given length 22; ID is NUMBER(6,0) and NAME is VARCHAR2(20).
		Column id = column("ID", "NUMBER", 22, 6, 0, true);
		Column name = column("NAME", "VARCHAR2", 20, null, null, true);
		// The target ID, NUMBER(8,0), holds every NUMBER(6,0) value; the target NAME,
		// VARCHAR2(10), is shorter than the source's 20.
		List<Column> targets = List.of(column("ID", "NUMBER", 22, 8, 0, true), column("NAME", "VARCHAR2", 10, null, null, true));

		ColumnMatcher matcher = new ColumnMatcher(List.of(id, name), targets, null, null, new ArrayList<>(), new ArrayList<>());
		// NAME does not fit in 10 bytes: only ID is mapped
		assertEquals("[ID]", matcher.generateSourceToTargetColumnMap().keySet().stream().map(Column::getName)
				.collect(Collectors.toList()).toString());

		// The target CODE is not nullable and no source column matches it, so building the map
		// throws.
		List<Column> required = List.of(column("ID", "NUMBER", 22, 6, 0, true), column("CODE", "VARCHAR2", 5, null, null, false));
		assertThrows(MissingTargetColumnMapException.class, () -> new ColumnMatcher(List.of(id), required, null, null,
				new ArrayList<>(), new ArrayList<>()).generateSourceToTargetColumnMap());
	}

	/** A NUMBER target with fewer integer digits than the source's doesn't match it. */
	@Test
	void refusesANumberWithFewerIntegerDigits() throws Exception {
		// NUMBER(8,4) leaves 8 - 4 = 4 integer digits, fewer than the 6 of NUMBER(6,0), so the map
		// is empty.
		List<Column> targets = List.of(column("ID", "NUMBER", 22, 8, 4, true));
		ColumnMatcher matcher = new ColumnMatcher(List.of(column("ID", "NUMBER", 22, 6, 0, true)), targets, null, null,
				new ArrayList<>(), new ArrayList<>());
		assertTrue(matcher.generateSourceToTargetColumnMap().isEmpty());
	}

	/** Columns are equal on name, type and length, both ways, and equal columns hash alike. */
	@Test
	void comparesColumnsForEquality() {
		// Two columns that differ only in length, 10 against 20, are unequal.
		Column shorter = column("NAME", "VARCHAR2", 10, null, null, true);
		assertFalse(shorter.equals(column("NAME", "VARCHAR2", 20, null, null, true)));
		Column chars = column("NAME", "VARCHAR2", 10, null, null, true);
		// Only the character semantics differ (CHAR against the helper's BYTE), and the columns
		// are still equal and hash alike.
		chars.setCharacterSemantics("CHAR");
		assertTrue(shorter.equals(chars) && shorter.hashCode() == chars.hashCode());
	}

	/**
	 * Builds a BYTE-semantics Column, passing length in all three length positions of the
	 * constructor.
	 */
	private static Column column(String name, String type, int length, Integer precision, Integer scale, boolean nullable) {
		Column column = new Column(name, type, length, length, scale, precision, "BYTE", 1, nullable, false, length);
		column.setIsCreateTable(false);
		return column;
	}

	/**
	 * Set by each run call and read through keys(). JUnit makes a new instance for each test
	 * method by default, so the keys always come from the current test's latest run.
	 */
	private List<String> messageKeys;

	private IngestCopyResult run(SourceObject source, List<SourceTargetColumnMapperObject> mappings) {
		DataCopyORDS copy = new DataCopyORDS(new DataCopyJobTaskDetails(List.of(source), mappings, "ERR$_", 0, -1L),
				FallbackLog.log());
		// The link name is passed quoted and matches the DB_LINK value 'LOOP' inserted in setup.
		IngestCopyResult result = copy.run(conn, 0, new CloudDatabaseLink("\"LOOP\""));
		// Only each message's key is kept; its parameters are dropped.
		messageKeys = result.getCopyResult().getMessagesAndParameters().stream().map(MessagesAndParameters::getMessage)
				.collect(Collectors.toList());
		return result;
	}

	private List<String> keys() {
		return messageKeys;
	}

	/**
	 * The source is always HR.SRC; only the target name, the processing option and the filter
	 * vary. A null filter copies every row, as the mergetable test shows.
	 */
	private static SourceObject source(String target, String option, String filter) {
		SourceObject source = new SourceObject();
		source.setOwner("HR");
		source.setName("SRC");
		source.setTargetObjectName(target);
		source.setTargetTableProcessingOption(option);
		source.setFilter(filter);
		return source;
	}

	/**
	 * Reads the first column of every row, sorted by it. The table name is concatenated into the
	 * query.
	 */
	private static String ids(String table) throws SQLException {
		List<Integer> ids = new ArrayList<>();
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("select * from " + table + " order by 1")) {
			while (rs.next()) {
				ids.add(rs.getInt(1));
			}
		}
		return ids.toString();
	}

	/**
	 * Runs one statement on the shared HR connection and closes the Statement afterwards.
	 */
	private static void execute(String sql) throws SQLException {
		try (Statement stmt = conn.createStatement()) {
			stmt.execute(sql);
		}
	}
}
