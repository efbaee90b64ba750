package oracle.dbtools.lsp;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import oracle.dbtools.app.CompletionList;
import oracle.dbtools.app.Format;
import oracle.dbtools.app.SqlCompleter;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.lsp.dictionary.Dictionary;
import oracle.dbtools.lsp.dictionary.Registry;
import oracle.dbtools.lsp.dictionary.SymbolContext;
import oracle.dbtools.lsp.features.CodeAction;
import oracle.dbtools.lsp.features.FoldingRange;
import oracle.dbtools.lsp.features.WorkspaceEdit;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.NamedValue;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;
import oracle.dbtools.util.Service;

/**
 * The handlers of the requests that LSP dispatches. Each open document has its background parser,
 * kept under its quoted URI. Code lenses run through workspace/executeCommand with the document's
 * URI and the lens's first token as arguments.
 */
public class LanguageServer {
	private final LSP lsp;
	/** The open documents' parsers, by quoted URI. */
	public final Map<String, BackgroundParser> parsers = new ConcurrentHashMap<>();
	/** The folder (URI) where connections' dictionary folders are made: the workspace's root. */
	public String dictionaryUri = new File(System.getProperty("java.io.tmpdir")).toURI().toString().replaceAll("/$", "");
	/** The quoted URI of the document of the last request. */
	private String lastUrl = null;

	public LanguageServer(LSP lsp) {
		this.lsp = lsp;
	}

	public LSP getLSP() {
		return lsp;
	}

	public String getLastUrl() {
		return lastUrl;
	}

	public BackgroundParser getParser(String url) {
		return url == null ? null : parsers.get(url);
	}

	/** The connection of the document of the last request. */
	public Object getLastConnection() {
		BackgroundParser parser = getParser(lastUrl);
		return parser == null ? null : parser.getRegistry().getConnection();
	}

	/** The connection that an open document holds under the connection string, or null. */
	public Object getConnection(String connString) {
		for (BackgroundParser parser : parsers.values()) {
			Registry registry = parser.getRegistry();
			if (registry.getConnection() != null && registry.getConnString() != null && registry.isEqual(registry.getConnString(), connString))
				return registry.getConnection();
		}
		return null;
	}

	/** Gives the parser the connection that another open document holds under the connection string. */
	public void associateConnection(BackgroundParser parser, String connString) {
		for (BackgroundParser other : parsers.values()) {
			Registry registry = other.getRegistry();
			if (other != parser && registry.getConnection() != null && registry.isEqual(registry.getConnString(), connString)
					&& registry.getClass() == parser.getRegistry().getClass()) {
				parser.getRegistry().copyConnection(registry);
				return;
			}
		}
	}

	/** Asks the client to touch every open document, so that it asks again for their lenses. */
	public void documentsBump(OutputStream send) {
		for (BackgroundParser parser : parsers.values())
			parser.documentBump(send);
	}

	public void logStatement(String sql, OutputStream send) {
		LSP.LOG.info("Statement run: " + sql);
	}

	private static String uri(NamedValue params) {
		return params.get("textDocument").get("uri").atomic;
	}

	/** A JSON string's text. */
	private static String text(NamedValue value) {
		String s = value.atomic;
		StringBuilder ret = new StringBuilder();
		for (int i = 1; i < s.length() - 1; i++) {
			char c = s.charAt(i);
			if (c != '\\') {
				ret.append(c);
				continue;
			}
			c = s.charAt(++i);
			switch (c) {
			case 'n': ret.append('\n'); break;
			case 'r': ret.append('\r'); break;
			case 't': ret.append('\t'); break;
			case 'b': ret.append('\b'); break;
			case 'f': ret.append('\f'); break;
			case 'u': ret.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
			default: ret.append(c);
			}
		}
		return ret.toString();
	}

	/** The parser of the request's document, its parse up to date, and the document made the last one. */
	private BackgroundParser parser(NamedValue params) {
		lastUrl = uri(params);
		BackgroundParser parser = getParser(lastUrl);
		if (parser != null)
			parser.waitForParsingFinish();
		return parser;
	}

	/** The character offset of the request's position in the parser's text. */
	private static int offset(BackgroundParser parser, NamedValue params) {
		NamedValue position = params.get("position");
		int line = Integer.parseInt(position.get("line").atomic);
		return Math.min(parser.text.length(), parser.lineNo2CharPos0(line) + Integer.parseInt(position.get("character").atomic));
	}

	public String initialize(NamedValue params) {
		NamedValue root = params.get("rootUri");
		if (root != null && root.atomic != null && root.atomic.startsWith("\""))
			dictionaryUri = Util.cleanText(root.atomic).replaceAll("/$", "");
		return "{\"capabilities\":{\"textDocumentSync\":1,\"completionProvider\":{\"triggerCharacters\":[\".\"]},"
				+ "\"codeLensProvider\":{\"resolveProvider\":false},\"executeCommandProvider\":{\"commands\":"
				+ "[\"sql.EstablishConnection\",\"sql.Query\"]},\"definitionProvider\":true,"
				+ "\"documentSymbolProvider\":true,\"foldingRangeProvider\":true,\"documentFormattingProvider\":true}}";
	}

	public void initialized(OutputStream send) {
	}

	public void didChangeWorkspaceFolders(NamedValue params) {
	}

	public void didChangeConfiguration(NamedValue params) {
	}

	public void didChangeWatchedFiles(NamedValue params) {
	}

	public Object workspaceSymbols(NamedValue params) {
		return "[]";
	}

	public String documentLink(NamedValue params) {
		return "[]";
	}

