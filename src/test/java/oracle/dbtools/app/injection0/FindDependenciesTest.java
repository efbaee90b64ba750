package oracle.dbtools.app.injection0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.dbtools.arbori.SqlProgram;

/**
 * The injection analysis of PL/SQL text: the flow from a subprogram's parameters into the SQL
 * that it executes.
 */
class FindDependenciesTest {

    /** A parameter concatenated into dynamic SQL, found by the Arbori program, with its editor warning. */
    @Test
    void concatenatedParameterReachesExecuteImmediate() throws Exception {
        String text = "CREATE OR REPLACE PROCEDURE count_rows(p_table VARCHAR2, p_limit NUMBER) IS\n"
                + "  v_sql VARCHAR2(200);\n"
                + "  v_count NUMBER;\n"
                + "BEGIN\n"
                + "  v_sql := 'SELECT count(*) FROM ' || p_table;\n"
                + "  EXECUTE IMMEDIATE v_sql INTO v_count;\n"
                + "END;\n";
        SqlInjection inject = SqlInjection.findDependencies(text);
        assertEquals(2, inject.params.size());
        assertEquals("p_table@line#1 -> v_sql@line#5 -> v_sql@line#6", inject.dependencyStr(inject.params.get(0)));
        assertNull(inject.dependencyStr(inject.params.get(1)));
        List<List<DependencyLink>> injections = inject.getInjections();
        assertEquals(1, injections.size());
        assertEquals("SQL injection p_table line 1 -> v_sql line 5", SqlInjectionGraph.getEditorWarningText(injections.get(0)));
    }

    /** A rule program that fails while it runs fails the analysis, not reports it clean. */
    @Test
    void failingRuleProgramReachesTheCaller() throws Exception {
        SqlInjection.programInstance = new SqlProgram("assignments: [key) identifier;");
        try {
            assertThrows(SqlInjectionAnalysisFailure.class, () -> SqlInjection.findDependencies("BEGIN x := y; END;\n"));
        } finally {
            SqlInjection.programInstance = null;
        }
    }

    /** A variable appended to itself, with an EXECUTE IMMEDIATE of another variable after it. */
    @Test
    void selfAssignmentEndsTheSearch() throws Exception {
        String text = "CREATE OR REPLACE PROCEDURE run(p_where VARCHAR2) IS\n"
                + "  v_sql VARCHAR2(200);\n"
                + "  v_where VARCHAR2(200);\n"
                + "BEGIN\n"
                + "  v_where := p_where;\n"
                + "  v_where := v_where || ' AND 1 = 1';\n"
                + "  EXECUTE IMMEDIATE v_sql;\n"
                + "END;\n";
        SqlInjection inject = SqlInjection.findDependencies(text);
        assertNull(inject.dependencyStr(inject.params.get(0)));
    }

    /**
     * The data-flow graph follows values through both branches of an IF, and a value passed
     * through DBMS_ASSERT or of a number type is safe.
     */
    @Test
    void graphFollowsBranchesAndSanitizers() throws Exception {
        String text = "FUNCTION f(p_col VARCHAR2, p_tab VARCHAR2, p_n NUMBER) RETURN NUMBER IS\n"
                + "  v_sql VARCHAR2(200);\n"
                + "  v_tab VARCHAR2(30);\n"
                + "  v_n NUMBER;\n"
                + "BEGIN\n"
                + "  v_tab := DBMS_ASSERT.ENQUOTE_NAME(p_tab);\n"
                + "  IF p_n > 0 THEN\n"
                + "    v_sql := 'SELECT ' || p_col;\n"
                + "  ELSE\n"
                + "    v_sql := 'SELECT 1';\n"
                + "  END IF;\n"
                + "  EXECUTE IMMEDIATE v_sql || ' FROM ' || v_tab || ' WHERE n = ' || p_n INTO v_n;\n"
                + "  RETURN v_n;\n"
                + "END;\n";
        List<List<DependencyLink>> injections = new SqlInjectionGraph(text).getInjections(text);
        assertEquals(1, injections.size());
        assertEquals("SQL injection P_COL line 1 -> V_SQL line 8", SqlInjectionGraph.getEditorWarningText(injections.get(0)));
    }

    /** A predefined exception named in lower case in the handler that takes it. */
    @Test
    void handlerOfPredefinedExceptionInLowerCase() throws Exception {
        String text = "FUNCTION f(p_col VARCHAR2, p_n VARCHAR2) RETURN NUMBER IS\n"
                + "  v_sql VARCHAR2(200);\n"
                + "  v_n NUMBER;\n"
                + "BEGIN\n"
                + "  v_sql := 'SELECT ' || p_col;\n"
                + "  v_n := p_n;\n"
                + "  v_sql := 'SELECT 1';\n"
                + "  EXECUTE IMMEDIATE v_sql INTO v_n;\n"
                + "  RETURN v_n;\n"
                + "EXCEPTION\n"
                + "  WHEN value_error THEN\n"
                + "    EXECUTE IMMEDIATE v_sql INTO v_n;\n"
                + "    RETURN v_n;\n"
                + "END;\n";
        List<List<DependencyLink>> injections = new SqlInjectionGraph(text).getInjections(text);
        assertEquals(1, injections.size());
        assertEquals("SQL injection P_COL line 1 -> V_SQL line 5 -> (EXCEPTION) line 6", SqlInjectionGraph.getEditorWarningText(injections.get(0)));
    }

    /** A variable of an inner block that has the name of an outer one. */
    @Test
    void innerBlockVariableKeepsToItsBlock() throws Exception {
        String text = "PROCEDURE p(p_col VARCHAR2) IS\n"
                + "  v_sql VARCHAR2(200);\n"
                + "BEGIN\n"
                + "  v_sql := 'SELECT ' || p_col;\n"
                + "  DECLARE\n"
                + "    v_sql VARCHAR2(200);\n"
                + "  BEGIN\n"
                + "    v_sql := 'SELECT 1';\n"
                + "    EXECUTE IMMEDIATE v_sql;\n"
                + "  END;\n"
                + "  EXECUTE IMMEDIATE v_sql;\n"
                + "END;\n";
        List<List<DependencyLink>> injections = new SqlInjectionGraph(text).getInjections(text);
        assertEquals(1, injections.size());
        assertEquals("SQL injection P_COL line 1 -> V_SQL line 4", SqlInjectionGraph.getEditorWarningText(injections.get(0)));
    }
}
