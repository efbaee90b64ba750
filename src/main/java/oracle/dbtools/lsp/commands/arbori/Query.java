/*
 * Runs the whole Arbori program of the current document as a code-lens command, against the
 * document its registry is connected to. If the lens sits on a rule, it writes that rule's result
 * as CSV next to the last-used document. `executeCommand` compiles and evaluates the program.
 * `render` turns a materialized predicate into CSV rows, where each cell points into the `.tree`
 * file that `EstablishConnection` writes. Both documents are bumped when the command ends, whether
 * it succeeds or fails.
 */
package oracle.dbtools.lsp.commands.arbori;

import java.io.OutputStream;
import java.util.Map;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.ScriptException;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.scripting.GlobalMap;

public class Query extends CodeLens {

    final static String normalTitle = "Query:";
    
    public Query(ParseNode node, BackgroundParser parser) {
        this(node, parser, normalTitle);

    }
    
    public Query(ParseNode node, BackgroundParser parser, String title) {
        super(node, title, parser);
    }

    @Override
    public Object executeCommand(OutputStream send) {
        int begin = parser.src.get(node.from).begin;
        int end = parser.src.get(node.to - 1).end;
        String cmd = parser.text.substring(begin, end);

        LanguageServer server = parser.languageServer;
        // The registry's connection is later cast to `BackgroundParser`, both for rendering and in
        // `finally`, so the command requires an established connection to a parsed document.
        Object connection = parser.getRegistry().getConnection();

        try {
            // When the program's globals map exists, the script can reach this parser and the
            // output stream through the keys `parser` and `outputStream`.
            GlobalMap _globals = parser.program.getGlobals();
            if (_globals != null) {
                _globals.put("parser", parser);
                _globals.put("outputStream", send);
            }
            Program r = new Program(SqlEarley.getInstance(), null, parser.program.getEngine(), _globals, true) {
                // Every boolean bind variable evaluates to true while the query runs.
                public Boolean getBoolBindVar(String name) {
                    return true;
                }                
            };
            // The whole document text is compiled, not just the node's range, so every rule in the
            // file is evaluated.
            r.compile(parser.text, null, true);
            r.setStruct(server);
            String conn = parser.getRegistry().getConnString();
            // A connection string wrapped in double quotes has its first and last character
            // removed before it is used as the target file name.
            if (conn.charAt(0) == '"') {
                conn = conn.substring(1, conn.length() - 1);
            }
            r.setTargetFileName(conn);
            parser.resetDiagnostics();

            Map<String, MaterializedPredicate> output = r.eval();
            // Output is written only when the lens is on a rule node. The rule's name is the
            // node's first token, and that name is the key for its predicate in the map that
            // `eval` returns.
            if (node.contains("rule")) {
                String content = parser.src.get(node.from).content;
                MaterializedPredicate p = output.get(content);
                String fileExt = ".output.csv";
                String uri = server.getLastUrl().substring(1,server.getLastUrl().length()-1)+fileExt;
                server.getLSP().createFile(send, uri, render(p, (BackgroundParser)connection));
            }
            parser.languageServer.getLSP().notifyClient(send, "window/showMessage", "\"Query finished\"");
            return "OK";
        } catch (Throwable e) {
            if (e instanceof ScriptException) {
                // A script error is first passed through `processScriptException`. Any other error
                // has its stack trace printed. In both cases the client gets an internal-error
                // response.
                e = processScriptException(e);
            } else {
                e.printStackTrace();
            }
            return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), "");
        } finally {
            parser.documentBump(send);
            ((BackgroundParser)connection).documentBump(send);
        }
       

    }

    /**
     * The header row lists the attribute names in arity order. Each tuple then gives one row, and
     * its cells follow the same order.
     */
    static String render(MaterializedPredicate rs, BackgroundParser p) {
        StringBuilder ret = new StringBuilder();
        int cols = rs.arity();
        for (int i = 0; i < cols; ++i) {
            if (0 < i)
                ret.append(",");
            ret.append(rs.getAttribute(i));
        }
        ret.append("\n");
        String conn = p.docUrl;
        if (conn.charAt(0) == '"') {
            conn = conn.substring(1, conn.length() - 1);
        }
        for (Tuple tu : rs.getTuples()) {
            for (int i = 0; i < cols; ++i) {
                String attr = rs.getAttribute(i);
                ParseNode pn = rs.getAttribute(tu, attr);
                if (0 < i)
                    ret.append(",");
                if (pn != null) {
                    // skip the token listing and its two header lines in the .tree file
                    int line = pn.rowNo() +p.src.size()+ 3;
                    ret.append("\"" + pn.interval() + "  " + conn + ".tree#L" + line+ "\"");
                } else {
                    // A `?` marks an attribute with no parse node bound in this tuple.
                    ret.append("?");
                }
            }
            ret.append("\n");
        }
        return ret.toString();
    }
    
}
