/*
 * Parses Arbori program documents with the Arbori grammar under top symbol "program". After each
 * parse it runs arboriCodeLens.arbori, whose callbacks rule and connect attach Query and
 * EstablishConnection lenses. Each parse first clears codeLens, so the lenses are rebuilt from
 * scratch and waitForArboriFinish blocks until evaluation ends. The registry is a Catalog over
 * this parser.
 */
package oracle.dbtools.lsp;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.arbori.Program;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.lsp.commands.arbori.EstablishConnection;
import oracle.dbtools.lsp.commands.arbori.Query;
import oracle.dbtools.lsp.dictionary.Catalog;
import oracle.dbtools.lsp.dictionary.Registry;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;

class BackgroundArboriParser extends BackgroundParser {
	public BackgroundArboriParser(String input, String url, LanguageServer languageServer) throws IOException {
		super(input, Program.getArboriParser(), "program", url, languageServer);
		// The registry has to be in place before lateInit, which parses at once and then starts
		// the background thread.
		initRegistry(new Catalog(this));
		lateInit();
	}

	public void lex() {
		// Lexes the text twice with mode argument 57: once keeping comments into allSrc, once
		// dropping them into src.
		allSrc = LexerToken.parse(text, true, 57);
		src = LexerToken.parse(text, false, 57);
	}

	/**
	 * Only nodes containing "statement" get a label: the text of their first token. Returning null
	 * makes filter skip the node and lift its children's symbols to the parent.
	 */
	public String label(ParseNode node) {
		String label = src.get(node.from).content;
		if (node.contains("statement"))
			return label;
		else
			return null;
	}

	public String semanticActionsFile() {
		return "arboriCodeLens.arbori";
	}

	@Override
	public void parse() {
		// Nulling the lenses means addLens starts from an empty array. The base parse replaces
		// null with an empty array only after evaluation.
		codeLens = null;
		super.parse();
	}

	/** A Query lens over each rule of the document (called back by arboriCodeLens.arbori). */
	void rule(Parsed target, Map<String, ParseNode> tuple) {
		addLens(new Query(tuple.get("node"), this));
	}

	/** An EstablishConnection lens over each connect statement, which names the document that the rules run over. */
	void connect(Parsed target, Map<String, ParseNode> tuple) {
		addLens(new EstablishConnection(tuple.get("node"), this));
	}

	private void addLens(CodeLens lens) {
		// Grows the array by one per lens. For example, with 2 lenses present it allocates 3
		// slots, copies the 2 lenses, puts the new lens at index 2, then re-sorts.
		CodeLens[] before = codeLens == null ? new CodeLens[0] : codeLens;
		initCodeLens(before.length + 1);
		System.arraycopy(before, 0, codeLens, 0, before.length);
		setCodeLens(before.length, lens);
		sortCodeLens();
	}
	

	/**
	 * Collects the distinct connection strings of all open documents whose registry's connection
	 * is itself a parser.
	 */
	public Set<String> getOpenConnections() {
		Set<String> ret = new HashSet<String>();
		for (BackgroundParser parser : languageServer.parsers.values()) {
			Registry registry = parser.getRegistry();
			// only registries whose connection is a parser are considered
			if (!(registry.getConnection() instanceof BackgroundParser))
				continue;
			
			String candidate = registry.getConnString();
			if (candidate == null || ret.contains(candidate))
				continue;
			ret.add(candidate);
		}
		return ret;
	}
	
	public boolean isAlive(String connStr) {
    	// The second token of connStr is taken as a document name and looked up with
    	// languageServer.getConnection. Any exception, such as fewer than two tokens, yields
    	// false.
    	List<LexerToken> src = LexerToken.parse(connStr);
    	try {
    		String filename = src.get(1).content;
    		Object connection = languageServer.getConnection(filename);
    		return connection != null;
    	} catch (Exception e) {
    		return false;
    	}
	}

}
