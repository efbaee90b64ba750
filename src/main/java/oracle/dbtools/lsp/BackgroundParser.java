/*
 * Base class for the language server's per-document parsers. It holds the document text plus the
 * line map, tokens, Earley matrix and parse tree derived from it. updateText marks that state
 * stale, and a thread started by lateInit polls every 100 ms and re-parses. parse rebuilds
 * everything, compiles the subclass's semantic actions file into an Arbori program on first use,
 * and evaluates it with this parser as callback target, filling lenses, folding ranges, symbols
 * and diagnostics. Subclasses supply lexing, labels, the actions file and open connections, and
 * factory picks the subclass from the document URL.
 */
package oracle.dbtools.lsp;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.ScriptException;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.lsp.dictionary.Dictionary;
import oracle.dbtools.lsp.dictionary.Item;
import oracle.dbtools.lsp.dictionary.Registry;
import oracle.dbtools.lsp.dictionary.SymbolContext;
import oracle.dbtools.lsp.features.Diagnostics;
import oracle.dbtools.lsp.features.DocumentSymbol;
import oracle.dbtools.lsp.features.FoldingRange;
import oracle.dbtools.lsp.features.Location;
import oracle.dbtools.lsp.features.Position;
import oracle.dbtools.lsp.features.Range;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Yelrae;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.util.Service;
import oracle.jdbc.OracleDatabaseException;

public abstract class BackgroundParser {
	/**
	 * Per-instance sequence number taken from objCnt, shown by toString.
	 */
	private int objRef;
	private static int objCnt = 0;

	public Earley earley;
	String topSymbol;

	public BackgroundParser(String input, Earley earley, String topSymbol, String url, LanguageServer languageServer) {
		this.text = input;
		this.earley = earley;
		this.topSymbol = topSymbol;
		this.docUrl = url;
		this.languageServer = languageServer;
		this.objRef = objCnt++;
	}

	/**
	 * False while the text has changed since the last completed parse. Read by the polling thread,
	 * by addFoldingRange and by the wait methods.
	 */
	private boolean up2date = true;
	// all the data having to do with parsing

	public String text = null; // the text currently fed to the parser
	public List<LexerToken> src = null; // comments removed
	public List<oracle.dbtools.parser.LexerToken> allSrc = null; // comments kept
	/**
	 * Earley chart for src, rebuilt on every parse.
	 */
	public Matrix matrix = null;
	public ParseNode root = null; // parse tree

	/**
	 * Line-start table from Service.lineMap that every position conversion uses. It is null when
	 * the text is null.
	 */
	private int[] lineMap = null;

	public Program program = null;

	public Program getProgram() {
		return program;
	}

	// codelens
	public CodeLens[] codeLens = null;

	// lint checks
	public List<Diagnostics> diagnostics = new LinkedList<Diagnostics>();

	public void resetDiagnostics() {
		diagnostics = new LinkedList<Diagnostics>();
	}

	public void addDiagnostics(Diagnostics add) {
		// Recreates the list if it was nulled, so callers can always append.
		if (diagnostics == null)
			resetDiagnostics();
		diagnostics.add(add);
	}

	// document metadata
	public String docUrl;
	public LanguageServer languageServer;

	public void initCodeLens(int len) {
		// Fills with nulls. Every slot must be set before sortCodeLens, because Arrays.sort throws
		// NullPointerException on null elements.
		codeLens = new CodeLens[len];
	}

	public void setCodeLens(int index, CodeLens value) {
		codeLens[index] = value;
	}

	public void sortCodeLens() {
		Arrays.sort(codeLens);
	}

	public LanguageServer getLanguageServer() {
		return languageServer;
	}

	// registry
	private Registry registry = null;

	public Registry getRegistry() {
		return registry;
	}

	public void initRegistry(Registry value) {
		registry = value;
	}

	public String getAssociatedConnstr() {
		return getRegistry().getConnString();
	}

