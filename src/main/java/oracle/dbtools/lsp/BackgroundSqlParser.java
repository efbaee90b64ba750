package oracle.dbtools.lsp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.lsp.commands.sql.EstablishConnection;
import oracle.dbtools.lsp.commands.sql.JSBlock;
import oracle.dbtools.lsp.commands.sql.Query;
import oracle.dbtools.lsp.dictionary.Dictionary;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;

/**
 * The parser of a SQL document, connected to a database through its Dictionary. Its program
 * (sqlCodeLens.arbori) finds the statements; the rules call back the methods of the same name,
 * which put an Establish Connection lens over each "connect user/password@url" command, a Query
 * lens over each query, a Run JS Block lens over each "SCRIPT … /" block and a fold over each
 * statement.
 */
class BackgroundSqlParser extends BackgroundParser {
	/**
	 * Lenses found by the current parse; parse() clears them so lenses from the previous text do
	 * not carry over.
	 */
	private final List<CodeLens> lenses = new ArrayList<>();

	public BackgroundSqlParser(String input, String url, LanguageServer languageServer) {
		this(input, SqlEarley.getInstance(), url, languageServer);
	}

	/** A document of another grammar connected through a Dictionary. */
	protected BackgroundSqlParser(String input, oracle.dbtools.parser.Earley earley, String url, LanguageServer languageServer) {
		super(input, earley, "sql_statements", url, languageServer);
		initRegistry(new Dictionary(this));
		lateInit();
	}

	@Override
	public void parse() {
		// Both the list and the published lens array are reset before reparsing. Otherwise lenses
		// of deleted statements would survive the edit.
		lenses.clear();
		codeLens = null;
		super.parse();
	}

	/**
	 * Rebuilds the whole published lens array from the list on every call and re-sorts it. A parse
	 * that finds n lenses therefore rebuilds it n times.
	 */
	protected void addLens(CodeLens lens) {
		lenses.add(lens);
		initCodeLens(lenses.size());
		for (int i = 0; i < lenses.size(); i++) {
			setCodeLens(i, lenses.get(i));
		}
		sortCodeLens();
	}

	void connect(Parsed target, Map<String, ParseNode> tuple) {
		ParseNode stmt = tuple.get("stmt");
		List<LexerToken> src = target.getSrc();
		// Expects the tokens connect, user, /, password, @, url at offsets 0 to 5 of the
		// statement, and from + 5 < to keeps offset 5 inside it. For a statement at tokens 10 to
		// 16, user is 11, password 13 and url 15.
		if (stmt.from + 5 < stmt.to && "/".equals(src.get(stmt.from + 2).content) && "@".equals(src.get(stmt.from + 4).content)) {
			addLens(new EstablishConnection(stmt, this, src.get(stmt.from + 1).content, src.get(stmt.from + 3).content,
					src.get(stmt.from + 5).content));
		}
	}

	void query(Parsed target, Map<String, ParseNode> tuple) {
		addLens(new Query(tuple.get("stmt"), this));
	}

	/** A Run JS Block lens over each SCRIPT … / block. */
	void script(Parsed target, Map<String, ParseNode> tuple) {
		addLens(new JSBlock(tuple.get("stmt"), this));
	}

	/**
	 * Every statement matched by the program gets a fold, whether or not it also gets a lens.
	 */
	void statement(Parsed target, Map<String, ParseNode> tuple) {
		addFoldingRange(tuple.get("stmt"));
	}

	/** A statement is labeled with its first words up to its first name. */
	public String label(ParseNode node) {
		if (!node.contains("sql_statement"))
			return null;
		// Non-statement nodes get no label. A statement longer than 40 characters is cut to its
		// first 40, followed by "...".
		return node.content(src).length() > 40 ? node.content(src).substring(0, 40) + "..." : node.content(src);
	}

	public String semanticActionsFile() {
		return "sqlCodeLens.arbori";
	}

	/** The connections of the documents connected to a database. */
	public Set<String> getOpenConnections() {
		// A set, so documents sharing one connection string give a single entry. Only registries
		// that are a Dictionary with a live connection count.
		Set<String> ret = new HashSet<String>();
		for (BackgroundParser parser : languageServer.parsers.values()) {
			if (parser.getRegistry() instanceof Dictionary && parser.getRegistry().getConnection() != null)
				ret.add(parser.getRegistry().getConnString());
		}
		return ret;
	}
}
