/*
 * Expands a dictionary tree node by inserting text at the range of its `more` child in the current
 * document. A `user` node gets the whole dictionary skeleton. An `other_datatypes_node` gets the
 * nonessential skeleton, plus a fixed set of client directories under `Other Datatypes`. Any other
 * node is treated as an object-type folder: its type and schema are worked out from the grammar
 * symbol and the tree, and its items are queried over the last connection and inserted as a
 * comma-separated, indented list. It waits for parsing to finish before it reads any node range.
 */
package oracle.dbtools.lsp.commands.dictionary;

import java.io.OutputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LSP;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.lsp.dictionary.Dictionary;
import oracle.dbtools.lsp.dictionary.Item;
import oracle.dbtools.lsp.features.Range;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;
import oracle.dbtools.util.Service;

/**
 * This command is used to expand a node of the dictionary tree. 
 */
public class ExpandTreeNode extends CodeLens {

    public ExpandTreeNode(ParseNode node, BackgroundParser parser) {
        super(node, "Expand tree node", parser);
    }

    @Override
    public Object executeCommand(OutputStream send) {
        ParseNode current = null;
        // If several children contain `more`, the last one is used as the insertion point.
        for(ParseNode child : node.children()) {
            if (child.contains("more")) {
                current = child;
            }
        }
        
        LanguageServer server = parser.languageServer;
        boolean done = parser.waitForParsingFinish();

        if (!done) {
            return new ResponseError(-32603, "Parsing failed to complete", server.getLastUrl());
        }
        Range range = parser.nodeRange(current);
        String uri = server.getLastUrl().substring(1, server.getLastUrl().length() - 1);
        if (node.contains("user")) {
            // Blank lines are collapsed, in both LF and CRLF forms, before the skeleton is
            // indented by 2.
            String indentedDict = Dictionary.indent(Dictionary.dictionaryScheleton.replace("\n\n", "\n").replace("\n\r\n", "\n"), 2);
            server.getLSP().documentInsert(range, send, uri, indentedDict);
            return "OK";
        } else if (node.contains("other_datatypes_node")) {
            String indentedDict = Dictionary.indent(Dictionary.nonessentialScheleton.replace("\n\n", "\n").replace("\n\r\n", "\n"), 2);
            server.getLSP().documentInsert(range, send, uri, indentedDict);
            
            LanguageServer languageServer = parser.languageServer;
            String folder = languageServer.dictionaryUri + "/" + ((Dictionary)parser.getRegistry()).dirName();
            
            // The client is asked to create one directory for each other-datatype category, each
            // under the dictionary folder named by the registry's `dirName()`.
            languageServer.getLSP().createDirectory(send, folder + "/Other Datatypes/INDEXES");
            languageServer.getLSP().createDirectory(send, folder + "/Other Datatypes/MATERIALIZED VIEWS");
            languageServer.getLSP().createDirectory(send, folder + "/Other Datatypes/MATERIALIZED VIEW LOGS");
            languageServer.getLSP().createDirectory(send, folder + "/Other Datatypes/OPERATORS");
            languageServer.getLSP().createDirectory(send, folder + "/Other Datatypes/TYPES");
            languageServer.getLSP().createDirectory(send, folder + "/Other Datatypes/QUEUES");
            languageServer.getLSP().createDirectory(send, folder + "/Other Datatypes/QUEUE TABLES");
            languageServer.getLSP().createDirectory(send, folder + "/Other Datatypes/SEQUENCES");
            languageServer.getLSP().createDirectory(send, folder + "/Other Datatypes/SYNONYMS");
            languageServer.getLSP().createDirectory(send, folder + "/Other Datatypes/PUBLIC SYNONYMS");
            languageServer.getLSP().createDirectory(send, folder + "/Other Datatypes/DATABASE LINKS");
            languageServer.getLSP().createDirectory(send, folder + "/Other Datatypes/DIRECTORIES");
            languageServer.getLSP().createDirectory(send, folder + "/Other Datatypes/EDITIONS");
            return "OK";
        }
        ParseNode grandParent = node.parent().parent();
        String schema = "USER";
        // A node with a grandparent, other than the other-datatypes node, belongs to a named
        // schema. The grandparent's first token, upper-cased and in single quotes, becomes the
        // schema, for example `'HR'`; otherwise the query uses `USER`.
        if (grandParent != null && !grandParent.contains("other_datatypes_node")) {
            schema = "'"+parser.src.get(grandParent.from).content.toUpperCase()+"'";
        }
        String symbol = parser.earley.allSymbols[node.content()[0]].toUpperCase();
        int chop = symbol.indexOf("_NODE");
        // The object type is the node's grammar symbol up to `_NODE`, so `TABLES_NODE` gives
        // `TABLES`.
        String objType = symbol.substring(0, chop);

        Object conn = server.getLastConnection();
        if (conn == null) {
            return new ResponseError(-32603, "Not connected", server.getLastUrl());
        }
        try {
            List<Item> items = Dictionary.queryItems(node, parser.src, schema, objType, conn);
            StringBuilder aggr = new StringBuilder();

            // Items under a schema are indented to level 3, and top-level items to level 1.
            int level = grandParent != null ? 3 : 1;
            int cnt = -1;
            for (Item item: items) {
                ++cnt;
                String name = item.name;
                if (objType.equals("OTHER_USERS")) {
                    LanguageServer languageServer = parser.languageServer;
                    String folder = languageServer.dictionaryUri + "/" + ((Dictionary)parser.getRegistry()).dirName();
                    // For each other user, a client directory is created, named after that user.
                    languageServer.getLSP().createDirectory(send, folder + "/Other Users/" + name);
                    if (item != Item.MORE) {
                        // Every real user name is followed by `...`, and the `Item.MORE` entry is
                        // left as it is.
                        name +=  "...";
                    }
                }
                // Items are joined by a comma and a newline, with none after the last, so items A
                // and B give `A,\n` followed by `B`.
                if (cnt < items.size()-1) {
                    name += ",\n";
                }
                aggr.append(Dictionary.indent(name, level));
            }
            // The list starts on a new line, after padding from `Service.padln` for `4*level`
            // columns.
            String ins = "\n"+Service.padln("",4*level)+aggr.toString();
            // An empty list (cnt still -1) inserts a bare newline.
            if (cnt < 0) {
                ins = "\n";
            }
            server.getLSP().documentInsert(range, send, uri, ins);
            return "OK";
        } catch (SQLException e) {
            LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
            return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), conn);
        }
    }

}
