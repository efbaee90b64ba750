/*
 * Assigns a value type to every grammar symbol reachable from compilation_unit, then checks those
 * types against the declared ones. inferTypes first seeds types for leaf, tokenizer-returned and
 * bogus symbols. It then drains a worklist, calling inferTokenType, which walks each symbol's
 * rules in sortedRules and recurses into right-hand-side symbols. Newly reached symbols are pushed
 * onto the same worklist. The declared map, inferred map, bogus set and dispatch array are shared
 * and mutated across these calls, so inferTypes must run after construction and before the result
 * is used.
 */
package oracle.dbtools.app.injection;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.app.injection.SqlInjectionGraph.DispatchInfo;
import oracle.dbtools.app.injection.ValueNode.ValueType;
import oracle.dbtools.parser.Parser;

public class VerifyValueNodeTypes {
	/**
	 * Supplies allSymbols, which maps a symbol number to its name; every diagnostic message uses
	 * it.
	 */
	private Parser parser;
	HashMap<String, Integer> tokenInt;
	/**
	 * Grammar rules ordered so that all rules with the same head are contiguous; inferTokenType
	 * binary-searches this array.
	 */
	private Parser.Tuple[] sortedRules;
	/**
	 * Indexed in parallel with sortedRules; a non-null entry means the rule is handled by dispatch
	 * rather than by type inference, and conflicted rules get an entry written here.
	 */
	private final DispatchInfo[] dispatch;
	private HashMap<Integer, ValueType> tokenTypesDeclared;
	private HashMap<Integer, ValueType> tokenTypesInferred;

	/**
	 * Human-readable origin of each inferred type, quoted in the exception when a declared type
	 * disagrees.
	 */
	private HashMap<Integer, String> tokenTypeSource;
	/**
	 * Symbols already reached from compilation_unit, so each one is queued at most once.
	 */
	private Set<Integer> plsqlTokens;
	private Deque<Integer> plsqlTokensToInfer;

	/**
	 * Starts as every symbol name and is pruned in inferTypes; symbols left here, or added later
	 * when all their rules turn out bogus, make any rule that uses them ignored.
	 */
	Set<String> bogusSymbols;

	public VerifyValueNodeTypes(Parser parser, HashMap<String, Integer> tokenInt,
			Parser.Tuple[] sortedRules,
			DispatchInfo[] dispatch, HashMap<Integer, ValueType> tokenTypesDeclared
	) {
		this.parser = parser;
		this.tokenInt = tokenInt;
		this.sortedRules = sortedRules;
		this.dispatch = dispatch;
		this.tokenTypesDeclared = tokenTypesDeclared;

		tokenTypesInferred = new HashMap<Integer, ValueNode.ValueType>(parser.allSymbols.length);
		tokenTypeSource = new HashMap<Integer, String>(parser.allSymbols.length);
		plsqlTokens = new HashSet<Integer>();
		plsqlTokensToInfer  = new ArrayDeque<Integer>();
		
		// Seeds the worklist with the start symbol; tokenInt.get unboxes, so a missing name throws
		// NullPointerException.
		for (String token : new String[] { "compilation_unit" }) {
				int tok = tokenInt.get(token);
				plsqlTokens.add(tok);
				plsqlTokensToInfer.addLast(tok);
		}


		bogusSymbols = new HashSet<String>(Arrays.asList(parser.allSymbols));
	}

	/**
	 * Switches for diagnostic output; the code reads only each constant's debug field and the
	 * parms of INTERESTING_TOKENS.
	 */
	public enum Debug {
		TYPE_INFERENCE(false), INFERENCE_TREE(false), 
		SHOW_CONFLICTED(false), RECURSIVE_BOGUS(false),
		INTERESTING_TOKENS(false, "unlabeled_nonblock_stmt"),
		STATS(true);
		boolean debug = false;
		Object[] parms;

		private Debug(boolean debug) {
		}

		private Debug(boolean debug, Object... parms) {
			this.parms = parms;
		}
	};

	/**
	 * Symbols whose inference is in progress on the current call stack; a repeat hit returns null
	 * instead of recursing forever.
	 */
	HashSet<Integer> recursiveInfer = new HashSet<Integer>();