	// ==============================================================
	// onward is common stuff
	// ==============================================================

	public int lineNo2CharPos0(final int line) {
		// Takes the line start from the line map. If the character there is '\r', the position
		// moves one past it.
		final int ret = Service.lineNo2CharPos0(lineMap, line);
		try {
			if (text.charAt(ret) != '\r') // a line starting with \r is shifted past it
				return ret;
		} catch (IndexOutOfBoundsException e) {
			// A position at or past the end of the text (for example a final empty line) is
			// returned unshifted.
			return ret;
		}
		return ret + 1;
	}

	public int lineNo2CharPos1(final int line) {
		// Converts the 1-based line to 0-based and delegates.
		return lineNo2CharPos0(line - 1);
	}

	public int charPos2LineNo0(final int pos) {
		return Service.charPos2LineNo0(lineMap, pos);
	}

	public int charPos2LineNo1(final int pos) {
		return Service.charPos2LineNo1(lineMap, pos);
	}

	Set<FoldingRange> foldingRanges = new HashSet<>();

	public void addFoldingRange(final ParseNode p) {
		if (!up2date)
			return; // do not attempt if the parse tree is not up-to-date
		final int lineBegin = charPos2LineNo1(src.get(p.from).begin);
		final int lineEnd = charPos2LineNo1(src.get(p.to - 1).end);
		if (lineBegin < lineEnd)
			foldingRanges.add(new FoldingRange(lineBegin - 1, lineEnd - 1));
	}

	public void clearFoldingRanges() {
		foldingRanges = new HashSet<>();
	}

	public void updateText(final String newText) {
		// Parsing does not happen here; the polling thread sees up2date false within about 100 ms.
		text = newText;
		up2date = false;
	}

	boolean quit = false;
	static int cnt = 0;
	int instance;

	/**
	 * Parses once synchronously so fields are defined before any request arrives, then starts one
	 * polling thread per instance.
	 */
	protected void lateInit() {
		up2date = false;
		// one initial parse to be sure all is defined
		try {
			parse();
		} catch (final Throwable e) {
			e.printStackTrace();
		}

		// launch the background parsing thread
		try {
			instance = cnt++;
			// The thread name carries a sequence number from the static cnt.
			final Thread parsingThread = new Thread("Background Parser#" + instance) {
				@Override
				public void run() {
					quit = false;
					while (!quit) {
						try {
							Thread.sleep(100); // active wait
						} catch (final InterruptedException e) {
						}

						// Skips the parse while nothing has changed, so an idle document costs
						// only the sleep.
						if (up2date)
							continue;

						try {
							parse();
						} catch (final Throwable e) { // catch anything so the thread keeps running
							e.printStackTrace();
						}
					}
				}
			};
			parsingThread.start();
		} catch (final IllegalThreadStateException e) {

		}
	}

	public boolean isLexing() {
		// Lexing and parsing share the one up2date flag, so both finish at the same moment.
		return !up2date;
	}

	public boolean isParsing() {
		return !up2date;
	}

