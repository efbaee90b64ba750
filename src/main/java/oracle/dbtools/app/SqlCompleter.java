/*
 * Offers SQL and PL/SQL completion candidates for a cursor position in editor text, using an
 * Earley partial parse of the text and, when a JDBC connection is present, data-dictionary
 * queries. complete() is the entry point: it detects the dialect from the connection, lexes and
 * parses the input, and patches an incomplete statement with filler text so that it parses. It
 * then asks the parser which grammar symbols are predicted at the cursor token. Those predictions
 * decide which sources are consulted: local variables and table aliases from a compiled Arbori
 * program, dictionary objects, columns, package procedures, join conditions, routine arguments,
 * and as a last resort keywords ranked by frequency. The parser, the detected dialect, the
 * token-based editorOffset and one static compiled program are kept in fields between calls.
 */
package oracle.dbtools.app;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.script.ScriptException;

import oracle.dbtools.app.CompletionItem.Type;
import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.RecognizedRule;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.mysql.MysqlEarley;
import oracle.dbtools.parser.plsql.BasicTabCol;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.parser.plsql.doc.DocURL;
import oracle.dbtools.parser.plsql.doc.HarvestDoc;
import oracle.dbtools.raptor.newscriptrunner.commands.HiddenParameters;
import oracle.dbtools.raptor.newscriptrunner.commands.net.NetEntries;
import oracle.dbtools.scripting.GlobalMap;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Messages;
import oracle.dbtools.util.Service;

/**
 * complete() replaces the earley and editorOffset fields on each call and the helper methods read
 * them, so these fields describe only the most recent call.
 */
public class SqlCompleter {

	/**
	 * When set to "name" or "pkg.name", complete offers that routine's argument lists wherever the
	 * grammar predicts 'arg'. The value is split at its first dot into package and routine.
	 */
	public String lastFunctionCallName;

	/**
	 * ANSI escape sequences used to highlight the remaining part of a keyword; color0 resets the
	 * attributes, and discolor removes all three.
	 */
	protected static final String color32 = "\033[32m";
	protected static final String color1 = "\033[1m";
	protected static final String color0 = "\033[0m";

	/**
	 * Assigned at the start of every complete() call. predict, topKWsuggestions, inlineRecognized
	 * and inlineAtPos read it, so they need a prior complete() call.
	 */
	Earley earley = null;

	 /**
	  * Put in front of every LIKE pattern built from a typed prefix. With "%" the prefix "EMP"
	  * becomes "%EMP%" and matches anywhere in a name; with "" it becomes "EMP%" and matches only
	  * at the start.
	  */
	 public String prefixWildcard = "%";

	 /**
	  * Demo driver: reads example.sql through Service.readFile, removes the '!' cursor marker,
	  * then prints the token offset and the candidates. The fixed position 100 replaces the
	  * marker's offset.
	  */
	 @SuppressWarnings("unused")
	public static void main(String[] args) throws Exception {
		   Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/xe", "hr", "hr");

	      SqlCompleter c = new SqlCompleter(conn);
	      String input = Service.readFile(SqlCompleter.class, "example.sql");
	      int pos = input.indexOf("!");
	      //for demo 
	      pos = 100;
	      input = input.replace("!","");
	      System.out.println("pos=" + pos);
	      CompletionList candidates = c.complete(input, pos);
	      System.out.println("offset=" + c.editorOffset);
	      System.out.println(candidates.toString());
	   }

	/**
	 * Compiled once, on the first getProgram call, and shared by every instance. The dialect seen
	 * at that first call decides which program file all later calls use.
	 */
	static IProgram programInstance = null;

	/**
	 * The connection may be null. In that case dialect detection fails quietly and every
	 * dictionary query returns an empty list.
	 */
	public SqlCompleter(Connection conn) {
		_conn = conn;
	}

	public static enum Dialect { ORACLE, MySQL };
	/**
	 * Stays null until complete() reads the product name from the connection. While it is null,
	 * detection is tried again on each call, and the helpers below use the Oracle symbol names.
	 */
	Dialect dialect = null;

	private Connection _conn = null;

	/**
	 * Returns the stored connection unchanged, which may be null.
	 */
	public Connection getConnection() throws SQLException {
		return _conn;
	}

	/** the offset is counted in tokens not characters */
	public int editorOffset = -1;

	/**
	 * Each returned long packs two symbol indexes. Callers decode it with Service.lX to get the
	 * predicted symbol, and topKWsuggestions uses Service.lY to get its parent, both as indexes
	 * into earley.allSymbols.
	 */
	public Set<Long> predict (int pos, Matrix matrix) {
		return earley.predict(pos ,matrix);
	}

	/**
	 * These helpers return the grammar symbol that names the same construct in each grammar. Any
	 * dialect other than MySQL, including null, gets the Oracle grammar's name.
	 */
	String condition() {
		if (dialect == Dialect.MySQL) { return "predicate"; }
		else { return "condition"; } }

	String cmp_op() {
		if (dialect == Dialect.MySQL) { return "comparisonOperator"; }
		else { return "cmp_op"; } }

	String paren_expr_list() {
		if (dialect == Dialect.MySQL) { return "functionCall"; }
		else { return "paren_expr_list"; } }

	String expr() {
		if (dialect == Dialect.MySQL) { return "expression"; }
		else { return "expr"; } }

	String stmt() {
		if (dialect == Dialect.MySQL) { return "procedureSqlStatement"; }
		else { return "stmt"; } }

	/**
	 * Both this and dml_table_expression_clause map to tableSource for MySQL, so either prediction
	 * triggers table completion.
	 */
	String table_reference() {
		if (dialect == Dialect.MySQL) { return "tableSource"; }
		else { return "table_reference"; } }

	String dml_table_expression_clause() {
		if (dialect == Dialect.MySQL) { return "tableSource"; }
		else { return "dml_table_expression_clause"; } }

	String column() {
		if (dialect == Dialect.MySQL) { return "fullColumnName"; }
		else { return "column"; } }

	/** 
	 * Suggestions are cut below the weight of the top candidate divided by this factor
	 */
	public static long thresholdWeightFactor = 133640;
	/**
	 * Caps how many keyword rules the first pass of topRuleSuggestions keeps.
	 */
	public static int maxKeywordSuggestions  = 10;
	/**
	 * Caps how many rules not already chosen the second pass of topRuleSuggestions adds.
	 */
	public static int maxRuleSuggestions  = 3;

	/**
	 * A placeholder identifier that complete() inserts so that incomplete text parses. The query
	 * methods turn a prefix equal to it into an empty prefix.
	 */
	static final String missingId = "MISSING_ID";