	/**
	 * Returns the map from symbol number to ValueType and throws IllegalStateException when the
	 * declared and inferred types cannot be reconciled.
	 */
	HashMap<Integer, ValueType> inferTypes() throws IllegalStateException {
		// A head with at least one non-empty rule is a real non-terminal; an empty rule whose head
		// name contains a quote is a literal keyword and is declared TOKENNODE.
		for (Parser.Tuple rule : sortedRules) {
			String head = parser.allSymbols[rule.head];
			if (rule.rhs.length > 0 ) {
				bogusSymbols.remove(head);
			}
			// NB: logic for leaf types below
			else if ( head.contains("'") ) {
				bogusSymbols.remove(head);
				tokenTypesDeclared.put(rule.head, ValueType.TOKENNODE);
			}
		}

		// Treat these tokens as values returned by the tokenizer
		for (String symbol : new String[] { "digits", "identifier",
				"alternatively_quoted_nonnative_string_literal",
				"alternatively_quoted_string_literal", "COMMENT_literal_opt",
				"datetime_literal", "ext_tbl_string_literal", "interval_literal",
				"interval_literal_qualifier", "level_member_literal", "literal",
				"literal_list", "number_literal",
				"nonnative_string_literal", "static_or_string_literal", "string_literal", }) {
			bogusSymbols.remove(symbol);

			// A declared type wins over the tokenizer default, and the source text records which
			// case applied.
			int tok = tokenInt.get(symbol);
			ValueType declType = tokenTypesDeclared.get(tok);
			if (declType == null) {
				tokenTypesInferred.put(tok, ValueType.TOKENNODE);
				tokenTypeSource.put(tok, "returned by tokenizer");
			} else {
				tokenTypesInferred.put(tok, declType);
				tokenTypeSource.put(tok, "explicitly declared");
			}
		}

		// Symbols with no productions and no leaf form are bogus
		for (String bogus : bogusSymbols) {
			tokenTypesInferred.put(tokenInt.get(bogus), ValueType.BOGUS_SYMBOL);
			tokenTypeSource.put(tokenInt.get(bogus), "bogus symbol");

		}

		System.out.println("Propagating types...");
		// The loop body runs once: the inner while drains the deque, including symbols that
		// inferTokenType pushes onto the front, so the traversal is depth-first.
		for (;;) {
			while (!plsqlTokensToInfer.isEmpty()) {
				int token = plsqlTokensToInfer.pollFirst();
				assert plsqlTokens.contains(token);
				// Symbols already typed, by seeding or by an earlier recursive call, are skipped.
				if (tokenTypesInferred.get(token) != null) {
					continue;
				}

				inferTokenType(token);
			}
			break;
		}

		// For symbols that both have a declared type and which we inferred a type for,
		// reconcile the differences
		for (int tok : tokenTypesDeclared.keySet()) {
			ValueType declType = tokenTypesDeclared.get(tok);
			// put returns the earlier inferred value, so a single call both installs the declared
			// type and detects a mismatch; symbols never inferred are simply added.
			ValueType prevInferred = tokenTypesInferred.put(tok, declType);
			if ((prevInferred != null) && (prevInferred != declType)) {
				throw new IllegalStateException(
						"token " + parser.allSymbols[tok] + " inferred " + prevInferred
								+ " but declared " + declType + " source "
								+ tokenTypeSource.get(tok));
			}
		}

		// Counts each symbol number by its final type, with untyped symbols tallied separately as
		// Null.
		if (Debug.STATS.debug) {
			int nullCount = 0;
			int[] typeCounts = new int[ValueType.values().length];
			for (int tok = 0; tok < parser.allSymbols.length; tok++) {
				ValueType tokType = tokenTypesInferred.get(tok);
				if (tokType == null) {
					nullCount++;
				} else {
					typeCounts[tokType.ordinal()]++;
				}
			}
			System.out.println("Token type stats:");
			for (ValueType type : ValueType.values()) {
				System.out.println(
						String.format("%2$5d %1s", type, typeCounts[type.ordinal()]));
			}
			System.out.println(String.format("%2$5d %1s", "Null", nullCount));
			System.out.println(String.format("%2$5d %1s", "Plsql tokens", plsqlTokens.size()));

		}

		return tokenTypesInferred;
	}

