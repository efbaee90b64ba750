/*
 * Runs the script text inside a JS code lens block through the parser program's script engine. The
 * block must begin with `{` and end with `}`, or begin with SCRIPT and end with `/`. The text
 * between those delimiter tokens is evaluated with `parser` and `outputStream` bound as globals.
 * Any throwable is recorded against the node and returned as an error. The document is bumped on
 * every exit path.
 */
package oracle.dbtools.lsp.commands.sql;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;
import oracle.dbtools.scripting.GlobalMap;

public class JSBlock extends CodeLens {
  static final String normalTitle = "Run JS Block:";

	List<LexerToken> full;
	String sql;

	public JSBlock(ParseNode node, BackgroundParser parser) {
		super(node, normalTitle, parser);
	}

	@Override
	public Object executeCommand(OutputStream send) {
		parser.resetDiagnostics();

		// Waits for lexing so that `parser.src` covers the token indices this node refers to.
		parser.waitForLexingFinish();
		full = new ArrayList<LexerToken>();

		full.addAll(parser.src);
		// The token range is `node.from` inclusive to `node.to` exclusive. For tokens `{ x }` with
		// from 0 and to 3, the text runs from `x` up to the start of `}`.
		LexerToken firstToken = full.get(node.from);
		LexerToken lastToken = full.get(node.to - 1);
		// remove {/script and /
		String s = parser.text.substring(full.get(node.from+1).begin, lastToken.begin);

		// Rejected only if neither delimiter pair matches. SCRIPT is compared case-insensitively;
		// the braces and slash must match exactly.
		if (!firstToken.content.equals("{") || !lastToken.content.equals("}")) {
      if (!firstToken.content.equalsIgnoreCase("SCRIPT") || !lastToken.content.equals("/")) {
        return new ResponseError(-32603, Util.sugarcoatText("JS Block doesn't start with { or SCRIPT"), "");
      }
    }

		try {
			// A missing engine or globals returns null without an error, though the finally block
			// still bumps the document.
			if (parser.program.getEngine() == null)
				return null;
			GlobalMap _globals = parser.program.getGlobals();
			if (_globals == null)
				return null;
			// These bindings are overwritten on every run, so the script always sees the current
			// parser and this request's stream.
			_globals.put("parser", parser);
			_globals.put("outputStream", send);		
			parser.program.getEngine().eval(s, _globals);
			return "OK";
		} catch (Throwable e) {
			parser.failedCommand(node, e);
			// Throwables that are not Exceptions, such as Errors, are additionally printed to
			// stderr.
			if (!(e instanceof Exception)) {
				 e.printStackTrace();
			} 
			return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), "");
		} finally {
			parser.documentBump(send);
		}
	}

}