	/**
	 * Works in two passes over the 100 rules returned by the syntax error. Each pass sets its cut
	 * weight from the first rule's weight: a first weight of 267280 gives a cut of 2. A pass stops
	 * at the first rule whose weight is below the cut, or when its own quota is reached. The first
	 * pass keeps keyword rules only. The second pass adds rules not yet in the list, and changes
	 * their head and first right-hand symbol in place through sugarcoatSymbol.
	 */
	public List<RecognizedRule> topRuleSuggestions(SyntaxError err, LexerToken prefix, List<LexerToken> src) {
		int N = 100;
		List<RecognizedRule> tmp = err.topNrules(N, false, prefix == null ? null : prefix.content);
		long cutWeight = -1;
		//KEYWORD suggestions
		List<RecognizedRule> ret = new LinkedList<RecognizedRule>();
		int i = 0;
		for (RecognizedRule rr : tmp) {
			if (cutWeight == -1) {
				cutWeight = rr.weight / thresholdWeightFactor;
			}

			if (rr.weight < cutWeight) {
				break;
			}
			if (maxKeywordSuggestions <= i ) {
				break;
			}
			if (rr.isKeyword()) {
				ret.add(rr);
				++i;
			}
		}
		cutWeight = -1;
		i = 0;
		for (RecognizedRule rr : tmp) {
			if (cutWeight == -1) {
				cutWeight = rr.weight / thresholdWeightFactor;
			}
			
			if (rr.weight < cutWeight) {
				break;
			}
			if (maxRuleSuggestions <= i ) {
				break;
			}
			if (!ret.contains(rr)) {
				rr.head = sugarcoatSymbol(rr.head);
				rr.rhs[0] = sugarcoatSymbol(rr.rhs[0]);
				ret.add(rr);
				++i;
			}
		}
		return ret;
	}

	  
	/**
	 * Keeps keywords whose quoted symbol starts with a quote plus the upper-cased prefix, so the
	 * prefix "sel" keeps 'SELECT'. It then keeps the seven with the highest HarvestDoc frequency
	 * counts.
	 */
	public Set<String> topKWsuggestions(Set<Long> suggestions, LexerToken prefix) {
		Map<Long,Integer> topN = new TreeMap<>();
		int N = 7;
		for (Long l : suggestions) {
			long entry = l;
			String prefixKW = "'";
			if (prefix != null) {
				prefixKW += prefix.content;
			}
			// Keyword symbols keep their single quotes, so a prefix is compared after a leading
			// quote.
			String sym = earley.allSymbols[Service.lX(entry)];
			if (!sym.startsWith(prefixKW.toUpperCase()) ) continue;
			// Because the quotes count toward the length, one-character symbols such as '(' are
			// dropped, while two-letter keywords such as 'IN' are kept.
			if (sym.length() < 4 && !"'*'".equals(sym) && !"'-'".equals(sym)) continue; //operations '*','-' retain, others filter out
			String parent = earley.allSymbols[Service.lY(entry)];
			// Entries are skipped when the parent symbol ends in ]" and is more than two
			// characters longer than the keyword.
			if (!parent.endsWith("]\"") || !(2 + sym.length() < parent.length())) {
				// Finds the entry with the lowest count. When several share the lowest count, the
				// first one in key order is chosen.
				long minVar = -1;
				int minVal = Integer.MAX_VALUE;
				for (Long k : topN.keySet()) {
					long s = k;
					int tmp = topN.get(s);
					if (tmp < minVal) {
						minVar = s;
						minVal = tmp;
					}
				}
				long suggestedVar = entry;
				Integer suggestedVal = HarvestDoc.getFrequencies().get(entry);
				if (suggestedVal == null) {
					suggestedVal = 0; //unknown symbols count as zero hits
				}
				// Once seven entries are held, a newcomer replaces the lowest entry only if its
				// count is strictly higher, so an earlier entry wins a tie.
				if (topN.size() == N) {
					if (suggestedVal != null && minVal < suggestedVal) {
						topN.remove(minVar);
						topN.put(suggestedVar,suggestedVal);
					}
				} else {
					topN.put(suggestedVar,suggestedVal);
				}
			}

		}
		//TreeMap orders by key; sort the entries by frequency, highest first
		List<Map.Entry<Long, Integer>> myList = new ArrayList<Map.Entry<Long, Integer>>();
		for(Map.Entry<Long, Integer> e : topN.entrySet()) {
		    myList.add(e);
		}
		Collections.sort (myList, new Comparator<Map.Entry<Long, Integer>>() {
		        public int compare(Map.Entry<Long, Integer> first,
		                Map.Entry<Long, Integer> second) {
		            return second.getValue().compareTo(first.getValue());
		        }
		 });
		// Number of characters already typed. In coloured mode the suggestion is split at this
		// point, so "sel" with SELECT gives reset, "SEL", highlight, "ECT", reset.
		int div = 0;
		if (prefix != null) {
			div = prefix.content.length();
		}

		//TreeSet to order and remove double entries
		Set<String> ret = new TreeSet();
		int i = 0;
		for (Map.Entry<Long,Integer> e : myList) {
			if (7 < i) break;
			String sugg = earley.allSymbols[Service.lX(e.getKey())];
			// Removes the surrounding single quotes: 'SELECT' becomes SELECT.
			sugg = sugg.substring(1,sugg.length() - 1);
			if ("true".equals(HiddenParameters.parameters.get("coloredComplete"))) {
				String pre = sugg.substring(0, div);
				String post = sugg.substring(div);
				ret.add(color0 + pre + color32 + post + color0);
			} else {
				ret.add(sugg);
			}
			++i;
		}
		return ret;
	}

	/** returns the symbol without quotes and without a bracketed suffix */
	public String sugarcoatSymbol(String s) {
		if (s.startsWith("\"")) {
			return s.substring(1,s.length() - 1);
		}
		// A bracket at position 0 leaves the symbol unchanged. For example, expr[3,7) becomes
		// expr, and a double-quoted symbol loses only its two outer quotes.
		int pos = s.indexOf('[');
		if (0 < pos) {
			return s.substring(0,pos);
		}
		return s;
	}
	
	/** for debugging */
	@SuppressWarnings("unused")
	private void printRules(Collection<RecognizedRule> rules, String symbol) {
		// The printed index counts every rule in the collection, not just the matching ones, so it
		// is the rule's position in the whole input.
		int i = -1;
		for (RecognizedRule r : rules) {
			++i;
			if (r.head.contains(symbol)) {
				System.out.println("i=" + i + "    " + r.toString() + " , weight=" + r.weight);
			}
		}
	}

	/**
	 * Combines, for each input rule, its flattened recognized span and the alternative rules for
	 * the symbol at its dot. The TreeSet drops entries that compare as equal and returns them
	 * sorted.
	 */
	private Set<RecognizedRule> inline(Collection<RecognizedRule> input, Matrix matrix, List<LexerToken> src) {
		Set<RecognizedRule> ret = new TreeSet<RecognizedRule>();
		for (RecognizedRule rr : input) {
			ret.addAll(inlineRecognized(rr,matrix,src));
			// also throw in alternative rules which could begin at the same cursor
			ret.addAll(inlineAtPos(rr,matrix,src));
		}
		return ret;
	}

	/** 
	 * @param input the recognized rule
	 * @param matrix the matrix containing the parse forest
	 * @param src the token stream
	 * @return the rule with its right-hand side replaced by the flattened parse tree of its recognized span
	 */
	private List<RecognizedRule> inlineRecognized(RecognizedRule input, Matrix matrix, List<LexerToken> src) {
		List<RecognizedRule> ret = new LinkedList<RecognizedRule>();
		if (input.X == input.Y) {
			return ret; //empty span, nothing to inline
		}
		// Builds the parse tree for the rule's recognized cell [X,Y) and flattens it into a list
		// of symbols. This list becomes the right-hand side of a new rule that is derived from the
		// input rule.
		Parser.EarleyCell cell = matrix.get(input.X,input.Y);
		ParseNode node = earley.treeForACell(src, matrix,cell,input.X,input.Y);
		LinkedList<String> rhs = node.flatten();
		ret.add(new RecognizedRule(input,rhs.toArray(new String[0]),null));
		return ret;
	}