	/**
	 * Combines the types produced by every non-bogus rule for token and returns the result, after
	 * storing it in tokenTypesInferred. It returns null when called again for a symbol already
	 * being inferred higher up the stack.
	 */
	private ValueType inferTokenType(int token) {
		if (Debug.TYPE_INFERENCE.debug || (Debug.INTERESTING_TOKENS.debug && interestingToken(token))) {

			String tokStr = parser.allSymbols[token];
			System.out.print("Inferring " + tokStr);
			System.out.println();
		}
		ValueType declType = tokenTypesDeclared.get(token);

		if (recursiveInfer.contains(token)) {
			if (Debug.TYPE_INFERENCE.debug) {
				System.out.println("Loop on " + parser.allSymbols[token]);
			}
			return null;
		}
		recursiveInfer.add(token);

		ValueType inferredType = null;

		boolean hasConflictedRule = false;
		int rulesInferred = 0;
		HashMap<ValueType, Integer> typeSource = new HashMap<ValueType, Integer>();
		int rulesDispatched = 0;
		int rulesNonBogus = 0;
		// The probe has an empty right-hand side, so with the ordering sortedRules relies on, its
		// insertion point is the first rule for token.
		int ruleIdx = Arrays.binarySearch(sortedRules, parser.new Tuple(token, new int[] {}));
		ruleIdx = (ruleIdx >= 0) ? ruleIdx : -(ruleIdx + 1); // @insertion-point
		assert sortedRules[ruleIdx].head == token;
		for (; ruleIdx < sortedRules.length; ruleIdx++) {
			if (sortedRules[ruleIdx].head != token) {
				break;
			}
			Parser.Tuple rule = sortedRules[ruleIdx];
			// Any bogus symbol on the right discards the whole rule; symbols seen for the first
			// time are queued at the front so they are typed soon.
			for (int tok : rule.rhs) {
				if (bogusSymbols.contains(parser.allSymbols[tok])) {
					rule = null;
					break;
				}
				if (plsqlTokens.add(tok)) {
					plsqlTokensToInfer.addFirst(tok);
				}
			}
			if (rule == null) {
				continue;
			}
			rulesNonBogus++;
			// A dispatched rule contributes no inferred type, but its head must carry a declared
			// type, otherwise the rule could never be typed.
			if (dispatch[ruleIdx] != null) {
				rulesDispatched++;
				if (declType == null) {
					throw new IllegalStateException(
							rule + " has dispatch but not declared type");
				}
				continue;
			}

			ValueType[] types = new ValueType[rule.rhs.length];
			for (int i = 0; i < rule.rhs.length; i++) {
				int tok = rule.rhs[i];

				// Lookup order is declared, then inferred, then recursion; a direct self-reference
				// stays null instead of recursing.
				ValueType tokType = tokenTypesDeclared.get(tok);
				if (tokType == null) {
					tokType = tokenTypesInferred.get(tok);
				}
				if ((tokType == null) && (tok != rule.head)) {
					tokType = inferTokenType(tok);
					// A right-hand-side symbol that became bogus during recursion removes this
					// rule, so the non-bogus count already taken for it is undone.
					if (tokType == ValueType.BOGUS_SYMBOL) {
						if (Debug.RECURSIVE_BOGUS.debug) {
							System.out.println(
									"Token " + parser.allSymbols[rule.rhs[i]]
											+ " went BOGUS during rule " + rule);
						}
						rule = null;
						rulesNonBogus--;
						break;
					}
					types[i] = tokType;
					if ((tokType == null) && Debug.TYPE_INFERENCE.debug) {
						System.out.println("Null type for " + parser.allSymbols[tok]
								+ " in rule " + rule);
					}
				}

				// One conflicted child makes the rule conflicted: its dispatch entry is marked and
				// the rule gives no type.
				if (tokType == ValueType.CONFLICTED) {
					if (Debug.TYPE_INFERENCE.debug || Debug.SHOW_CONFLICTED.debug) {

						System.out.println(
								">< " + parser.allSymbols[tok] + " CONFLICTED rule " + rule);
					}
					hasConflictedRule = true;
					dispatch[ruleIdx] = SqlInjectionGraph.conflictedDispatch(dispatch[ruleIdx],
							"Token " + parser.allSymbols[tok] + " in " + rule.toString());
					// Don't bother trying to infer any more tokens in this
					// rule
					rule = null;
					break;
				}
				types[i] = tokType;
			}
			if (rule == null) {
				continue;
			}

			ValueType inferredFromRule;
			try {
				// An empty rule yields TOKENNODE; a one-symbol rule passes its child's type
				// through unchanged, even when that type is null.
				if (rule.rhs.length == 0) {
					inferredFromRule = ValueType.TOKENNODE;
					assert parser.allSymbols[token].contains("'")
							|| tokenTypesDeclared.get(token) == ValueType.TOKENNODE;
				} else if (rule.rhs.length == 1)

				{
					inferredFromRule = types[0];
				} else {
					inferredFromRule = parseMergeValueTypes(types);
					if ((Debug.INFERENCE_TREE.debug || Debug.SHOW_CONFLICTED.debug)
							&& inferredFromRule == ValueType.CONFLICTED) {
						if (Debug.INFERENCE_TREE.debug) {
							printInferenceTree(rule.head, 1);
						}
						System.out.println("CONFLICTED from #" + ruleIdx + " " + rule);
						System.out.print("types=[");
						for (ValueType type : types) {
							System.out.print(type + ", ");
						}
						System.out.println("]");
					}
				}
			} catch (IllegalStateException e) {
				if (Debug.INFERENCE_TREE.debug) {
					printInferenceTree(rule.head, 1);
				}
				throw new IllegalStateException("Inconsistent types from " + rule, e);
			}
			rulesInferred++;
			typeSource.put(inferredFromRule, ruleIdx);

			if (interestingToken(token)) {
				System.out.println("  " + rule);
				System.out.print("  types=[");
				for (ValueType type : types) {
					System.out.print(type + ", ");
				}
				System.out.print("] ==> " + inferredFromRule);
				System.out.println();
			}
			// Types from successive rules are folded pairwise; a null result from
			// inferCompatibleType means they cannot be reconciled and throws.
			if (inferredType == null) {
				inferredType = inferredFromRule;
			} else {
				ValueType prev_inferred_type = inferredType;
				inferredType = ValueType.inferCompatibleType(true, inferredType, inferredFromRule);
				if (interestingToken(token)) {
					System.out.print("  " + prev_inferred_type + " + "
							+ inferredFromRule + " = " + inferredType);
					System.out.println();
				}
				if (inferredType == null) {
					if (Debug.INFERENCE_TREE.debug) {
						printInferenceTree(rule.head, 1);
					}
					throw new IllegalStateException("Inconsistent: (" + prev_inferred_type
							+ ", " + inferredFromRule + ") = null for " + rule);
				}
				if (inferredType != prev_inferred_type) {
					typeSource.put(prev_inferred_type, ruleIdx);
				}
			}
			typeSource.put(inferredType, ruleIdx);
		}
		// When every rule was bogus, the symbol itself is added to bogusSymbols, so later rules
		// that use it are skipped too.
		if (rulesNonBogus == 0) {
			assert inferredType == null;
			if (Debug.RECURSIVE_BOGUS.debug) {
				System.out.println("Recursively BOGUS non-terminal: "
						+ parser.allSymbols[token]);
			}
			bogusSymbols.add(parser.allSymbols[token]);
			inferredType = ValueType.BOGUS_SYMBOL;
		}
		// Only conflicted rules, or a plain TOKENNODE from the remaining rules while a conflicted
		// rule exists for an undeclared symbol, give CONFLICTED.
		if (inferredType == null && hasConflictedRule) {
			inferredType = ValueType.CONFLICTED;
		}
		if (inferredType == ValueType.TOKENNODE && declType == null && hasConflictedRule) {
			inferredType = ValueType.CONFLICTED;
		}
		if (declType == null) {
			if (Debug.TYPE_INFERENCE.debug) {
				System.out.println(">" + inferredType + " " + parser.allSymbols[token]);
			}
			if (inferredType == null) {
				System.out.println("rulesDispatched=" + rulesDispatched + " rulesInferred="
						+ rulesInferred + " rulesNonBogus=" + rulesNonBogus);
				assert inferredType != null;
			}
		} else {
			// The inferred type must widen to the declared type; on failure the message lists, for
			// each type seen, a rule that produced it.
			if (ValueType.inferCompatibleType(true, inferredType, declType) != declType) {
				String msg = "Non-dispatched symbol " + parser.allSymbols[token] + " declared:"
						+ declType + " inferred:" + inferredType;
				typeSource.put(inferredType, ruleIdx);

				for (Map.Entry<ValueType, Integer> entry : typeSource.entrySet()) {
					msg += System.lineSeparator() + entry.getKey() + " <- "
							+ SqlInjectionGraph.tupleToString(sortedRules[entry.getValue()], parser);
				}
				throw new IllegalStateException(msg);
			}
			// Declared type - trust that
			inferredType = declType;
		}

		tokenTypesInferred.put(token, inferredType);
		tokenTypeSource.put(token, "inferTokenType(" + token + ") succeeded");

		// Removed only after the result is stored, so later lookups find the cached type rather
		// than the recursion guard.
		recursiveInfer.remove(token);

		if (Debug.INTERESTING_TOKENS.debug && interestingToken(token)) {
			for (Map.Entry<ValueType, Integer> entry : typeSource.entrySet()) {
				System.out.println(entry.getKey() + " <- "
						+ SqlInjectionGraph.tupleToString(sortedRules[entry.getValue()], parser));

			}
			System.out.println("Token " + parser.allSymbols[token] + " inferred as " + inferredType);
		}
		return inferredType;
	}

