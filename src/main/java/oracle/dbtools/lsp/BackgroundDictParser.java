package oracle.dbtools.lsp;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import oracle.dbtools.lsp.commands.dictionary.ExpandTreeNode;
import oracle.dbtools.lsp.dictionary.Dictionary;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Token;

/**
 * The parser of a dictionary document (.dict): the connect command of a connection
 * ({@code connect user@"jdbc:…"}) above the tree of its object kinds, one a line ("Tables: ...",
 * "Other Datatypes: ...", "Other Users: ..."), the lines below a line indented deeper. Its
 * program (dictCodeLens.arbori) connects the document as the open SQL document of the same
 * connection is and puts an Expand tree node lens over each line that ends in "...".
 */
class BackgroundDictParser extends BackgroundSqlParser {

	public BackgroundDictParser(String input, String url, LanguageServer languageServer) {
		super(input, dictParser(), url, languageServer);
	}

	@Override
	public String semanticActionsFile() {
		return "dictCodeLens.arbori";
	}

	/** Takes the connection of the open document that holds the connect command's connection. */
	@Override
	void connect(Parsed target, Map<String, ParseNode> tuple) {
		// Collects the connect statement's tokens, leaving out white space.
		ParseNode stmt = tuple.get("stmt");
		List<String> words = new java.util.ArrayList<>();
		for (int i = stmt.from; i < stmt.to; i++) {
			if (!isSpace(target.getSrc().get(i))) {
				words.add(target.getSrc().get(i).content);
			}
		}
		// Only the exact shape connect, user, "@", quoted string is taken. Example: connect
		// hr@"jdbc:x" gives the words connect, hr, @ and "jdbc:x". Any other shape is ignored.
		if (words.size() == 4 && "@".equals(words.get(2)) && words.get(3).startsWith("\"")) {
			String conn = words.get(3);
			// The surrounding quotes are stripped before the alias is built.
			languageServer.associateConnection(this, Dictionary.connAlias(conn.substring(1, conn.length() - 1), words.get(1), null));
		}
	}

	void expand(Parsed target, Map<String, ParseNode> tuple) {
		addLens(new ExpandTreeNode(tuple.get("node"), this));
	}

	/**
	 * The tree of a dictionary document. A line "Label: ..." is a node of the symbol naming the
	 * object type it lists ("Tables" table_node, "Materialized Views" materialized view_node;
	 * "Other Datatypes" and "Other Users" other_datatypes_node and other_users_node); a name
	 * followed by "..." below "Other Users" is a user; its "..." is a more node. The lines indented
	 * below a line stand in a list node below its node.
	 */
	static Earley dictParser() {
		return new Earley() {
			@Override
			public ParseNode parse(List<LexerToken> src) {
				ParseNode root = node(0, src.size(), "dictionary");
				// open and columns are parallel stacks: each line pushes one entry and one column,
				// and both always pop together.
				Deque<ParseNode[]> open = new ArrayDeque<>(); // an entry and its list
				Deque<Integer> columns = new ArrayDeque<>();
				int i = 0;
				while (i < src.size()) {
					if (isSpace(src.get(i)) || src.get(i).type == Token.COMMENT || src.get(i).type == Token.LINE_COMMENT) {
						i++;
						continue;
					}
					int end = lineEnd(src, i);
					int column = column(src, i);
					// A connect line hangs under the root whatever its indentation, and it leaves
					// both stacks untouched.
					if ("connect".equalsIgnoreCase(src.get(i).content)) {
						root.addChild(node(i, end, "sql_statement", "connect"));
						i = end;
						continue;
					}
					// Pops every open line indented as deep or deeper. The top left is the nearest
					// line indented less, which becomes the parent. Example: with lines at columns
					// 0, 2 and 2, the third pops the second and becomes its sibling.
					while (!columns.isEmpty() && columns.peek() >= column) {
						columns.pop();
						open.pop();
					}
					ParseNode parent = open.isEmpty() ? root : open.peek()[1];
					// A list node starts empty at its entry's line end. It is attached to the
					// entry only when the first child line arrives, and its start moves to that
					// line. An entry without children gets no list.
					if (parent.children().isEmpty() && parent != root) {
						parent.from = i;
						open.peek()[0].addChild(parent);
					}
					int colon = i;
					while (colon < end && !":".equals(src.get(colon).content)) {
						colon++;
					}
					String symbol = "item";
					if (colon < end) {
						StringBuilder label = new StringBuilder();
						for (int j = i; j < colon; j++) {
							// Each white space token becomes a single space before the label is
							// matched.
							label.append(isSpace(src.get(j)) ? " " : src.get(j).content);
						}
						String l = label.toString();
						// Example: "Other Users" gives other_users_node; other labels go through
						// plural2single and are lower-cased.
						symbol = (l.equalsIgnoreCase("Other Users") || l.equalsIgnoreCase("Other Datatypes") ? l.replace(' ', '_')
								: Dictionary.plural2single(l)).toLowerCase() + "_node";
					} else if (parent != root && open.peek()[0].contains("other_users_node")) {
						// open.peek()[0] is the parent's entry. A line without a colon under the
						// "Other Users" line is a user; anywhere else it is an item.
						symbol = "user";
					}
					ParseNode entry = parent.addChild(node(i, end, symbol));
					// The three dots are checked as the last three tokens joined together, so the
					// line needs at least three tokens.
					if (end - i >= 3 && "...".equals(src.get(end - 3).content + src.get(end - 2).content + src.get(end - 1).content)) {
						entry.addChild(node(end - 3, end, "more"));
					}
					// Stretches the end of every ancestor to cover this line.
					for (ParseNode p = parent; p != null; p = p.parent()) {
						p.to = Math.max(p.to, end);
					}
					// The new list spans no tokens until a child line fills it.
					open.push(new ParseNode[] { entry, node(end, end, "list") });
					columns.push(column);
					i = end;
				}
				return root;
			}

			private ParseNode node(int from, int to, String... symbols) {
				for (String s : symbols) {
					getSymbol(s);
				}
				return new ParseNode(from, to, symbols);
			}
		};
	}

	/** White space is kept among the tokens: the tree's lines and their indentation are read from it. */
	@Override
	public void lex() {
		allSrc = LexerToken.parse(text, true);
		// Comments stay in src as well; parse skips them itself.
		src = allSrc;
	}

	private static boolean isSpace(LexerToken t) {
		return t.type == Token.WS;
	}

	/** The index past the last token before the end of the line of token i. */
	private static int lineEnd(List<LexerToken> src, int i) {
		int j = i;
		// A line ends at the first white space token that holds a newline, or at the end of the
		// input.
		while (j < src.size() && !(isSpace(src.get(j)) && src.get(j).content.indexOf('\n') >= 0)) {
			j++;
		}
		// Trailing white space is dropped, but token i itself is always kept.
		while (j > i + 1 && isSpace(src.get(j - 1))) {
			j--;
		}
		return j;
	}

	/** The column of token i, from the white space before it. */
	private static int column(List<LexerToken> src, int i) {
		if (i == 0) {
			return 0;
		}
		String space = src.get(i - 1).content;
		// Example: white space "\n    " before the token gives 5 - 0 - 1 = 4. After a non-space
		// token, such as a comment, the column is 0.
		return isSpace(src.get(i - 1)) ? space.length() - space.lastIndexOf('\n') - 1 : 0;
	}
}
