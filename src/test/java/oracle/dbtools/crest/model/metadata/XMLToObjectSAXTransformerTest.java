/*
 * Writes design XML to a temporary file and reads it into a Design through
 * XMLToObjectSAXTransformer with a new MetaDataManager. The checks then find tables, columns and
 * keys both by name and by their XML id through getDesignObject. Loading a second file into the
 * same Design updates objects with matching ids in place and drops those the new file no longer
 * has. The last test also generates Oracle DDL from the storage design, to show that dropped
 * tables and indexes leave no DDL behind.
 */
package oracle.dbtools.crest.model.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.crest.exports.ddl.oracle.OracleDDLGenerator;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A design read from its XML through the metadata of metadata.xml: the relational model's tables
 * with their columns (logical types by their IDs) and keys (columns by their IDs).
 */
class XMLToObjectSAXTransformerTest {

	/**
	 * HEAD opens the design, a relational model named HR and table T1, EMP, and leaves its columns
	 * element open for each test to fill.
	 */
	private static final String HEAD = "<design class=\"oracle.dbtools.crest.model.design.Design\" name=\"HR design\">"
			+ "<relationalModel class=\"oracle.dbtools.crest.model.design.relational.RelationalDesign\"><name>HR</name><tables>"
			+ "<table id=\"T1\" name=\"EMP\" schema=\"HR\" comment=\"Employees\"><columns>";

	/**
	 * TAIL closes the table and all enclosing elements, so the caller must first close the columns
	 * and any indexes element.
	 */
	private static final String TAIL = "</table></tables></relationalModel></design>";

	/**
	 * Each call overwrites the same design.xml and returns the Design it was given, so a second
	 * call reads into the same object.
	 */
	private static Design load(Design design, Path folder, String xml) throws Exception {
		File file = folder.resolve("design.xml").toFile();
		Files.writeString(file.toPath(), xml);
		new XMLToObjectSAXTransformer(new MetaDataManager()).transformToObject(design, file, false, null);
		return design;
	}

	@Test
	void readsTablesColumnsAndKeys(@TempDir Path folder) throws Exception {
		Design design = load(new Design("new"), folder, HEAD
				+ "<column id=\"C1\" name=\"ID\" nullsAllowed=\"false\" use=\"1\" logicalDatatype=\"LOGDT_NUMERIC\" dataTypePrecision=\"10\"/>"
				+ "<column id=\"C2\" name=\"NAME\" use=\"1\" logicalDatatype=\"LOGDT_VARCHAR\" dataTypeSize=\"40\"/>"
				+ "</columns><indexes><index id=\"I1\" name=\"EMP_PK\" indexState=\"Primary Constraint\">"
				+ "<indexColumns><colUsage>C1</colUsage></indexColumns></index></indexes>" + TAIL);

		// The name in the XML replaces the name "new" the Design was made with.
		assertEquals("HR design", design.getName());
		assertEquals("HR", design.getRelationalDesign().getName());
		Table emp = design.getRelationalDesign().getTableSet().getBySchemaAndName("HR", "EMP");
		// Looking up the XML id gives the very table found by schema and name.
		assertSame(emp, design.getDesignObject("T1"));
		assertEquals("Employees", emp.getComment());
		Column id = emp.getElementByName("ID");
		assertFalse(id.getNullsAllowed());
		// The logical type is mapped to an Oracle type: numeric with precision 10 gives "NUMBER
		// (10)", and varchar with size 40 gives "VARCHAR2 (40)".
		assertEquals("NUMBER (10)", id.getDataType().toString());
		assertEquals("VARCHAR2 (40)", emp.getElementByName("NAME").getDataType().toString());
		// The index whose state is Primary Constraint becomes the primary key. Its colUsage C1
		// resolves to the ID column.
		assertEquals("EMP_PK", emp.getPK().getName());
		assertEquals(List.of(id), emp.getPK().getElementsCollection());
	}