	/** Returns the grammar rules whose head is the symbol expected at the rule's position,
	 * unless that symbol is a keyword, a token category or has a railroad diagram.
	 * @param input
	 * @param matrix
	 * @param src
	 * @return
	 */
	private List<RecognizedRule> inlineAtPos(RecognizedRule input, Matrix matrix, List<LexerToken> src) {
		List<RecognizedRule> ret = new LinkedList<RecognizedRule>();
		// The symbol right after the rule's dot is the one that could be expanded at the cursor.
		String symbol = input.rhs[input.pos];
		if ("...".equals(symbol)) {
			return ret;
		}
		// The lookup uses the SqlEarley singleton's symbol table, not the earley field. A symbol
		// that is not in that table makes the unboxing throw a NullPointerException.
		int code = SqlEarley.getInstance().symbolIndexes.get(symbol);
		Map<Integer, DocURL> railroads = HarvestDoc.getRailroads();
		DocURL tdoc = railroads.get(code);
		// not documented, not a keyword and not a token category
		if (tdoc == null && symbol.charAt(0) != '\'' && !"identifier".equals(symbol) && ! "digits".equals(symbol)
				&& ! "boolean".equals(symbol) && !"path".equals(symbol) && !"url".equals(symbol) ) {
			// find all rules which can apply here.
			Parser.Tuple[] tuples = SqlEarley.getInstance().rules;
			for (int i = 0; i < tuples.length; i++) {
				Parser.Tuple candidate = tuples[i];
				if (candidate.head == code) {
					// Each candidate rule is copied in at the input rule's position, so the
					// alternatives start where the expected symbol would start.
					ret.add(new RecognizedRule(input, input.pos, candidate.rhs, candidate.head));
				}
			}
		}
		return ret;
	}


	/**
	 * Compiles the Arbori program text when constructed. A ScriptException from compile is turned
	 * into an AssertionError, so a program file that does not compile stops construction.
	 */
	static class IProgram extends Program {
		
		private IProgram(Earley earley, String programText) throws IOException {
			super(earley,null);
			try {
				compile(programText,struct);
			}
			catch (ScriptException e) {
				throw new AssertionError(e);
			}
		}

		/**
		 * getProgram sets this to the current editorOffset before each evaluation.
		 */
		public int offset = -1;
	}