	public PublishDiagnosticsParams didOpenTextDocument(NamedValue params, OutputStream send) throws IOException {
		lastUrl = uri(params);
		BackgroundParser parser = BackgroundParser.factory(text(params.get("textDocument").get("text")), lastUrl, this);
		BackgroundParser old = parsers.put(lastUrl, parser);
		if (old != null)
			old.quit = true;
		parser.associateUnambiguousConnection();
		return parser.publishDiagnostics();
	}

	public PublishDiagnosticsParams didChangeTextDocument(NamedValue params) {
		BackgroundParser parser = parser(params);
		List<NamedValue> changes = params.get("contentChanges").composite;
		parser.updateText(text(changes.get(changes.size() - 1).get("text")));
		parser.waitForParsingFinish();
		return parser.publishDiagnostics();
	}

	public void willSaveTextDocument(NamedValue params) {
	}

	public String willSaveWaitUntilTextDocument(NamedValue params) {
		return "[]";
	}

	public void didSaveTextDocument(NamedValue params) {
	}

	public void didCloseTextDocument(NamedValue params) {
		BackgroundParser parser = parsers.remove(uri(params));
		if (parser != null)
			parser.quit = true;
	}

	/**
	 * Completes the statement under the cursor (the text from the start of the last statement that
	 * begins before it to the start of the next) with the document's connection.
	 */
	public CompletionList completion(NamedValue params) throws Exception {
		BackgroundParser parser = parser(params);
		int pos = offset(parser, params);
		int begin = 0;
		int end = parser.text.length();
		for (ParseNode stmt : parser.root.children()) {
			int from = parser.src.get(stmt.from).begin;
			if (from <= pos) {
				begin = from;
				end = stmt.to < parser.src.size() ? parser.src.get(stmt.to).begin : parser.text.length();
			}
		}
		Object conn = parser.getRegistry().getConnection();
		SqlCompleter completer = new SqlCompleter(conn instanceof Connection ? (Connection) conn : null);
		CompletionList ret = completer.complete(parser.text.substring(begin, end), pos - begin);
		ret.pos += begin;
		return ret;
	}

	public String resolveCompletionItem(NamedValue params) {
		return null;
	}

	public String hover(int id, NamedValue params) {
		return null;
	}

	public String signatureHelp(NamedValue params) {
		return null;
	}

	/** The definition of the database object named at the position, written to a document of its own. */
	public Object gotoDefinition(NamedValue params, OutputStream send) {
		BackgroundParser parser = parser(params);
		LexerToken token = LexerToken.getTokenAtCharOffset(parser.src, offset(parser, params));
		if (token == null)
			return null;
		int index = parser.src.indexOf(token);
		SymbolContext symbol = parser.getRegistry().getSymbols().get(index);
		if (symbol == null) {
			String schema = parser.getRegistry() instanceof Dictionary ? ((Dictionary) parser.getRegistry()).getSchema() : null;
			symbol = new SymbolContext(index, Service.handleMixedCase(token.content), new String[] { null }, schema);
		}
		return parser.locate(send, symbol);
	}

	public String findReferences(NamedValue params) {
		return "[]";
	}

	public Object documentSymbol(NamedValue params) {
		BackgroundParser parser = parser(params);
		return parser.filter(parser.root).toArray(new Jsonable[0]);
	}

	public CodeAction codeAction(NamedValue params) {
		return null;
	}

	public Jsonable[] codeLens(NamedValue params) {
		BackgroundParser parser = parser(params);
		parser.waitForArboriFinish();
		return parser.codeLens == null ? new Jsonable[0] : parser.codeLens;
	}

	public Jsonable resolveCodeLens(NamedValue params) {
		return null;
	}

	public String prepareRename(NamedValue params) {
		return null;
	}

	public WorkspaceEdit rename(NamedValue params) {
		return null;
	}

	/** The document formatted as a whole. */
	public String formatting(NamedValue params) {
		BackgroundParser parser = parser(params);
		return "[{\"range\":" + LSP.fullRange.toJson() + ",\"newText\":\"" + Util.sugarcoatText(new Format().format(parser.text)) + "\"}]";
	}

	public Jsonable[] foldingRange(NamedValue params) {
		BackgroundParser parser = parser(params);
		return parser.foldingRanges.toArray(new FoldingRange[0]);
	}

	public Jsonable[] colorPresentation(NamedValue params) {
		return new Jsonable[0];
	}

	public Jsonable[] documentColor(NamedValue params) {
		return new Jsonable[0];
	}

	public Jsonable semanticTokensFull(NamedValue params) {
		return null;
	}

	/** Runs the code lens that the arguments name: the document's URI and the lens's first token. */
	public Object executeCommand(NamedValue params, OutputStream send) {
		String command = Util.cleanText(params.get("command").atomic);
		List<NamedValue> arguments = params.get("arguments").composite;
		lastUrl = arguments.get(0).atomic;
		BackgroundParser parser = getParser(lastUrl);
		if (parser == null)
			return new ResponseError(-32602, "No open document " + Util.sugarcoatText(lastUrl), null);
		parser.waitForArboriFinish();
		int token = Integer.parseInt(arguments.get(1).atomic);
		for (CodeLens lens : parser.codeLens) {
			if (lens.commandName().equals(command) && lens.startsAt(token)) {
				try {
					return lens.executeCommand(send);
				} catch (RuntimeException e) {
					LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
					return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), null);
				}
			}
		}
		return new ResponseError(-32602, "No command " + Util.sugarcoatText(command) + " at token " + token, null);
	}
}