	/**
	 * Merges the children of a multi-symbol rule. Null and NULLNODE are ignored and TOKENNODE is
	 * used only as a fallback. For example, [TOKENNODE, NULLNODE, X] gives X, [TOKENNODE,
	 * NULLNODE] gives TOKENNODE, and [NULLNODE] gives null.
	 */
	private ValueType parseMergeValueTypes(ValueType[] types)
			throws IllegalStateException {
		boolean inconsistent = false;

		int count = 0;
		ValueType retType = null;
		ValueType fallback = null;
		for (ValueType type : types) {
			if (type == null) {
				continue;
			}
			if (type == ValueType.NULLNODE) {
				continue;
			}
			if (type == ValueType.TOKENNODE) {
				fallback = type;
				continue;
			}
			count++;
			if (count == 1) {
				retType = type;
				continue;
			}
			assert (type != null);
			assert (retType != null);
			// The second and later significant types are folded into retType with
			// inferCompatibleType in its non-strict mode.
			retType = ValueType.inferCompatibleType(false, type, retType);
			if (inconsistent) {
				String error = "Inconsistent types for parseMergeValueNodes:";
				for (ValueType t : types) {
					error += " " + t;
				}
				return ValueType.CONFLICTED;
			}

		}
		if (count == 0) {
			retType = fallback;
		}

		return retType;
	}