	/** @param input the query, the DDL, the anonymous PL/SQL block you want to complete
	 *  @param pos this is character based (not LexerToken based see SqlCompleter.editorOffset)
	 **/
	public CompletionList complete(String input, int pos) {
		// A position past the end is clamped, so pos 50 on a 40-character input becomes 40.
		if (input.length() < pos) {
			pos = input.length();
		}
		// A missing connection or a metadata failure leaves the dialect null, so it is tried again
		// on the next call.
		if (dialect == null) {
			try {
				Connection conn = getConnection();
				String vendor = conn.getMetaData().getDatabaseProductName();
				if ("MySQL".equals(vendor)) {
					dialect = Dialect.MySQL;
				} else {
					dialect = Dialect.ORACLE;
				}
			} catch (Throwable ignore) {
				//no connection yet
			}
		}
		CompletionList ret = new CompletionList();

		// A fresh partial recognizer is created on every call. For MySQL it is replaced by the
		// MySQL parser, and the Oracle recognizer stays if that constructor throws.
		earley = SqlEarley.partialRecognizer();
		if (dialect == Dialect.MySQL) {
			try {
				earley = new MysqlEarley();
			} catch (Throwable ignore) {
			}
		}

		// JSCompleter needs no connection, and its candidates come first in the list. Any failure
		// it raises is ignored.
		if (dialect != Dialect.MySQL) {
			try {
				// no connection needed
				for (CompletionItem c : new JSCompleter(earley).complete(input,pos)) {
					ret.add(c);
				}
			} catch (Throwable ignore) {
			}
		}

		try {
			// The lexer option value passed to Lexer.parse differs between the two dialects, and
			// every later re-lex in this method reuses it.
			int lexOptions = 55;
			if (dialect == Dialect.MySQL) {
				lexOptions = 311;
			}
			
			List<LexerToken> src = Lexer.parse(input, false, lexOptions);
			// With no tokens, only the JSCompleter candidates are returned.
			if (0 == src.size()) {
				return ret;
			}
	
			// no suggestions inside a string literal
			try {
				// If no token can be found at the offset the lookup throws, and completion then
				// carries on as if the cursor were outside a literal.
				LexerToken tmp = LexerToken.getTokenAtCharOffset(src, pos);
				if (tmp.posInsideLiteral(pos)) {
					return ret;
				}
			} catch (Exception ignore) { }
	
			Matrix matrix = new Matrix(earley);
			earley.parse(src, matrix);
			// After "alias." (and the word being typed) only that table's columns are offered, unqualified.
			java.util.regex.Matcher qualified = java.util.regex.Pattern.compile("([\\w$#]+)\\s*\\.\\s*[\\w$#]*$").matcher(input.substring(0, pos));
			String qualifier = qualified.find() ? qualified.group(1) : null;
	
			String[] toRecognize = new String[] {"sql_statements", "select", "insert", "update", "delete", "merge" };
			if (dialect == Dialect.MySQL) {
				toRecognize = new String[] {"sqlStatements" };
			}
			// Returns null when the text parses as one of the listed start symbols. Otherwise the
			// branch below rewrites the input so that the later parse succeeds.
			SyntaxError error = SyntaxError.checkSyntax(input, toRecognize, src, earley, matrix, "^^^", "SyntaxError_DetailedMessage");
	
			if (error != null) {
	
				// select ends up at the end of the last SELECT before the cursor that has no FROM
				// between it and the cursor. from is the first FROM after the cursor. A FROM
				// before the cursor resets select, so earlier complete query blocks are ignored.
				int select = -1;
				int from = -1;
				for (LexerToken t : src) {
					if ("select".equalsIgnoreCase(t.content) && t.end < pos) {
						select = t.end;
					}
					if (0 <= select && "from".equalsIgnoreCase(t.content)) {
						if (pos < t.begin) {
							from = t.begin;
							break;
						}
						select = -1;
					}
				}
				// Replaces the select list around the cursor with " * ", so "select a, b from t"
				// becomes "select * from t". pos is moved to select + 1.
				if (0 <= select && 0 <= from) {
					input = input.substring(0,select) + " * " + input.substring(from);
					src = Lexer.parse(input, false, lexOptions);
					pos = select + 1;
				} else {
					// Chooses filler text from what the parser predicts at the cursor token and at
					// the token after it. Only the first matching case applies.
					editorOffset = LexerToken.char2lex(src, pos);

					LexerToken cur = null;
					if (editorOffset < src.size()) {
						cur = src.get(editorOffset);
					}
					Set<Long> predicted = predict(editorOffset,matrix);
					Set<String> predictions = new TreeSet<String>();
					for (Long l : predicted) {
						long key = l;
						predictions.add(earley.allSymbols[Service.lX(key)]);
					}
					Set<String> predictions1 = new TreeSet<String>();
					if ((editorOffset + 1) < src.size()) {
						for (Long l : predict(editorOffset+1,matrix)) {
							long key = l;
							predictions1.add(earley.allSymbols[Service.lX(key)]);
						}
					}
					// A ';' predicted one token later means the statement can end here, so "; " is
					// inserted at the cursor.
					if (predictions1.contains("';'")) {
						String extra = "; ";
						input = input.substring(0,pos) + extra + input.substring(pos);
						src = Lexer.parse(input, false, lexOptions);
					} else if (predictions.contains(condition()) || predictions.contains(cmp_op())) {
						String extra = "=1 ";

						if (cur == null || pos < cur.begin || cur.end < pos || ".".equals(cur.content)) {
							extra = " MISSING_ID" + extra;
						}
						input = input.substring(0,pos) + extra + input.substring(pos);
						src = Lexer.parse(input, false, lexOptions);
					} else if (predictions.contains("identifier") &&
							(cur == null || !cur.incomplete())) {
						String extra = " " + missingId;
						if (2 < editorOffset) {
							Set<Long> predicted2 = predict(editorOffset - 2,matrix);
							Set<String> predictions2 = new TreeSet<String>();
							for (Long l : predicted2) {
								long key = l;
								predictions2.add(earley.allSymbols[Service.lX(key)]);
							}
							if (predictions2.contains(condition()) || predictions2.contains(cmp_op())) {
								extra = " " + missingId + "=1 ";
							}
						}
						input = input.substring(0,pos) + extra + " " + input.substring(pos);
						src = Lexer.parse(input, false, lexOptions);
					} else if (predictions.contains(paren_expr_list())) {
						String extra = ");";
						input = input.substring(0,pos) + extra + input.substring(pos);
						src = Lexer.parse(input, false, lexOptions);
					}
				}
			}
			// Parses the text, which may have been patched. Its matrix and tree drive every
			// prediction and program evaluation below.
			Parsed target = new Parsed(input, src, earley, (String) null);
	
			// Recomputed because the patched text can have different tokens before the cursor.
			editorOffset = LexerToken.char2lex(src, pos);
	
			//set prefix
			if (editorOffset < src.size() && src.get(editorOffset).begin < pos && pos <= src.get(editorOffset).end) {
				ret.prefix = src.get(editorOffset);
			}
			//skip the prefix if it is an operation other than ':', '!' or '^'
			if (null != ret.prefix && ret.prefix.type == Token.OPERATION
					&& !ret.prefix.content.equals(":")
					&& !ret.prefix.content.equals("!")
					&& !ret.prefix.content.equals("^")
					) {
				ret.prefix = null;
				++editorOffset;
			}
			if ("*".equals(ret.prefix)) {
				ret.prefix = null;
				--editorOffset;
			}
			// Each command is recognized by its first three or four letters, ignoring case, so
			// "description" also matches "desc". These commands offer only object names: in "desc
			// sys.du" the third token is '.', so the owner is SYS.
			if (4 <= src.get(0).content.length() &&  src.get(0).content.substring(0,4).equalsIgnoreCase("desc") ||
					3 <= src.get(0).content.length() &&  src.get(0).content.substring(0,3).equalsIgnoreCase("ddl") ||
					4 <= src.get(0).content.length() &&  src.get(0).content.substring(0,4).equalsIgnoreCase("info")
					|| 4 <= src.get(0).content.length() &&  src.get(0).content.substring(0,4).equalsIgnoreCase("ctas")) {

				// Only the part of the prefix before the cursor counts: with "employees" and the
				// cursor after "emp", it is "emp".
				String pref = "";
				if (ret.prefix != null) {
					pref = ret.prefix.content;
					if (pos < ret.prefix.end) {
						pref = pref.substring(0,pos - ret.prefix.begin);
					}
				}
				String owner = null;
				String obj = pref;
				if (2 < src.size() && ".".equals(src.get(2).content)) {
					owner = src.get(1).content.toUpperCase();
				}
				for (CompletionItem sugg: queryObjects(owner, obj.toUpperCase(), "")) {
					ret.add(sugg);				
				}
				// The replacement starts where the typed part begins.
				ret.pos = pos - pref.length();
				return ret;
			}

			int div = 0;
			if (null != ret.prefix) {
				div = ret.prefix.content.length();
			}

			Set<Long> predicted = predict(editorOffset,target.getMatrix());
			Set<String> predictions = new TreeSet<String>();
			for (Long l : predicted) {
				long key = l;
				predictions.add(earley.allSymbols[Service.lX(key)]);
			}

			// Maps upper-case alias to upper-case table for single-token pairs only.
			// joinConditions uses it to relate qualified columns to their tables.
			Map<String,String> alias2table = new HashMap<String,String>();
			// The Arbori program is evaluated at most once per call, and only when a branch needs
			// its output.
			Map<String,MaterializedPredicate> output = null;

			//local PL/SQL variables
			if (predictions.contains(expr()) || predictions.contains("identifier") && predictions.contains(stmt())) {
				if (null == output) {
					output = getProgram(earley).eval(target,this);
				}
				// Each tuple's id node starts at the variable's name token. Local variables are
				// offered with the COLUMN type.
				MaterializedPredicate vars = output.get("localVars");
				for (Tuple t : vars.getTuples()) {
					ParseNode id = vars.getAttribute(t,"id");
					String name = src.get(id.from).content;
					ret.add(new CompletionItem(name,Type.COLUMN));
				}
			}

			// In a table position only dictionary objects are offered; every other position is
			// handled by the else branch.
			if (predictions.contains(table_reference()) ||
					predictions.contains(dml_table_expression_clause())) {
				String pref = "";
				if (ret.prefix != null) {
					pref = ret.prefix.content;
					if (pos < ret.prefix.end) {
						pref = pref.substring(0,pos - ret.prefix.begin);
					}
				}

				for (CompletionItem sugg: queryObjects(null, pref, "object_type in ('TABLE','VIEW','SYNONYM') and")) {
					ret.add(sugg);				
				}
			} else {
				if (null == output) {
					output = getProgram(earley).eval(target,this);
				}

				if (dialect != Dialect.MySQL) {
					//a connect command completes with net entries only
					MaterializedPredicate connect = output.get("connect");
					// The first connect tuple ends completion: the token after the command is the
					// prefix for net entries, and the placeholder counts as empty.
					for (Tuple t : connect.getTuples()) {
						ParseNode command = connect.getAttribute(t,"command");
						String pref = src.get(command.from + 1).content;
						if (missingId.equals(pref)) {
							pref = "";
						}
						for (String sugg : NetEntries.getMatching(pref)) {
							ret.add(new CompletionItem(sugg,Type.TURLNET));        	      
						}
						return ret;
					}
				}
				
				// Processes each table/alias pair from the widest query block in turn. Every pass
				// can add columns and tables.
				MaterializedPredicate tanqb = output.get("\"table_alias in widest qb\"");
				for (Tuple t : tanqb.getTuples()) {
					ParseNode table = tanqb.getAttribute(t,"table");
					ParseNode alias = tanqb.getAttribute(t,"alias");
					// "employees e" adds E to EMPLOYEES, while "hr.employees e" has a three-token
					// table and is left out of the map.
					if (table.from + 1 == table.to && alias.from + 1 == alias.to) {
						alias2table.put(src.get(alias.from).content.toUpperCase(), src.get(table.from).content.toUpperCase());
					}
					// Re-parses the tokens before the alias and checks whether the alias word
					// itself is a predicted keyword there. In "from emp where", WHERE is a
					// keyword, so the table is treated as having no alias.
					String _alias = "'" + src.get(alias.from).content.toUpperCase() + "'";
					List<LexerToken> _src = src.subList(0, alias.from);
					Matrix _matrix = new Matrix(earley);
					earley.parse(_src, _matrix);
					Set<Long> _predicted = predict(alias.from,_matrix);
					Set<String> _predictions = new TreeSet<String>();
					for (Long l : _predicted) {
						long key = l;
						_predictions.add(earley.allSymbols[Service.lX(key)]);
					}
					if (_predictions.contains(_alias)) {
						alias = table;
					}
					int begin = src.get(table.from).begin;
					int end = src.get(table.to - 1).end;
					String owner = null;
					String tab = null;
					if (ret.prefix != null) {
						tab = ret.prefix.content;
						if (pos < ret.prefix.end) {
							tab = tab.substring(0,pos - ret.prefix.begin);
						}
					}
					// The table text is split at its first dot, so "hr.emp" gives owner "hr" and
					// table "emp". A table with no dot has no owner.
					String tableExpr = target.getInput().substring(begin, end);
					if (0 < tableExpr.indexOf('.')) {
						owner = tableExpr.substring(0, tableExpr.indexOf('.'));
						tab = tableExpr.substring(tableExpr.indexOf('.') + 1);
					} else {
						owner = null;
						tab = tableExpr;
					}
					// A table without an alias that is followed by '.' is a schema. "from hr."
					// lists objects of owner hr with an empty name, and the prefix is cleared.
					if (table == alias) {
						if (table.to < src.size() && ".".equals(src.get(table.to).content)) {
							owner = tableExpr;
							tab = "";
							ret.prefix = null;
						}
					}
					tab = tab.trim();
					String aliased = src.get(alias.from).content + ".";
					TreeSet<String> predictions2 = new TreeSet<String>();
					// Predictions two tokens back describe the slot before an "alias." that has
					// just been typed.
					if (predictions.contains("identifier") && 1 < editorOffset) {
						Set<Long> predicted2 = predict(editorOffset - 2, target.getMatrix());
						for (Long l : predicted2) {
							long key = l;
							predictions2.add(earley.allSymbols[Service.lX(key)]);
						}
					}
					// Columns are offered when a column is predicted at the cursor or two tokens
					// earlier. When a qualifier was typed, only the pair whose alias ends with
					// that word qualifies, so "e." lists only E's columns.
					if ((predictions.contains(column()) || predictions2.contains(column()))
							&& (qualifier == null || qualifier.equalsIgnoreCase(src.get(alias.to - 1).content))) {
						// A prefix is passed only for a table without an alias or right after a
						// dot. Otherwise prefix stays null and queryColumns matches every column.
						String prefix = null;
						if (ret.prefix != null) {
							if (alias == table) {
								prefix = ret.prefix.content;
							}
							if (0 < editorOffset && ".".equals(src.get(editorOffset - 1).content)) {
								prefix = ret.prefix.content;
							}
						}
						boolean isJoin = false;
						for (LexerToken lt : target.getSrc()) {
							if ("JOIN".equalsIgnoreCase(lt.content)) {
								isJoin = true;
								break;
							}
						}
						for (String sugg : queryColumns(owner, tab, prefix)) {
							//prefix column names with the alias
							if ((1 < tanqb.cardinality() || isJoin) && qualifier == null) {
								sugg = aliased + sugg;
								div += aliased.length();
							}
							ret.add(new CompletionItem(sugg,Type.COLUMN));
						}
						// Sequences whose names match the prefix are offered as name.nextval.
						if (null != prefix) {
							// sequences matching the prefix
							for (CompletionItem s: queryObjects(null, prefix.toUpperCase(),"object_type in ('SEQUENCE') and")) {
								ret.add(s);				
							}
						}
						// Columns of inline views are offered by alias. A column without an alias
						// is named by the last token of a one-token expression ("name") or a
						// three-token one ("e.name"). Any other shape, or a missing expression,
						// ends that view's column list.
						Map<String, ParseNode> inlineViews = BasicTabCol.getInlineViewNodes(target.getRoot(),target.getSrc());
						for (String key : inlineViews.keySet()) {
							ParseNode candidate = inlineViews.get(key);
							if (null == candidate) {
								candidate = inlineViews.get("inline subquery");
							}
							ParseNode inlineViewSelectList = BasicTabCol.getSelectList(candidate);
							ArrayList<BasicTabCol.Column> inlineViewColumns = BasicTabCol.extractColumns(inlineViewSelectList, target.getSrc(),false,false);
							for (int i = 0; i < inlineViewColumns.size(); i++) {
								BasicTabCol.Column c = inlineViewColumns.get(i);
								String colName = c.alias;
								if (colName == null) {
									ParseNode cExpr = c.colExpr;
									//only plain column and table.column expressions without alias
									if (cExpr == null) {
										break;
									} else if (cExpr.to - cExpr.from == 3) {
										colName = target.getSrc().get(cExpr.to - 1).content;
									} else if (cExpr.to - cExpr.from == 1) {
										colName = target.getSrc().get(cExpr.to - 1).content;										
									} else {
										break;
									}
								}
								ret.add(new CompletionItem(colName,Type.COLUMN));
							}							
						}
					}
					// Table names are offered only when no where clause or that fromClause item is
					// predicted. The cursor must also lie inside a table_reference of at most four
					// tokens.
					boolean ok = true;
					for (String symbol : predictions) {
						if (symbol.startsWith("where_clause") || symbol.startsWith("\"fromClause[7,14)\"")) {
							ok = false;
							break;
						}
					}
					if (ok) {
						ParseNode tst = target.getRoot().descendant(editorOffset,editorOffset, earley.getSymbol(table_reference()));
						if (tst != null && tst.to <= tst.from + 4) {
							for (CompletionItem sugg: queryObjects(owner, tab.toUpperCase(),"object_type in ('TABLE','VIEW','SYNONYM') and")) {
								ret.add(sugg);
							}
						}
					}
				}
			}

			// "pkg.pro|" is recognized when the token before the cursor is '.'. Procedures of the
			// package named two tokens back are then looked up.
			if ((predictions.contains("function_call") || predictions.contains("decl_id")) && 2 <= editorOffset) {
				String dot = src.get(editorOffset - 1).content;
				if (".".equals(dot)) {
					String pkg = src.get(editorOffset - 2).content;
					String prefix = "";
					if (ret.prefix != null) {
						prefix = ret.prefix.content;
						if (pos < ret.prefix.end) {
							prefix = prefix.substring(0,pos - ret.prefix.begin);
						}
					}
					for (CompletionItem sugg: queryPackageProcedures(null,pkg,prefix)) {
						ret.add(sugg);
					}
				}
			}

			// Join conditions are built from the qualified column items collected so far in this
			// call.
			if (predictions.contains(condition())) {
				for (CompletionItem item : joinConditions(ret.entries, alias2table)) {
					ret.add(item);
				}
			}

			if (null != lastFunctionCallName && predictions.contains("arg")) {
				String pkg = null;
				String fun = null;
				if (0 < lastFunctionCallName.indexOf('.')) {
					pkg = lastFunctionCallName.substring(0, lastFunctionCallName.indexOf('.'));
					fun = lastFunctionCallName.substring(lastFunctionCallName.indexOf('.') + 1);
				} else {
					pkg = null;
					fun = lastFunctionCallName;
				}
				String prefix = "";
				if (ret.prefix != null) {
					prefix = ret.prefix.content;
				}
				// The argument rows for the routine are joined into one or two signature strings.
				for (String sugg : inlineArguments(queryArguments(pkg, fun, prefix))) {
					ret.add(new CompletionItem(sugg, Type.ARGUMENT));
				}
			}

			// Keywords are offered only when no other source produced a candidate, using the
			// predictions made at the cursor.
			if (ret.size() == 0) {
				//keyword suggestions ranked by frequency
				for (String sugg : topKWsuggestions(predicted, ret.prefix)) {
					ret.add(new CompletionItem(sugg,Type.KEYWORD));
				}
			}
			//a single suggestion containing a space leaves the position unset
			if (ret.size() == 1 && 0 < ret.first().toString().indexOf(' ')) {
	
			} else {
				// The candidate replaces text from the start of the prefix: pos 10 with the prefix
				// "emp" gives 7.
				int p = pos;
				if (ret.prefix != null) {
					p = pos - ret.prefix.content.length();
				}
				ret.pos = p;	
			}
			return ret;
		} catch (SQLRecoverableException e) {	
			//connection lost, no suggestions from the dictionary
		} catch (Throwable anyThrowable) {
			// Errors are caught too
			anyThrowable.printStackTrace();
		}
		finally {
			// Warns once per JVM when the program was loaded but has no script engine. The static
			// flag suppresses the warning on later calls.
			if (null != programInstance && null == programInstance.getEngine() && !reportedNoJSEngineAvailable) {
				Logger.warn(SqlCompleter.class, Messages.get("NoJSEngineAvailable"));
				reportedNoJSEngineAvailable = true;
			}
		}
		// Reached after an exception, and returns whatever candidates were collected before it.
		return ret; // no candidate here or some kind of error
	}

