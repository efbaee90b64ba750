/*
 * Acts as a code lens command that opens a JDBC connection from a stored connect string, user and
 * password. It registers that connection in the parser's registry under an alias from
 * `Dictionary.connAlias`. It then asks the client to create a per-connection dictionary folder
 * tree, clears diagnostics and re-sends the documents. Any failure becomes an error response.
 * Invalid-credential failures are also recorded against the node, and the document is bumped.
 */
package oracle.dbtools.lsp.commands.sql;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LSP;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.lsp.dictionary.Dictionary;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;

public class EstablishConnection extends CodeLens {
  String user;
  String pwd;
  String conn;
	public EstablishConnection(ParseNode node, BackgroundParser parser, String user, String pwd, String conn) {
		super(node, "Establish Connection", parser);
    this.user = user;
    this.pwd = pwd;
    this.conn = conn;
	}

	@Override
	public Object executeCommand(OutputStream send) {
    // A quoted connect string loses its first and last characters. The field itself is
    // overwritten, so a repeated execution sees the already unquoted value.
    if (conn.startsWith("\""))
    {
      conn = conn.substring(1, conn.length()-1);
    }
    LanguageServer server = parser.languageServer;
    // The alias is computed from the unquoted string, before connecting, so the registry key
    // matches what the connection is opened with.
    String cStr = Dictionary.connAlias(conn, user, pwd);
		try {
			 Connection connection= DriverManager.getConnection(conn, user, pwd);
       parser.getRegistry().setConnection(cStr, connection);

      // The connection is registered first, and the folders are created afterwards.
      initCache(send, connection, user, pwd, conn);

			// Diagnostics are cleared and documents bumped only after the connection and folders
			// succeed.
			parser.resetDiagnostics();
			server.documentsBump(send);
			return "OK";
		}
    catch (SQLException e) {
      // ORA-01017: invalid username/password
      if (e.getErrorCode() == 1017)
      {
        // Only error code 1017 records a failed command on this node and refreshes the document;
        // other SQL errors are just logged.
        parser.failedCommand(node, e);
        parser.documentBump(send);
        return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), this.conn);
      }
      LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
      // Only the user name is logged alongside the exception, not the password.
      LSP.LOG.log(Level.SEVERE, "user=" + user, e);
      return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), this.conn);
    }
    catch (Exception e) {
			LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
      LSP.LOG.log(Level.SEVERE, "user=" + user, e);
      return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), this.conn);
		}
	}

  /**
   * Builds the folder path as dictionaryUri plus a directory name derived from the connect string,
   * user and password. It asks the client, through `send`, to create six object-type subfolders
   * under it.
   */
  private void initCache(OutputStream send, Connection connection, String user, String pwd, String conStr) throws IOException, SQLException {
    String connectCommand = "connect " + Dictionary.connCmdArg(conStr, user, pwd);
    String content = connectCommand + "\n" + "\n"
        + Dictionary.dictionaryScheleton;
    LanguageServer languageServer = parser.languageServer;
    String folder = languageServer.dictionaryUri + "/" + Dictionary.dirName(conStr, user, pwd);
    languageServer.getLSP().createDirectory(send, folder+ "/TABLES");
    languageServer.getLSP().createDirectory(send, folder+ "/VIEWS");
    languageServer.getLSP().createDirectory(send, folder+ "/PACKAGES");
    languageServer.getLSP().createDirectory(send, folder+ "/PROCEDURES");
    languageServer.getLSP().createDirectory(send, folder+ "/FUNCTIONS");
    languageServer.getLSP().createDirectory(send, folder+ "/TRIGGERS");
    String uri = folder + "/" + Dictionary.fileName;
    String url = "\"" + uri + "\"";
  }
}