	// waits up to 2s for lexing to finish, returns false if the 2s timeout
	// expired, true otherwise
	public boolean waitForLexingFinish() {
		// Checks before each sleep, so a parser that is already up to date returns true at once.
		// Interrupts are ignored and the loop keeps counting.
		for (int i = 0; i < 20; ++i) {
			if (!isLexing())
				return true;
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
			}
		}
		return false;
	}

	// waits up to 2s for parsing to finish, returns false if the 2s timeout
	// expired, true otherwise
	public boolean waitForParsingFinish() {
		for (int i = 0; i < 20; ++i) {
			if (!isParsing())
				return true;
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
			}
		}
		return false;
	}

	// waits up to 2s for arbori to finish, returns false if the 2s timeout
	// expired, true otherwise
	public boolean waitForArboriFinish() {
		for (int i = 0; i < 20; ++i) {
			// Only non-null codeLens counts as finished. parse sets it to an empty array at the
			// end, so the wait blocks only when a subclass clears it before parsing.
			if (this.codeLens != null) {
				return true;
			}
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
			}
		}
		return false;
	}

	public void parse() {
		// A null text clears all derived state and counts as up to date, so the polling thread
		// stops re-parsing.
		if (text == null) {
			lineMap = null;
			src = null;
			allSrc = null;
			matrix = null;
			root = null;
			codeLens = null;
			up2date = true;
			return;
		}

		final long startTime = System.currentTimeMillis();
		// Keeps the String reference this parse started from. The later identity comparison then
		// detects any updateText made meanwhile.
		final String parsedText = text;
		lineMap = Service.lineMap(text);
		lex(); // provides src
		matrix = new Matrix(earley);
		earley.parse(src, matrix);
		root = Yelrae.duplexParse(earley, src, matrix);
		// Set before the Arbori program runs, so addFoldingRange calls made by the program are not
		// skipped. It stays false if the text changed since this parse began.
		up2date = parsedText == text;

		clearFoldingRanges();

		final Parsed target = new Parsed(text, src, root);

		// The Arbori program is built and compiled once, on the first parse, and reused
		// afterwards.
		if (program == null) {
			program = new Program(earley, this) {
			};

			try {
				String prg = null;
				String filename = semanticActionsFile();
				Properties props = System.getProperties();
				// Lookup order: a directory in dbtools.lsp.codeLensDir joined with the file name,
				// then a full path in "dbtools.lsp." plus the file name, then a classpath resource
				// next to LSP. For example, codeLensDir "/x" gives "/x/arboriCodeLens.arbori".
				String location = (String) props.get("dbtools.lsp.codeLensDir");
				if (location != null) {
					if (!location.endsWith("/") && !location.endsWith("\\")) {
						location = location + "/";
					}
					filename = location + filename;
				} else {
					location = (String) props.get("dbtools.lsp." + semanticActionsFile());
					if (location != null) {
						filename = location;
					}
				}
				try {
					if (location == null) {
						prg = Service.readFile(LSP.class, filename);
					} else {
						prg = Service.readFile(filename);
					}
				} catch (IOException ioe) {
					// A missing file is turned into an AssertionError so the catch below logs it
					// as SEVERE with the file name.
					throw new AssertionError(filename + " not found");
				}
				program.compile(prg, null, true);
			} catch (AssertionError e) {
				LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
			} catch (Exception e) {
				e.printStackTrace();
				LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		try {
			// Script failures are printed and the parse still completes, leaving codeLens at its
			// neutral value below.
			program.eval(target, this);
		} catch (ScriptException e) {
			e.printStackTrace();
		}

		if (codeLens == null)
			codeLens = new CodeLens[0]; // initialize to a neutral value if the
		// program produced no code lenses

		final long elapsed = System.currentTimeMillis() - startTime;
		// Only parses slower than 400 ms report their timing, to standard output.
		if (400 < elapsed)
			System.out.println("***** Background parser parser timing = " + elapsed);
	}

	public void lex() {
		// Default lexing: allSrc keeps comments, src drops them.
		allSrc = LexerToken.parse(text, true);
		src = LexerToken.parse(text);
	}

	public Range nodeRange(final ParseNode node) {
		if (node == null) {
			int i = 1;
		}
		// A node spanning tokens 0 to 0 maps to an empty range at the document start.
		if (node.from == 0 && node.to == 0) {
			final Position start = new Position(0, 0);
			return new Range(start, start);
		}

		int pos = -1;
		try {
			pos = src.get(node.from).begin;
		} catch (final IndexOutOfBoundsException e) {
			// A start token index past the end of src leaves pos at -1, which is passed on to the
			// line lookup unchanged.
			pos = -1;
		}
		int line = Service.charPos2LineNo1(lineMap, pos);
		int lineStart = Service.lineNo2CharPos1(lineMap, line);
		final Position start = new Position(line - 1, pos - lineStart);

		Position end = null;
		if (node.to == 0)
			end = start;
		else {
			// to is exclusive, so the end comes from the end of token to - 1. A node with to == 0
			// gets an empty range at its start.
			pos = src.get(node.to - 1).end;
			line = Service.charPos2LineNo1(lineMap, pos);
			lineStart = Service.lineNo2CharPos1(lineMap, line);
			end = new Position(line - 1, pos - lineStart);
		}

		return new Range(start, end);
	}

	public String tokenAt(final int pos) {
		return src.get(pos).content;
	}

	public static BackgroundParser factory(String input, String url, LanguageServer languageServer) throws IOException {
		if (url.indexOf("\"") != 0)
			url = "\"" + url + "\"";
		if (url.endsWith(".dict\""))
			return new BackgroundDictParser(input, url, languageServer);
		else if (url.endsWith(".arbori\"") || url.endsWith(".prg\""))
			return new BackgroundArboriParser(input, url, languageServer);
		else
			return new BackgroundSqlParser(input, url, languageServer);
	}

	/**
	 * Builds the outline recursively. A labelled node becomes one DocumentSymbol whose range
	 * covers only its first token, with its subtree's symbols as children. An unlabelled node adds
	 * nothing itself and splices its children's symbols into the caller's list.
	 */
	List<DocumentSymbol> filter(final ParseNode node) {
		int pos = src.get(node.from).begin;
		int line = Service.charPos2LineNo1(lineMap, pos);
		int lineStart = Service.lineNo2CharPos1(lineMap, line);
		final Position start = new Position(line - 1, pos - lineStart);
		final Position end = new Position(line - 1, src.get(node.from).end - lineStart);
		final Range range = new Range(start, end);
		final LinkedList<DocumentSymbol> ret = new LinkedList<DocumentSymbol>();
		final String label = label(node);
		if (label != null) {
			DocumentSymbol ds = new DocumentSymbol(label, range, kind(node));
			for (ParseNode child : node.children())
				ds.addChildren(filter(child));
			ret.add(ds);
		} else
			for (ParseNode child : node.children())
				ret.addAll(filter(child));
		return ret;
	}

	public abstract String label(ParseNode node);

	abstract public String semanticActionsFile();

	int kind(final ParseNode node) {
		// Every symbol is reported as Namespace unless a subclass overrides this.
		return DocumentSymbol.SymbolKind.Namespace.getValue();
	}

	public void documentBump(final OutputStream send) {
		languageServer.getLSP().documentBump(send, docUrl, this);
	}

	public void failedCommand(ParseNode command, Throwable exception) {
		final int from = command.from;
		// Waits at most 2 s so src matches the current text, and continues with whatever src holds
		// if the wait times out.
		waitForLexingFinish();
		LexerToken current = src.get(from);
		// The error offset starts at the command's first character. With an
		// OracleDatabaseException cause it moves by the database's error position: a command at
		// char 100 with error position 7 gives 107.
		final int commandOffset = current.begin;
		int errorOffset = commandOffset;
		if (exception.getCause() instanceof OracleDatabaseException) {
			final OracleDatabaseException exc = (OracleDatabaseException) exception.getCause();
			errorOffset += exc.getErrorPosition();
		}
		// Commands whose first token is "include" skip every script-based shift, so their error
		// stays at the command start.
		if (exception instanceof ScriptException && !current.content.equalsIgnoreCase("include")) {
			final ScriptException exc = (ScriptException) exception;
			errorOffset += exc.offset;
		}

		// preliminary offset calculation using errorOffset
		int line = charPos2LineNo0(errorOffset);
		int offset = -1;

		// shift the line by the script's own error line number
		if (exception instanceof javax.script.ScriptException && !current.content.equalsIgnoreCase("include")) {
			final javax.script.ScriptException exc = (javax.script.ScriptException) exception;
			line += exc.getLineNumber() - 1;
			// offset of the first token on that line
			try {
				LexerToken t = LexerToken.getTokenAtCharOffset(src, lineNo2CharPos0(line));
				offset = t.begin - lineNo2CharPos0(line);
			} catch (Exception e) {
				e.printStackTrace();
				LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
			}

		}

		// shift the line by the line number of the wrapped script exception
		if (exception instanceof ScriptException && !current.content.equalsIgnoreCase("include")) {
			final ScriptException exc = (ScriptException) exception;
			// Assumes the Arbori ScriptException wraps a javax.script.ScriptException, whose line
			// number is added like the one above.
			final int localLine = ((javax.script.ScriptException) exc.getCause()).getLineNumber();
			line += localLine - 1;
			// offset of the first token on that line
			try {
				LexerToken t = LexerToken.getTokenAtCharOffset(src, lineNo2CharPos0(line));
				offset = t.begin - lineNo2CharPos0(line);
			} catch (Exception e) {
				e.printStackTrace();
				LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
			}

		}

		// Without a token-based column, the column is the distance from the line start to the
		// error offset, clamped to 0 below.
		if (offset < 0) {
			offset = errorOffset - lineNo2CharPos0(line);
		}

		if (offset < 0) {
			offset = 0;
		}

		final Position start = new Position(line, offset);
		// The diagnostic is always 3 characters wide from the computed column.
		final Position end = new Position(line, offset + 3);
		final Range range = new Range(start, end);

		diagnostics.add(new Diagnostics(range, exception.getMessage()));
	}

	public PublishDiagnosticsParams publishDiagnostics() {
		// A grammar error takes priority: only that error is published and the collected
		// diagnostics are left out of this response. With no diagnostics at all, an empty array
		// clears the client's markers.
		SyntaxError err = SyntaxError.checkSyntax(text, new String[] { topSymbol }, src, earley, matrix);
		if (err != null) {
			Position start = new Position(err.line, err.offset);
			Position end = new Position(err.line, err.offset + 3);
			return new PublishDiagnosticsParams(docUrl,
					new Diagnostics(new Range(start, end), err.getDetailedMessage()));
		} else // no error, normal business
		if (0 < diagnostics.size())
			return new PublishDiagnosticsParams(docUrl, diagnostics.toArray(new Diagnostics[] {}));
		else
			return new PublishDiagnosticsParams(docUrl, new Diagnostics[] {});
	}

	public abstract Set<String> getOpenConnections();

	public boolean isAlive(String connStr) {
		// Expects the user, password and connect target as tokens 1, 3 and 5 of connStr, and
		// strips surrounding quotes from the target. The connection counts as alive if isValid
		// succeeds within 1 second. Any exception, including too few tokens, yields false.
		List<LexerToken> src = LexerToken.parse(connStr);
		try {
			String user = src.get(1).content;
			String pwd = src.get(3).content;
			String conn = src.get(5).content.trim();
			if (conn.startsWith("\"")) {
				conn = conn.substring(1, conn.length() - 1);
			}
			Connection connection = (Connection) languageServer.getConnection(Dictionary.connAlias(conn, user, pwd));
			if (connection == null)
				return false;
			else
				return connection.isValid(1);
		} catch (Exception e) {
			return false;
		}
	}

	public Object locate(final OutputStream send, final SymbolContext symbol) {
		// A declaration of -1 means the symbol is not declared in this document, so its definition
		// is fetched from the registry's catalog. Otherwise declaration is a token index and the
		// range covers that one token.
		if (symbol.declaration == -1) {
			try {
				Registry catalog = getRegistry();
				final Item object = catalog.getObject(symbol);
				if (object == null)
					return new ResponseError(-32601, Util.sugarcoatText("Object " + symbol.name + " not found"), "");

				return locate(send, object, (Dictionary) catalog, true);
			} catch (SQLWarning e) {
				return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), e);
			} catch (SQLException e) {
				LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
				return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), e);
			}
		} else {
			final int offset = src.get(symbol.declaration).begin;
			final int line = charPos2LineNo1(offset);
			final int character = offset - lineNo2CharPos1(line);
			final Range range = new Range( //
					new Position(line - 1, character), //
					new Position(line - 1, character + src.get(symbol.declaration).content.length()));
			return new Location(Util.cleanText(languageServer.getLastUrl()), //
					range);
		}
	}

	public Object locate(final OutputStream send, final Item object, Dictionary catalog, boolean initParser) {
		try {
			// The generated document starts with a connect line for the catalog's connection. A
			// ';' is appended unless the text already ends with ';' or '/', optionally followed by
			// a line break.
			String content = "connect " + catalog.dirName2conn(catalog.getConnString()) + "\n\n" //
					+ catalog.queryObjectDefinition(object).trim();
			if (content.length() == 0)
				return null;

			if (!(content.endsWith(";") || content.endsWith(";\n") || content.endsWith(";\n\r") || content.endsWith(";\r\n") //
					|| content.endsWith("/") || content.endsWith("/\n") || content.endsWith("/\n\r") || content.endsWith("/\r\n")))
				content = content + ";";

			final String typeFolder = (object.secondClassCitizen() ? "Other Datatypes/" : "") + object.pluralType();
			String otherUsers = "";
			if (object.owner != null && !object.owner.equals(catalog.getSchema()))
				otherUsers = "/Other Users/" + object.owner;
			// The URL has the form dictionaryUri/dirName[/Other Users/owner]/[Other
			// Datatypes/]pluralType/name.sql. The owner folder appears only when the owner differs
			// from the catalog's schema.
			final String url = languageServer.dictionaryUri + "/" + catalog.dirName() + otherUsers + "/" + typeFolder + "/" + object.name + ".sql";
			final String uri = "\"" + url + "\"";

			if (initParser) {
				// The parser is stored under the quoted URL, the same form factory builds, and is
				// tied to the catalog's connection before the client is told to create the file.
				BackgroundParser parser = factory(content.toString(), uri, languageServer);
				languageServer.parsers.put(uri, parser);
				languageServer.associateConnection(parser, catalog.getConnString());
			}

			languageServer.getLSP().createFile(send, url, content.toString());
			final Range zero = new Range(new Position(0, 0), new Position(0, 0));
			return new Location(url, zero);
		} catch (Exception e) {
			LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
			// Any failure is logged and returned as error -32603 carrying the object's text.
			return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), object.toString());
		}
	}

	public void recordSymbol(final ParseNode symbol, final ParseNode type) {
		// Each overload passes this parser to the registry, so initRegistry must have run before
		// the Arbori program records symbols.
		getRegistry().recordSymbol(symbol, type, this);
	}

	public void recordSymbol(final ParseNode symbol, final String[] types) {
		getRegistry().recordSymbol(symbol, types, this);
	}

	// used to record a variable symbol
	public void recordSymbol(final ParseNode symbol, final String type, final int declaration) {
		getRegistry().recordSymbol(symbol, type, declaration, this);
	}

	/**
	 * One renderer per parser, CSV by default. getRenderer points it at the caller's stream each
	 * time, so the most recent caller's stream is the one written to.
	 */
	GridRenderer renderer = new CsvRenderer(this, null);

	public GridRenderer getRenderer(OutputStream send) {
		renderer.send = send;
		return renderer;
	}

	public void setRenderer(final GridRenderer newValue) {
		renderer = newValue;
	}

	public void associateUnambiguousConnection() {
	}

	@Override
	public String toString() {
		// Class name plus sequence number, for example "oracle.dbtools.lsp.BackgroundSqlParser@3".
		return this.getClass().getName() + "@" + objRef;
	}
}