	/**
	 * Only quoted keyword symbols are added, without their quotes; any other symbol at the dot is
	 * ignored.
	 */
	public void addSuggestionItem(CompletionList ret, RecognizedRule sugg) {
		String symbol = sugg.rhs[sugg.pos];
		if (symbol.charAt(0) == '\'') {
			ret.add( new CompletionItem(symbol.substring(1,symbol.length() - 1),Type.KEYWORD) );				
		}
	}

	/** The warning is only shown once. */
	public static boolean reportedNoJSEngineAvailable = false;

	/**
	 * The first call compiles the dialect's program file. Every call then pushes the current
	 * editorOffset into the program's offset field and, when globals exist, into the
	 * "editorOffset" global.
	 */
	private IProgram getProgram(Earley earley) throws IOException {
		if (null == programInstance) {
			String file = "completion.prg";
			if (dialect == Dialect.MySQL) {
				file = "completion_mysql.prg";
			}
			programInstance = new IProgram(earley, Service.readFile(SqlCompleter.class,file));
		}
		programInstance.offset = editorOffset;
		GlobalMap globals = programInstance.getGlobals();
		if (globals != null) {
			globals.put("editorOffset", editorOffset);
		}
		return programInstance;
	}

	public static String discolor(String cleaned) {
		cleaned = cleaned.replace(color0, ""); 
		cleaned = cleaned.replace(color1, ""); 
		cleaned = cleaned.replace(color32, ""); 
		return cleaned; 
	}

