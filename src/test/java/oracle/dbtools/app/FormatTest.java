/*
 * Checks Format.format output as exact strings. Each test makes a new Format, and most set idCase
 * to UPPER through setOptions before formatting. A further test shows that an unparsable statement
 * throws SyntaxError until setRethrowSyntaxError(false) is called.
 */
package oracle.dbtools.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

import oracle.dbtools.parser.plsql.SyntaxError;

/**
 * The formatter as the SQL worksheet's format service calls it: identifiers in upper case.
 */
class FormatTest {

	@Test
	void keywordCaseAndLinePerClause() {
		Format f = new Format();
		f.setOptions(Map.of("idCase", Format.Case.UPPER));
		// Each clause starts a line and the subquery's FROM is indented four spaces. Statements
		// are split on semicolons and separated by a blank line, and the literal 'x' keeps its
		// case.
		assertEquals("SELECT A, 'x' B\nFROM T\nWHERE A IN (SELECT C\n    FROM U)\nORDER BY 1;\n\nDELETE FROM T;",
				f.format("select a,  'x' b from t where a in (select c from u) order by 1; delete from t;"));
	}

	@Test
	void statementsAfterBlockWithEndCase() {
		Format f = new Format();
		f.setOptions(Map.of("idCase", Format.Case.UPPER));
		// END CASE does not close the block; only the final END does, so the DELETE becomes a
		// separate statement.
		assertEquals("BEGIN CASE X WHEN 1 THEN NULL; END CASE; END;\n\nDELETE FROM T;",
				f.format("begin case x when 1 then null; end case; end; delete from t;"));
	}

	@Test
	void declarationsStayInTheirUnit() {
		Format f = new Format();
		f.setOptions(Map.of("idCase", Format.Case.UPPER));
		// The semicolons inside the procedure, the anonymous block and the package don't split
		// them.
		assertEquals("CREATE PROCEDURE P IS X NUMBER; BEGIN X := 1; END;\n\nDECLARE Y NUMBER; BEGIN NULL; END;"
				+ "\n\nCREATE PACKAGE K IS PROCEDURE Q; END;\n\nDELETE FROM T;",
				f.format("create procedure p is x number; begin x := 1; end; declare y number; begin null; end;"
						+ " create package k is procedure q; end; delete from t;"));
	}

	@Test
	void syntaxErrorRethrownUnlessTurnedOff() {
		Format f = new Format();
		// The unbalanced parenthesis makes format throw SyntaxError by default.
		assertThrows(SyntaxError.class, () -> f.format("select (a from t"));
		f.setRethrowSyntaxError(false);
		// With rethrowing off, the text comes back with its keywords in upper case. No idCase was
		// set on this Format, so the identifiers a and t keep their case.
		assertEquals("SELECT (a FROM t", f.format("select (a from t"));
	}
}