	@Test
	void readingAgainDropsWhatTheFileNoLongerHolds(@TempDir Path folder) throws Exception {
		Design design = load(new Design("new"), folder, HEAD
				+ "<column id=\"C1\" name=\"ID\" use=\"1\" logicalDatatype=\"LOGDT_INTEGER\"/>"
				+ "<column id=\"C2\" name=\"NAME\" use=\"1\" logicalDatatype=\"LOGDT_VARCHAR\" dataTypeSize=\"40\"/></columns>" + TAIL);
		// The C2 instance is kept to check later that the reload reuses it.
		Column name = (Column) design.getDesignObject("C2");

		// The second file drops C1, adds C3 ahead of C2, and widens C2 to 80.
		load(design, folder, HEAD
				+ "<column id=\"C3\" name=\"EMAIL\" use=\"1\" logicalDatatype=\"LOGDT_VARCHAR\" dataTypeSize=\"60\"/>"
				+ "<column id=\"C2\" name=\"NAME\" use=\"1\" logicalDatatype=\"LOGDT_VARCHAR\" dataTypeSize=\"80\"/></columns>" + TAIL);

		Table emp = (Table) design.getDesignObject("T1");
		assertEquals(1, design.getRelationalDesign().getTableSet().size());
		// Column order follows the second file: EMAIL, then NAME.
		assertEquals(List.of("EMAIL", "NAME"), emp.getElementsCollection().stream().map(c -> ((Column) c).getName()).toList());
		// NAME is the same instance, updated to the new size, not a replacement.
		assertSame(name, emp.getElementByName("NAME"));
		assertEquals("VARCHAR2 (80)", name.getDataType().toString());
		assertNull(emp.getElementByName("ID"));
	}

	@Test
	void readingAgainDropsTablesAndIndexesFromTheDDL(@TempDir Path folder) throws Exception {
		String emp = HEAD + "<column id=\"C1\" name=\"ID\" use=\"1\" logicalDatatype=\"LOGDT_INTEGER\"/></columns><indexes>"
				+ "<index id=\"I1\" name=\"EMP_PK\" indexState=\"Primary Constraint\"><indexColumns><colUsage>C1</colUsage></indexColumns></index>";
		// This index and the UNIT table appear only in the first file, so the reload should drop
		// both.
		String idIndex = "<index id=\"I2\" name=\"EMP_ID_IX\"><indexColumns><colUsage>C1</colUsage></indexColumns></index>";
		String unit = "<table id=\"T2\" name=\"UNIT\" schema=\"HR\"><columns>"
				+ "<column id=\"C9\" name=\"OPENED\" use=\"1\" logicalDatatype=\"LOGDT_INTEGER\"/></columns><indexes>"
				+ "<index id=\"I9\" name=\"UNIT_OPENED_IX\"><indexColumns><colUsage>C9</colUsage></indexColumns></index></indexes></table>";
		Design design = load(new Design("new"), folder, emp + idIndex + "</indexes></table>" + unit + "</tables></relationalModel></design>");
		load(design, folder, emp + "</indexes>" + TAIL);

		assertEquals(1, design.getRelationalDesign().getTableSet().size());
		// Only the primary key I1 remains among EMP's keys.
		assertEquals(List.of(design.getDesignObject("I1")), List.of(((Table) design.getDesignObject("T1")).getKeys()));
		OracleDDLGenerator generator = new OracleDDLGenerator();
		StorageDesign storage = design.getRelationalDesign().getStorageDesign();
		StringBuffer ddl = new StringBuffer();
		// DDL for every table is appended before any constraints, so the primary key ALTER comes
		// after the CREATE.
		for (Object table : storage.getTableProxySet().toArray()) {
			generator.appendDDLFor(ddl, table);
		}
		for (Object table : storage.getTableProxySet().toArray()) {
			generator.appendConstraintsFor(ddl, table);
		}
		// The comment Employees leads as a SQL comment line, and neither UNIT nor EMP_ID_IX
		// appears.
		assertEquals("-- Employees CREATE TABLE HR.EMP ( ID INTEGER NOT NULL ) ; ALTER TABLE HR.EMP ADD CONSTRAINT EMP_PK PRIMARY KEY ( ID ) ;", ddl.toString().replaceAll("\\s+", " ").trim());
	}
}