	/**
	 * Users are appended only when fewer than maxUsers were found, and maxObjects bounds the
	 * rownum of the query by owner.
	 */
	public static int maxUsers = 20;
	public static int maxObjects = 50;
	
	final static String MySQL = "MySQL";
	
	/**
	 * Binds depend on the query chosen. Without an owner, Oracle binds the pattern twice (objects,
	 * then users) and MySQL binds it once, because the schema is inlined. With an owner, the owner
	 * is bound first and the pattern second. Underscores in the prefix are escaped, so "EMP_"
	 * becomes "%EMP\_%".
	 */
	protected List<CompletionItem> queryObjects(String Owner, String prefix, String typesClause) throws SQLException {
		Connection conn = getConnection();
		if (null == conn) {
			return new LinkedList<CompletionItem>();
		}
		// A placeholder name counts as an empty prefix, so every object name matches.
		if (missingId.equals(prefix)) {
			prefix = "";
		}

		String query = objectsDictSql(typesClause);

		if (null != Owner) {
			query = objectsByOwnerDictSql(typesClause);
		}
		String owner = Owner;
		if (null != owner) {
			owner = Owner.toUpperCase();
			if (dialect == Dialect.MySQL) {
				owner = Owner.toLowerCase();
			}
		}
		
		// A prefix longer than two characters also searches PUBLIC and SYS. Only the query without
		// an owner contains "owner=user", so it is the only one this changes.
		if (2 < prefix.length() && dialect != Dialect.MySQL) {
			query = query.replace("owner=user", "owner in ('PUBLIC','SYS',user)");
		}

		PreparedStatement stmt = conn.prepareStatement(query);

		int pos = 1;
		if (null != owner) {
			stmt.setObject(pos++, owner);
		} else {
			if (dialect != Dialect.MySQL) {
				stmt.setObject(pos++, prefixWildcard + prefix.toUpperCase().replace("_", "\\_") + "%" );
			}
		}
		stmt.setObject(pos++, prefixWildcard + prefix.toUpperCase().replace("_", "\\_") + "%" );

		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			List<CompletionItem> users = new LinkedList<CompletionItem>();
			List<CompletionItem> ret = new LinkedList<CompletionItem>();
			while (rs.next()) {
				String candidate = rs.getString(1);
				String type = rs.getString(2);
				// Rows ending in '.' come from the user part of the union. The other rows are
				// typed by object type: sequences become name.nextval, indexes keep their raw
				// name, and unknown types become OTHER_DB_OBJECT.
				if (candidate.endsWith(".")) {
					users.add(new CompletionItem(candidate,CompletionItem.Type.USER));        	      
				} else {
					if ("TABLE".equalsIgnoreCase(type) || "BASE TABLE".equalsIgnoreCase(type) ) {
						addUnique(rs,ret,CompletionItem.Type.TABLE);
					} else if ("VIEW".equalsIgnoreCase(type)) {
						addUnique(rs,ret,CompletionItem.Type.VIEW);
					} else if ("SYNONYM".equalsIgnoreCase(type)) {
						addUnique(rs,ret,CompletionItem.Type.SYNONYM);
					} else if ("PROCEDURE".equalsIgnoreCase(type)) {
						addUnique(rs,ret,CompletionItem.Type.PROCEDURE);
					} else if ("FUNCTION".equalsIgnoreCase(type)) {
						addUnique(rs,ret,CompletionItem.Type.FUNCTION);
					} else if ("PACKAGE".equalsIgnoreCase(type)) {
						addUnique(rs,ret,CompletionItem.Type.PACKAGE);
					} else if ("PACKAGE BODY".equalsIgnoreCase(type)) {
						addUnique(rs,ret,CompletionItem.Type.PACKAGE_BODY);
					} else if ("SEQUENCE".equalsIgnoreCase(type)) {
						addUnique(candidate + ".nextval", ret, CompletionItem.Type.SEQUENCE);        	      
					} else if ("INDEX".equalsIgnoreCase(type)) {
						addUnique(candidate, ret, CompletionItem.Type.INDEX);
					} else {
						ret.add(new CompletionItem(candidate,CompletionItem.Type.OTHER_DB_OBJECT));
					}
				}
			}
			// When maxUsers or more users match, none are offered.
			if (users.size() < maxUsers) {
				ret.addAll(users);
			}
			return ret;
		} finally {
			if (null != rs) {
				try {
					rs.close();
				} catch (Exception anyException) {/*ignore*/}
			}
			if (null != stmt) {
				try {
					stmt.close();
				} catch (Exception anyException) {/*ignore*/}
			}
		}
	}


	/**
	 * typesClause is spliced in before "owner", so it must be empty or end in "and", as in
	 * "object_type in ('TABLE') and". The MySQL text ignores it.
	 */
	public String objectsByOwnerDictSql(String typesClause) throws SQLException {
		if (dialect == Dialect.MySQL) {
			return "SELECT upper(table_name) object_name,\n    table_type\nFROM information_schema.tables\nWHERE table_schema = ?\nAND table_name like ? \nORDER BY table_name";
		}
		return "select object_name, object_type from all_objects \nwhere " + typesClause + " owner = :1 and object_name like :2 ESCAPE '\\' \nand rownum < " + maxObjects + " order by object_name";
	}
	
	
	/**
	 * For MySQL the current catalog name is written into the SQL text. For Oracle, objects owned
	 * by the current user are unioned with user names ending in '.', and the ORDER BY sorts the
	 * combined rows.
	 */
	public String objectsDictSql(String typesClause) throws SQLException {
		
		Connection conn = getConnection();
		
		if (dialect == Dialect.MySQL) {
			String database = conn.getCatalog();

			return "SELECT upper(table_name) object_name,\n    table_type\nFROM information_schema.tables\nWHERE table_schema = '" + database + "'\nAND table_name like ? \nORDER BY table_name";
		}
		
		String query = "select /*distinct*/ object_name, object_type from all_objects \n"
				+ "where " + typesClause + " owner=user \n"
				+ "and object_name like :1 ESCAPE '\\' and rownum < 50\n"
				+ "union all \n"
				+ "select username||'.', 'USER' "
				+ "from all_users where username like :2 and rownum <= " + maxUsers + " \n"
				+ "order by object_name";
		return query;		
	}


	/**
	 * Owner and table names are upper-cased for Oracle and lower-cased for MySQL. Binds are the
	 * owner when one is given, then the table, then the pattern. An empty prefix binds "%" alone,
	 * without prefixWildcard, and underscores are not escaped here.
	 */
	protected List<String> queryColumns(String Owner, String Table, String prefix) throws SQLException {

		Connection conn = getConnection();
		if (null == conn) {
			return new LinkedList<String>();
		}
		String owner = Owner;
		if (null != owner) {
			owner = Owner.toUpperCase();
			if (dialect == Dialect.MySQL) {
				owner = Owner.toLowerCase();
			}
		}
		String table = Table;
		if (null != table) {
			table = Table.toUpperCase();
			if (dialect == Dialect.MySQL) {
				table = Table.toLowerCase();
			}
		}

		if (missingId.equals(prefix)) {
			prefix = "";
		}

		String query = columnsDictSql();

		if (null != Owner) {
			query = columnsByOwnerDictSql();
		}

		PreparedStatement stmt = conn.prepareStatement(query);

		int pos = 1;
		if (null != owner) {
			stmt.setObject(pos++,owner);
		}
		stmt.setObject(pos++,table);
		if (null != prefix && 0 < prefix.length()) {
			stmt.setObject(pos++,prefixWildcard + prefix.toUpperCase() + "%");
		} else {
			stmt.setObject(pos++,"%"); //no _ wildcard please
		}

		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			List<String> ret = new LinkedList<String>();
			while (rs.next()) {
				ret.add(rs.getString(1));
			}
			return ret;
		} finally {
			if (null != rs) {
				try {
					rs.close();
				} catch (Exception anyException) {/*ignore*/}
			}
			if (null != stmt) {
				try {
					stmt.close();
				} catch (Exception anyException) {/*ignore*/}
			}
		}
	}


	/**
	 * Checks the product name on the connection on every call instead of the dialect field.
	 */
	public String columnsByOwnerDictSql() throws SQLException {
		Connection conn = getConnection();
		
		if (MySQL.equals(conn.getMetaData().getDatabaseProductName())) {
			return "SELECT upper(column_name) column_name\nFROM information_schema.columns\nWHERE table_schema = ? AND table_name = ? AND column_name like ? \nORDER BY column_name";
		}
		
		return "select column_name from all_tab_columns where owner = :1 and table_name = :2 \n"
				+ "and column_name like :2 and rownum < 50 order by column_name\n";
	}

	public String columnsDictSql() throws SQLException {
		
		Connection conn = getConnection();
		
		if (MySQL.equals(conn.getMetaData().getDatabaseProductName())) {
			String database = conn.getCatalog();

			return "SELECT upper(column_name) column_name\nFROM information_schema.columns\nWHERE table_schema = '" + database + "'\nAND table_name = ? AND column_name like ? \nORDER BY column_name";
		}

		return "select column_name from all_tab_columns where table_name = :1 and owner in ('PUBLIC','SYS',user) \n"
				+ "and column_name like :2 and rownum < 50 order by column_name\n";
	}

	/**
	 * The prefix pattern is built the same way as in queryColumns. Results are double-quoted
	 * through addUnique and typed PROCEDURE.
	 */
	private List<CompletionItem> queryPackageProcedures(String owner, String pkg, String prefix) throws SQLException {
		if (missingId.equals(prefix)) {
			prefix = "";
		}

		String query = "select procedure_name from sys.all_procedures where object_name = :1 and owner in ('PUBLIC','SYS',user) \n"
				+ "and procedure_name like :2 and rownum < 50 order by procedure_name\n";

		if (null != owner) {
			query = "select procedure_name from sys.all_procedures where owner = :1 and object_name = :2 \n"
					+ "and procedure_name like :2 and rownum < 50 order by procedure_name\n";
		}

		Connection conn = getConnection();
		if (null == conn) {
			return new LinkedList<CompletionItem>();
		}
		PreparedStatement stmt = conn.prepareStatement(query);

		int pos = 1;
		if (null != owner) {
			stmt.setObject(pos++,owner.toUpperCase());
		}
		stmt.setObject(pos++,pkg.toUpperCase());
		if (null != prefix && 0 < prefix.length()) {
			stmt.setObject(pos++,prefixWildcard + prefix.toUpperCase() + "%");
		} else {
			stmt.setObject(pos++,"%"); //no _ wildcard please
		}

		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			List<CompletionItem> ret = new LinkedList<CompletionItem>();
			while (rs.next()) {
				addUnique(rs,ret,CompletionItem.Type.PROCEDURE);
			}
			return ret;
		} finally {
			if (null != rs) {
				try {
					rs.close();
				} catch (Exception anyException) {/*ignore*/}
			}
			if (null != stmt) {
				try {
					stmt.close();
				} catch (Exception anyException) {/*ignore*/}
			}
		}
	}


	protected List<String> queryArguments(String pkg, String function, String prefix) throws SQLException {

		if (missingId.equals(prefix)) {
			prefix = "";
		}

		String query = "SELECT  a.owner||'.'||a.package_name||'.'||a.object_name||'.'||a.overload object_name, \n"
				+ " a.argument_name||'=>'||substr(a.argument_name,1,1)||'/*'||a.data_type||' '||a.defaulted||'*/' argument, a.position position \n"
				+ "FROM all_arguments a \n"
				+ "WHERE rownum <=50 and    argument_name is not null \n";

		if (null != pkg) {
			query += "and package_name = :1 and object_name = :2  and argument_name like :3 \n"
					+ "order by position \n";
		} else {
			query += "and  object_name = :1 and owner in ('PUBLIC','SYS',user) \n and argument_name like :2 order by position";
		}

		Connection conn = getConnection();
		if (null == conn) {
			return new LinkedList<String>();
		}
		PreparedStatement stmt = conn.prepareStatement(query);

		int pos = 1;
		if (null != pkg) {
			stmt.setObject(pos++,pkg.toUpperCase());
		}
		stmt.setObject(pos++,function.toUpperCase());
		if (null != prefix && 0 < prefix.length()) {
			stmt.setObject(pos++,prefixWildcard + prefix.toUpperCase() + "%");
		} else {
			stmt.setObject(pos++,"%"); //no _ wildcard please
		}

		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			List<String> ret = new LinkedList<String>();
			while (rs.next()) {
				String argument = rs.getString(2);
				if (!ret.contains(argument)) {
					ret.add(argument);
				}
			}
			return ret;
		} finally {
			if (null != rs) {
				try {
					rs.close();
				} catch (Exception anyException) {/*ignore*/}
			}
			if (null != stmt) {
				try {
					stmt.close();
				} catch (Exception anyException) {/*ignore*/}
			}
		}
	}

	private List<String> inlineArguments(List<String> arguments) {
		List<String> ret = new LinkedList<String>();
		StringBuilder fullArgs = new StringBuilder();
		StringBuilder shortArgs = new StringBuilder();
		for (String arg : arguments) {
			// the defaulted flag (Y/N) ends each argument comment
			boolean isDefault = 0 < arg.indexOf(" Y*/");
			arg = arg.replace(" Y*/", "*/");
			arg = arg.replace(" N*/", "*/");
			if (0 < fullArgs.length()) {
				fullArgs.append(",");
			}
			fullArgs.append(arg);
			if (!isDefault) {
				if (0 < shortArgs.length()) {
					shortArgs.append(",");
				}
				shortArgs.append(arg);
			}
		}
		if (fullArgs.length() != shortArgs.length()) {
			ret.add("/*min sig:*/" + shortArgs.toString());
			ret.add("/*full sig:*/" + fullArgs.toString());
		} else {
			ret.add(fullArgs.toString());
		}
		return ret;
	}


	/**
	 * Names are double-quoted through Service.addDoubleQuote unless they end in '.'.
	 */
	private void addUnique(ResultSet rs, List<CompletionItem> ret, CompletionItem.Type type) throws SQLException {
		String candidate = rs.getString(1);
		//user entries end with a dot and stay unquoted
		if (!candidate.endsWith(".")) {
			candidate = Service.addDoubleQuote(candidate);
		}
		addUnique(candidate,ret,type);
	}

	/**
	 * Adds the item without checking for an existing entry with the same name.
	 */
	private void addUnique(String name, List<CompletionItem> ret, CompletionItem.Type type) {
		CompletionItem item = new CompletionItem(name, type);
		ret.add(item);
	}

	/**
	 * Pairs qualified column items in which the first name sorts after the second, so each pair
	 * appears once, for example "E.DEPT_ID = D.DEPT_ID". The result is returned once it holds 51
	 * items.
	 */
	private List<CompletionItem> joinConditions(List<CompletionItem> items, Map<String, String> alias2table) {		
		List<CompletionItem> ret = new LinkedList<>();
		int cnt = 0;
		for (CompletionItem first : items) {
			String firstName = first.entry;
			int fi = firstName.indexOf('.');
			if (0 < fi && CompletionItem.Type.COLUMN.equals(first.type)) {
				for (CompletionItem second : items) {
					String secondName = second.entry;
					int si = secondName.indexOf('.');
					if (0 < si && firstName.compareTo(secondName) > 0 && 
							(CompletionItem.Type.COLUMN.equals(first.type) && colNamesMatch(firstName, secondName, alias2table))) {
						ret.add(new CompletionItem(firstName + " = " + secondName, Type.CONDITION));
						if (50 < ++cnt) {
							return ret;
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Names after the dot match if they are equal. Otherwise both aliases must map to tables: a
	 * column starting with its table name matches the other column when that column equals it plus
	 * "_ID" or "_NAME". Two columns both ending in "_ID" (or both in "_NAME") also match when each
	 * shares a five-letter piece with its own table, as EMPLOYEE_ID in EMPLOYEES does with
	 * DEPARTMENT_ID in DEPARTMENTS.
	 */
	private boolean colNamesMatch(String firstCol, String secondCol, Map<String, String> alias2table) {
		int fi = firstCol.indexOf('.');
		int si = secondCol.indexOf('.');
		String firstNAME = firstCol.substring(fi + 1).toUpperCase();
		String secondNAME = secondCol.substring(si + 1).toUpperCase();
		if (null == firstNAME) {
			return false;
		}

		if (firstNAME.equals(secondNAME)) {
			return true;
		}

		// tables and their key columns often share a name as prefix
		String firstAliased = alias2table.get(firstCol.substring(0,fi).toUpperCase());
		String secondAliased = alias2table.get(secondCol.substring(0,si).toUpperCase());
		if (null == firstAliased || null == secondAliased) {
			return false;
		}
		String firstTABLE = firstAliased.toUpperCase();
		String secondTABLE = secondAliased.toUpperCase();

		if (firstNAME.startsWith(firstTABLE) && secondNAME.equals(firstNAME + "_ID")
				|| firstNAME.startsWith(firstTABLE) && secondNAME.equals(firstNAME + "_NAME")
				|| secondNAME.startsWith(secondTABLE) && firstNAME.equals(secondNAME + "_ID")
				|| secondNAME.startsWith(secondTABLE) && firstNAME.equals(secondNAME + "_NAME")
				|| tabColNamesMatch(firstNAME, firstTABLE) && firstNAME.endsWith("_ID") && tabColNamesMatch(secondNAME, secondTABLE) && secondNAME.endsWith("_ID")
				|| tabColNamesMatch(firstNAME, firstTABLE) && firstNAME.endsWith("_NAME") && tabColNamesMatch(secondNAME, secondTABLE) && secondNAME.endsWith("_NAME")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks five-character windows of the table name that start at indexes 0 through length-6.
	 * For EMPLOYEES these are EMPLO through LOYEE, and any window found in the column counts as a
	 * match. Names shorter than five characters never match.
	 */
	private boolean tabColNamesMatch(String column, String table) {
		if (5 <= table.length() && 5 <= column.length()) {
			for (int i = 0; i < table.length() - 5; i++) {
				String tab = table.substring(i, i + 5);
				if (column.contains(tab)) {
					return true;
				}
			}
		}
		return false;
	}
}
