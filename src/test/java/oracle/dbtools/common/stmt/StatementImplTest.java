package oracle.dbtools.common.stmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.di.FallbackLog;

class StatementImplTest {

	/**
	 * The :name binds of the text are found in order, outside literals and comments; the statement
	 * then holds exactly those names, declared or not, and finds them however their case is written.
	 */
	@Test
	void bindsByName() {
		// Binds inside the plain literal, the q-quote literal, the block comment and the line
		// comment are skipped. ":=" is assignment, not a bind.
		String text = "select :id, :\"Name\", 'x:lit', q'[:q]' /* :c */ from t where a = :ID -- :line\n and b := 1";
		List<String> binds = new ArrayList<>();
		new NamedBinds(text).parameters().forEach(binds::add);
		// :id and :ID are both listed as written, and the quoted name keeps its quotes.
		assertEquals(List.of("id", "\"Name\"", "ID"), binds);

		Statement stmt = StatementImpl.builder(FallbackLog.log(), Statement.Type.SQL).append(text)
				.parameter("Id", Integer.class).parameter("unused").build();
		// True only when every named parameter occurs in the text; declaring "unused" does not
		// count. Unquoted names match in any case, quoted ones only exactly.
		assertTrue(stmt.usesParameter("ID", "\"Name\""));
		assertFalse(stmt.usesParameter("id", "unused"));
		assertFalse(stmt.usesParameter("\"name\""));
		assertEquals(Integer.class, stmt.parameter("iD").logicalType());
		// A bind found in the text but never declared gets UnknownParameterType.
		assertEquals(UnknownParameterType.class, stmt.parameter("\"Name\"").logicalType());
	}

	@Test
	void iteratedNameFindsAQuotedParameter() {
		Statement stmt = StatementImpl.builder(FallbackLog.log(), Statement.Type.SQL).append("select :\"Name\" from t")
				.build();
		// The name the iterator yields, quotes included, finds the parameter again.
		assertEquals(UnknownParameterType.class, stmt.parameter(stmt.iterator().next()).logicalType());
	}
}
