package oracle.dbtools.lsp;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.script.ScriptEngine;

import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.scripting.GlobalMap;

/**
 * Writes a query's rows as the text of an output document. A silent renderer still reads every
 * row (and runs the callback) but writes none. The callback is the script after "->" in the
 * query's text, run for each row with the variables rs, conn and line.
 */
public abstract class GridRenderer {
    /**
     * Its program supplies the script engine and globals that run the per-row callback.
     */
    protected final BackgroundParser parser;
    public OutputStream send;
    public boolean isSilent = false;
    public String jsCallback = null;
    public ParseNode jsNode = null;

    public GridRenderer(BackgroundParser parser, OutputStream send) {
        this.parser = parser;
        this.send = send;
    }

    public abstract String render(ResultSet rs, Connection conn) throws Exception;

    /**
     * Does nothing unless a script is set and the parser's program has both an engine and globals.
     */
    protected void jsCallback(ResultSet rs, Connection conn, int line) throws Exception {
        if (jsCallback == null || parser.program == null) {
            return;
        }
        ScriptEngine engine = parser.program.getEngine();
        GlobalMap globals = parser.program.getGlobals();
        if (engine == null || globals == null) {
            return;
        }
        // The same globals are overwritten on every row, so the script always sees the current row
        // and its 1-based number.
        globals.put("rs", rs);
        globals.put("conn", conn);
        globals.put("line", line);
        engine.eval(jsCallback, globals);
    }

    /** The renderer that a query's leading comment names: csv or json. */
    public static GridRenderer factory(String mode, BackgroundParser parser, OutputStream send) {
        // Modes are matched case-sensitively. A null or unknown mode throws
        // IllegalArgumentException.
        if ("csv".equals(mode)) {
            return new CsvRenderer(parser, send);
        }
        if ("json".equals(mode)) {
            return new JsonRenderer(parser, send);
        }
        throw new IllegalArgumentException("Unknown output format " + mode);
    }
}
