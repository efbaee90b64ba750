package oracle.dbtools.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Fragments of SQL found by the recognizer's Arbori program over the parsed statement.
 */
class SqlRecognizerTest {

	/** The object a DDL statement creates and the types it references, as the schema generator reads them. */
	@Test
	void objectNamesAndReferencedTypes() {
		// The schema prefix "HR" is dropped and the object name keeps its quotes, so the lookup by
		// type must use the quoted form.
		SqlRecognizer r = new SqlRecognizer(
				"CREATE OR REPLACE TYPE \"HR\".\"EMP_T\" UNDER person_t (id NUMBER(10), addr addr_t, name VARCHAR2(30))");
		assertEquals(List.of("\"EMP_T\""), r.getObjectNames());
		assertEquals("TYPE", r.getObjectType("\"EMP_T\""));
		// The UNDER supertype and the user-defined attribute type count as references, in order of
		// appearance; built-in NUMBER and VARCHAR2 do not.
		assertEquals(List.of("person_t", "addr_t"), r.getReferencedTypes());
	}

	/** Tables, select terms with their aliases, predicates and masked passwords. */
	@Test
	void queryFragments() {
		String q = "select a.x, b.y z, count(*) n from emp a join dept b on a.d = b.d where a.s > 1 order by 1";
		assertEquals(List.of("emp", "dept"), SqlRecognizer.getTables(q));
		assertEquals(List.of("a.x", "b.y z", "count(*) n"), SqlRecognizer.getColumns(q));
		// Keyed by alias where a term has one, else by the term itself; "count(*) n" gets no
		// entry.
		assertEquals(Map.of("a.x", "a.x", "z", "b.y"), SqlRecognizer.getColumnMap(q));
		assertEquals(List.of("a.s > 1"), SqlRecognizer.getPredicates(q));
		assertEquals("alter user bob identified by ******", SqlRecognizer.reductPwd("alter user bob identified by secret"));
	}
}
