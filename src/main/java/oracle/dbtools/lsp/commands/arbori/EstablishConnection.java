/*
 * Handles a code-lens command that connects the current script's registry to another document,
 * named by the second token of the command's text, and writes that document's token list and parse
 * tree into a `.tree` file. If the named document already has a parser, the work runs at once. If
 * not, it asks the client to create and open the file, and a background thread polls for the
 * parser to appear. `parse` writes the `.tree` layout whose line offsets `Query.render` relies on
 * when it links to tree rows.
 */
package oracle.dbtools.lsp.commands.arbori;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LSP;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.lsp.dictionary.Catalog;
import oracle.dbtools.lsp.dictionary.Registry;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;

public class EstablishConnection extends CodeLens {

    public EstablishConnection(ParseNode node, BackgroundParser parser) {
        super(node, "Establish Connection", parser);
    }

    @Override
    public Object executeCommand(OutputStream send) {
        // The command's text runs from the start of the node's first token to the end of its last
        // token, since `node.to` is exclusive.
        int begin = parser.src.get(node.from).begin;
        int end = parser.src.get(node.to - 1).end;
        String cmd = parser.text.substring(begin, end);

        List<LexerToken> src = LexerToken.parse(cmd);
        // The text is lexed again on its own, and token index 1, the one after the command word,
        // is taken as the file name.
        String filename = src.get(1).content;
        LanguageServer server = parser.languageServer;
        // Diagnostics are cleared first, so any failure that `failedCommand` reports later is not
        // mixed with older ones.
        parser.resetDiagnostics();
        try {
            Registry registry = parser.getRegistry();
            BackgroundParser p = server.getParser(filename);
            if (p == null) {
                filename = Catalog.canonicalFileURL(filename);
                String uFilename = filename;
                // The canonical URL comes back wrapped in one character at each end, and those two
                // characters are dropped for `createFile`. The wrapped form is kept for
                // `documentBump` and for looking up the parser.
                server.getLSP().createFile(send, uFilename.substring(1, uFilename.length() - 1), "", false);
                server.getLSP().documentBump(send, uFilename);
                // wait for the client to open the file and its parser to appear
                new Thread() {
                    public void run() {
                        // The thread polls 20 times at 100 ms, so it gives the client about two
                        // seconds to open the file before it reports a failure.
                        for (int i = 0; i < 20; i++) {
                            try {
                                // An interrupted sleep is caught below and only ends the current
                                // try; the loop then goes on to the next attempt.
                                Thread.sleep(100);
                                BackgroundParser p = server.getParser(uFilename);
                                if (p == null) {
                                    continue;
                                }
                                // The connection is set as soon as the parser exists, even when
                                // the parse then fails to finish and no tree file is written.
                                registry.setConnection(p);
                                boolean done = p.waitForParsingFinish();
                                if (done) {
                                    parse(send, server, p);
                                }
                                parser.documentBump(send);
                                return;
                            } catch (InterruptedException e1) {
                                // ignore
                            } catch (IOException e1) {
                                parser.failedCommand(node, e1);
                                parser.documentBump(send);
                                return;
                            } catch (Throwable e1) {
                                e1.printStackTrace();
                                parser.documentBump(send);
                                return;
                            }
                        }
                        String msg = "Please open associated sql file first";
                        parser.failedCommand(node, new Exception("Please open associated sql file first"));
                        parser.documentBump(send);
                    }
                }.start();
                // Returns before the background thread is done. The `finally` block below still
                // runs `documentsBump` on this path.
                return "OK";

            }
            registry.setConnection(p);
 
            boolean done = p.waitForParsingFinish();
            // If parsing does not finish, control falls through to the final `"OK"` without
            // writing a tree file.
            if (done) {
                parse(send, server, p);
                return "OK";
            }
        } catch (Exception e) {
            LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
            return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), filename);
        } finally {
            server.documentsBump(send);
        }

        return "OK";
    }

    /**
     * The file has the header line, one line per token (its index, then the token), a second
     * header and then the parse tree. So the tree starts at line `p.src.size() + 3`, the offset
     * `Query.render` adds to a node's row number.
     */
    private void parse(OutputStream send, LanguageServer server, BackgroundParser p) {
        StringBuilder out = new StringBuilder("*** Lexical Analysis:\n");
        int j = 0;
        for (LexerToken t: p.src) {
            out.append("  "+j+"    ");
            out.append(t.toString());
            out.append("\n");
            ++j;
        }
        out.append("*** ParseTree:\n");
        out.append(p.root.tree());
        // Drops the first and last character of `docUrl`, then adds `.tree`, so `X.sql` wrapped in
        // one character at each end becomes `X.sql.tree`.
        String baseFileName = p.docUrl.substring(1,p.docUrl.length()-1);
        String uri = baseFileName+".tree";
        server.getLSP().createFile(send, uri, out.toString(), true);
    }
}
