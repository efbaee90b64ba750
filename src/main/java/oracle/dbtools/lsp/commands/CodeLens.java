package oracle.dbtools.lsp.commands;

import java.io.OutputStream;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.Jsonable;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.Util;

/**
 * A command shown over a node of a document. The client runs it with workspace/executeCommand,
 * naming the command (the class's package and name below "commands", e.g. sql.Query) with the
 * document's URI and the node's first token as arguments.
 */
public abstract class CodeLens implements Jsonable, Comparable<CodeLens> {

    /** The command of the lens as the client shows it. */
    public class Command {
        public String title;

        Command(String title) {
            this.title = title;
        }
    }

    protected final ParseNode node;
    protected final BackgroundParser parser;
    public final Command command;

    public CodeLens(ParseNode node, String title, BackgroundParser parser) {
        this.node = node;
        this.parser = parser;
        this.command = new Command(title);
    }

    public abstract Object executeCommand(OutputStream send);

    /** Shows the error of the program run over this lens's node in the document; the error itself. */
    protected Throwable processScriptException(Throwable e) {
        parser.failedCommand(node, e);
        return e;
    }

    /** The command's name, e.g. sql.EstablishConnection. */
    public String commandName() {
        String name = getClass().getName();
        return name.substring(CodeLens.class.getPackage().getName().length() + 1);
    }

    /** Whether the lens stands over the node beginning at the token. */
    public boolean startsAt(int token) {
        return node.from == token;
    }

    @Override
    public int compareTo(CodeLens o) {
        return Integer.compare(node.from, o.node.from);
    }

    @Override
    public String toJson() {
        return "{\"range\":" + parser.nodeRange(node).toJson() + ",\"command\":{\"title\":\"" + Util.sugarcoatText(command.title)
                + "\",\"command\":\"" + commandName() + "\",\"arguments\":[" + parser.docUrl + "," + node.from + "]}}";
    }
}
