package oracle.dbtools.app;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.ScriptException;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;

/**
 * An Arbori program over XML text. The text's tokens are read into a tree of the XML grammar's
 * symbols: an {@code element} holds its start tag {@code STag} (with the tag's {@code Name}), its
 * {@code content} when it has any (the elements inside it below that), and its end tag
 * {@code ETag}.
 */
public class XML2Table extends Program {
    /** The folder of the Arbori programs over XML, beside this class. */
    protected static String currentDir = "";
    /** When set, the tree of each text is printed. */
    public static boolean debug = false;

    /**
     * Compiles the given Arbori program against the XML parser below; a compile error surfaces as
     * an IOException whose cause is the ScriptException.
     */
    public XML2Table(String program) throws IOException {
        super(xmlParser(), null);
        try {
            compile(program, this);
        } catch (ScriptException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** The parser of XML text. */
    public static Earley xmlParser() {
        // The tree is built by scanning tag delimiters in the tokens, not by running the Earley
        // grammar.
        return new Earley() {
            @Override
            public ParseNode parse(List<LexerToken> src) {
                ParseNode root = new ParseNode(0, src.size(), "document");
                Deque<ParseNode[]> open = new ArrayDeque<>();
                for (int i = 0; i < src.size(); i++) {
                    // A "<" that is the last token starts no tag and is skipped.
                    if (!"<".equals(src.get(i).content) || i + 1 >= src.size()) {
                        continue;
                    }
                    int gt = i + 1;
                    // The tag runs to the next ">" token, or to the end of the text when none
                    // follows.
                    while (gt < src.size() && !">".equals(src.get(gt).content)) {
                        gt++;
                    }
                    // One past the ">", capped at the token count. With "<", "a", ">" at 0 to 2,
                    // end is 3.
                    int end = Math.min(gt + 1, src.size());
                    String next = src.get(i + 1).content;
                    // An end tag closes the innermost open element; its name is not compared with
                    // the start tag's.
                    if ("/".equals(next) && !open.isEmpty()) {
                        ParseNode[] e = open.pop();
                        e[0].to = end;
                        // The content node stops where the end tag begins.
                        e[1].to = i;
                        // An empty body, as in <a></a>, gets no content node, so the children are
                        // STag, then content only when non-empty, then ETag.
                        if (e[1].to > e[1].from) {
                            e[0].addChild(e[1]);
                        }
                        e[0].addChild(new ParseNode(i, end, "ETag"));
                    } else if (!"?".equals(next) && !"!".equals(next)) {
                        // Nested elements hang under the enclosing element's content node;
                        // top-level ones hang under the root.
                        ParseNode parent = open.isEmpty() ? root : open.peek()[1];
                        ParseNode element = parent.addChild(new ParseNode(i, end, "element"));
                        ParseNode tag = element.addChild(new ParseNode(i, end, "STag"));
                        // The Name is the single token right after "<".
                        tag.addChild(new ParseNode(i + 1, i + 2, "Name"));
                        // A "/" just before ">" marks a self-closing tag, which is never pushed.
                        // Content starts empty at end and is stretched when the end tag arrives.
                        if (!"/".equals(src.get(end - 2).content)) {
                            open.push(new ParseNode[] { element, new ParseNode(end, end, "content") });
                        }
                    }
                    // The loop's increment resumes right after this tag's ">".
                    i = end - 1;
                }
                // Elements still open at the end of the text are closed there, and their content
                // is added even when empty.
                for (ParseNode[] e : open) {
                    e[0].to = e[1].to = src.size();
                    e[0].addChild(e[1]);
                }
                return root;
            }
        };
    }
}
