/*
 * Stand-in for an Arbori program over SQL: parses its input with the stand-in SQL parser.
 */
package oracle.dbtools.arbori;

import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;

public class SqlProgram extends Program {

    public SqlProgram(String program) throws ScriptException {
        this(program, null, null, null, false);
    }

    public SqlProgram(String program, Object struct, Object engine, Object globals, boolean ignored) throws ScriptException {
        super(SqlEarley.getInstance(), struct);
        compile(program, struct);
    }

    /** Parses the SQL and evaluates the program over it. */
    public Map<String, MaterializedPredicate> run(String input, Object callback) throws ScriptException {
        List<LexerToken> src = Lexer.parse(input);
        return eval(new Parsed(input, src, earley, "sql_statements"), callback);
    }
}
