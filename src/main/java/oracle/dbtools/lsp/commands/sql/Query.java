/*
 * Runs a SQL query code lens against the language server's last connection and renders the result
 * set into an output document. The same lens also cancels: while `stmt` is set, invoking it again
 * cancels and closes that statement. Standalone runs switch the title to the cancel text and query
 * on a new thread, while script modes query synchronously. `query` picks a renderer from a leading
 * comment, optionally attaches a javascript callback, renders, and writes or appends a
 * `.output.<ext>` file. It then restores the renderer and, for SQL output, ties a parser to this
 * document's connection.
 */
package oracle.dbtools.lsp.commands.sql;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.GridRenderer;
import oracle.dbtools.lsp.LSP;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.lsp.features.Position;
import oracle.dbtools.lsp.features.Range;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;

public class Query extends CodeLens {
  static final String normalTitle = "Query:";
  static final String cancelTitle = "Cancel running query:";

  List<LexerToken> full;
  String sql;

  public Query(ParseNode node, BackgroundParser parser) {
    super(node, normalTitle, parser);
  }
  /**
   * Non-null only while a query is pending; it acts as the "running" flag that turns the next
   * execution into a cancel.
   */
  Statement stmt = null;

  /**
   * Standalone is the lens entry. Script0 creates the output file, and any other script mode
   * appends to it.
   */
  static enum Mode {Standalone, Script0, Script1};
  @Override
  public Object executeCommand(OutputStream send) {
    return executeCommand(send, Mode.Standalone);
  }
  public Object executeCommand(OutputStream send, Mode mode) {
		// The finally block runs even after `return "OK"`, so a cancelled statement is always
		// closed and cleared.
		if (stmt != null) {
			try {
				stmt.cancel();
				command.title = normalTitle;
				parser.documentBump(send);
				return "OK";
			} catch (SQLException e) {
				if (!(e instanceof SQLException || e instanceof SQLSyntaxErrorException)) {
					LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
				}
				return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), stmt);
			} finally {
				if (stmt != null) {
					try {
						stmt.close();
						stmt = null;
					} catch (SQLException e) {
					}
				}
			}
		}
    parser.waitForLexingFinish();
    full = new ArrayList<LexerToken>();
    full.addAll(parser.src);
    // Takes the text from the first token's start to the last token's end, then trims it.
    String s = parser.text.substring(full.get(node.from).begin, full.get(node.to - 1).end);
    s = s.trim();
    // For example, `select 1 from dual;` becomes `select 1 from dual`.
    if (s.endsWith(";")) {
      s = s.substring(0, s.length() - 1);
    }
    int jsPos = s.indexOf("->");
    // this is broken - a string concat could look like a js callback
    if (0 < jsPos) {
      s = s.substring(0, jsPos);
    }
    sql = s;

    //   may have SQL flags like /*plaintext*/
    LanguageServer server = parser.languageServer;
    // Uses the server's most recent connection, not one associated with this document.
    Connection conn = (Connection) server.getLastConnection();
    if (conn == null) {
      return new ResponseError(-32099, "Not connected", server.getLastUrl());
    }
    try {
      stmt = conn.createStatement();
      if (mode == Mode.Standalone) {
        // The title flips and the document is bumped before the thread starts, so the client sees
        // the cancel lens while the query runs.
        command.title = cancelTitle;
        parser.documentBump(send);
        // start background task need to return to kick cancel to iterate
        parser.resetDiagnostics();
        new Thread(){
          @Override
          public void run() {
            // The thread reads the `sql` field set above and always runs in Script0 mode.
            query(send, Query.Mode.Script0, sql);
          }
        }.start();
      } else {
      // go synchronous in script
        query(send, mode, sql);
      }
      return "OK";
    } catch (Exception e) {
      if (!(e instanceof SQLException || e instanceof SQLSyntaxErrorException)) {
        LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
      }
      return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), conn);
    }

  }
  private void query(OutputStream send, Mode mode, String sql) {
    LanguageServer server = parser.languageServer;
    Connection conn = (Connection) server.getLastConnection();
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery(sql);
      boolean oldSilent = false;;

      // Silent flag and renderer are saved so that per-query overrides from a comment are undone
      // after rendering.
      oldSilent = parser.getRenderer(send).isSilent;
      GridRenderer oldRenderer = parser.getRenderer(send);
      
      List<LexerToken> src = LexerToken.parse(sql, true);
        
        // use the on comment to set the renderer
        if (1 < src.size()) {
          int i=1;
          LexerToken one = src.get(i++);
          while (one.type == Token.WS) {
            one = src.get(i++);
          }
          if (one.type == Token.COMMENT || one.type == Token.LINE_COMMENT) {
            try {
              String renderMode = one.content.substring(2).toLowerCase();
              if (one.type == Token.COMMENT) renderMode= renderMode.substring(0,renderMode.length()-2);
              renderMode = renderMode.trim();
              // check reserved words
              if ("silent".equalsIgnoreCase(renderMode)) {
            	  parser.getRenderer(send).isSilent = true;
              } else if ("vocal".equalsIgnoreCase(renderMode)) {
            	  parser.getRenderer(send).isSilent = false;
              } else {
            	  parser.setRenderer(GridRenderer.factory(renderMode, parser, send));
              }
            } catch (Throwable t) {}
          }
          
          // The first descendant containing `javascript` supplies the callback text. Doubled
          // backslash-n sequences are reduced to a single backslash-n.
          for (ParseNode desc: node.descendants()) {
            if (desc.contains("javascript")) {
              // set up a callback
              String jsCallback = parser.text.substring(full.get(desc.from).begin, full.get(desc.to - 1).end);
              parser.getRenderer(send).jsCallback = jsCallback.replace("\\\\n", "\\n");
              parser.getRenderer(send).jsNode = desc;
              break;
            }
          }
        }


      // The extension is the first four characters of the renderer class name. A trailing R is
      // dropped, so `ABCRenderer` gives `ABC`, and `INSE` maps to `sql`.
      String fileExt = parser.getRenderer(send).getClass().getSimpleName().substring(0, 4);
      if (fileExt.endsWith("R"))
        fileExt = fileExt.substring(0, 3);
      if (fileExt.equalsIgnoreCase("INSE"))
        fileExt = "sql";

      String content = parser.getRenderer(send).render(rs, conn);

      fileExt = ".output." + fileExt.toLowerCase();

      String lastUrl = parser.docUrl ;
      // `docUrl` is quoted, so its first and last characters are stripped before appending. `url`
      // re-adds the quotes to match the parser map's keys.
      String uri = (lastUrl.substring(1,lastUrl.length()-1) + fileExt);
      String url = "\"" + uri + "\"";
      if (mode == Mode.Script0) {
    	  server.getLSP().createFile(send, uri, content);
      } else {
          Position pos = new Position(999999, 0);
          server.getLSP().documentInsert(new Range(pos, pos ), send, uri, "\n"+content);
      }
      parser.getRenderer(send).isSilent = oldSilent;
      parser.setRenderer(oldRenderer);
      // The callback is cleared so that a later query without one does not reuse it.
      parser.getRenderer(send).jsCallback = null;

      server.logStatement(sql, send);

      // if conn create a parser and associate with a conn
      if (".output.sql".equals(fileExt)) {
        String connStr = parser.getAssociatedConnstr();
        // get a parser
        BackgroundParser sqlParser = server.getParser(url);
        if (sqlParser == null) {
          sqlParser = BackgroundParser.factory(content, url, server);
          server.parsers.put(url, sqlParser);
        }
        // associate
        server.associateConnection(sqlParser, connStr );
      }

      parser.languageServer.getLSP().notifyClient(send, "window/showMessage","\"Query finished\"");

    } catch (Exception e) {
      // Non-SQL exceptions are logged; SQL ones are only recorded as a failed command on the node.
      if (!(e instanceof SQLException || e instanceof SQLSyntaxErrorException)) {
        LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
      }
      if (e instanceof SQLException)
        parser.failedCommand(node, e);
    } finally {
      // Only standalone runs set the cancel title, so only they restore it and refresh the
      // documents.
      if (cancelTitle.equals(command.title)) {
        command.title = normalTitle;
        server.documentsBump(send);
      }
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException e) {
        }
      }
      if (stmt != null) {
        try {
          stmt.close();
          // Clearing `stmt` makes the next execution start a new query instead of cancelling.
          stmt = null;
        } catch (SQLException e) {
        }
      }
    }
  }

}