	/**
	 * Prints each rule of tok whose type is in types, or any rule when types is null, then
	 * recurses into right-hand-side symbols one level deeper. The printed set keeps a symbol from
	 * being expanded twice and stops cycles; depth above maxdepth stops the walk.
	 */
	void printInferenceTree(EnumSet<ValueType> types, int tok, int depth, int maxdepth, Set<Integer> printed)  {
		if (depth > maxdepth) {
			return;
		}
		if (types == null) {
			types = EnumSet.allOf(ValueType.class);
		}
		if (printed == null) {
			printed = new HashSet<Integer>();
		}
		printed.add(tok);
		// Indentation is one ": " per level, so depth 2 prints ": : ".
		String indent = String.join("", Collections.nCopies(depth, ": "));
		for (Parser.Tuple rule : sortedRules) {
			if (rule.head == tok) {
				// The label shows whether the type came from the declared map; an inferred type
				// gets no label.
				String declared = "(declared)";
				ValueType tokType = tokenTypesDeclared.get(tok);
				if (tokType == null) {
					tokType = tokenTypesInferred.get(tok);
					declared = "";
				}
				if (types.contains(tokType) || tokType == null) {
					System.out.println(indent + tokType + declared + " " + rule.toString().replaceAll("  *", " "));
					for (int subtok : rule.rhs) {
						if (!printed.contains(subtok)) {
							printInferenceTree(types, subtok, depth + 1, maxdepth, printed);
						}
					}

				}
			}
		}
		System.out.flush();
	}

	/**
	 * Starts at depth 0, so a maxdepth of 1 prints tok's rules and those of their direct children.
	 */
	void printInferenceTree(int tok, int  maxdepth) {
		printInferenceTree(null, tok, 0, maxdepth, null);
	}

	/**
	 * True only when INTERESTING_TOKENS is enabled and tok's name equals one of its parms, for
	 * example unlabeled_nonblock_stmt.
	 */
	private boolean interestingToken(int tok) {
		if (!Debug.INTERESTING_TOKENS.debug) {
			return false;
		}
		for (Object interesting : Debug.INTERESTING_TOKENS.parms) {
			if (parser.allSymbols[tok].equals(interesting)) {
				return true;
			}
		}

		return false;
	}	
}
