/*
 * Finds data flow in PL/SQL source from parameters of injectable types into EXECUTE IMMEDIATE
 * statements. Each constructor fills the dispatch table through initialize, gets a parse tree, and
 * walks it once with parse. For each node, parse picks a handler by grammar symbol. Most handlers
 * run after the node's children and combine their ValueNodes. Scoping constructs (blocks, IF,
 * loops, exception handlers, subprogram bodies) run first and walk their own children with new
 * scopes or hooks. The SymbolTable chain holds each variable's declaration and latest Usage, and
 * its write, read, continue, exit and exception hooks add fake usages that merge flow across
 * branches, iterations and handlers.
 */
package oracle.dbtools.app.injection0;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import oracle.dbtools.app.injection0.SymbolTable.AssignmentHook;
import oracle.dbtools.app.injection0.ValueNode.ExprNode;
import oracle.dbtools.app.injection0.ValueNode.IdentifierNode;
import oracle.dbtools.app.injection0.ValueNode.IdentifierNodeDeclared;
import oracle.dbtools.app.injection0.ValueNode.MultiNode;
import oracle.dbtools.app.injection0.ValueNode.ParametersNode;
import oracle.dbtools.app.injection0.ValueNode.StringNode;
import oracle.dbtools.app.injection0.ValueNode.TypeNode;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.util.Service;

/**
 * SQL injection analysis.
 * Parses the PL/SQL source, walks the parse tree while accumulating a symbol table,
 * and records data flow from injectable parameters into EXECUTE IMMEDIATE sinks.
 */
public class SqlInjectionGraph {
  /**
   * Lexer tokens of the whole input. ParseNode from/to values index this list, and token text is
   * read from it by getText, correspondingSource, parse_identifier and the literal handlers.
   */
  private final List<LexerToken> src;
  /**
   * Parse result that parseLinenum uses to map a node's first token to a line number through
   * getInput and getSrc.
   */
  private final Parsed target;
  /**
   * Collects the sources (definitions of injectable parameters) and the sinks (values reaching
   * EXECUTE IMMEDIATE) during the walk. getInjections later asks it for paths.
   */
  FlowGraph flowGraph = new FlowGraph();
  /**
   * One shared type given to every FOR loop index that parse_iteration_scheme defines.
   */
  private static final PlsqlType FOR_IDX_TYPE = new PlsqlType.Scalar(PlsqlType.DataType.PLS_INTEGER);

  /**
   * All analysis happens here. initialize must run first because parse looks up the dispatch map
   * it fills. The root scope is a new table enclosed by a table built from Predefined.functions,
   * so built-in functions resolve through the outer table.
   */
  public SqlInjectionGraph(final String input) throws Exception {
    initialize();
    this.src = Lexer.parse(input);
    target = new Parsed(input, src, SqlEarley.getInstance(),
                        new String[] { "parse with errors" });
    parse(target.getRoot(), new SymbolTable(new SymbolTable(Predefined.functions)), 0);
  }
  /**
   * Reuses a caller's tokens and tree instead of lexing and parsing. The src list must be the one
   * whose indices the root's from/to values refer to, because token text and line numbers are read
   * through it.
   */
  public SqlInjectionGraph(final String input, final List<LexerToken> src, final ParseNode root) {
    initialize();
    this.src = src;
    target = new Parsed(input, src, root);
    parse(target.getRoot(), new SymbolTable(new SymbolTable(Predefined.functions)), 0);
  }

  /**
   * Each inner list is one path of links, built by flowGraph. The lambda maps a link's node to a
   * line through parseLinenum, so links at fake positions get negative line numbers.
   */
  public List<List<DependencyLink>> getInjections(final String input) {
    return flowGraph.getInjections((node) -> {
      return parseLinenum(node.getPos());
    });
  }

  /**
   * Default form drops the last link of the path.
   */
  public static String getEditorWarningText(List<DependencyLink> injection) {
    return getEditorWarningText(injection, true);
  }

  public static String getEditorWarningText(List<DependencyLink> injection,
                                            boolean skipFinal) {
    StringBuffer sb = new StringBuffer("SQL injection " + getEditorWarningOneLink(injection,
                                                                                  0));
    for (int i = 1; i < injection.size() - (skipFinal ? 1 : 0); i++) {
      if (injection.get(i).getLine() >= 0)
        sb.append(" -> " + getEditorWarningOneLink(injection, i));
    }
    return sb.toString();
  }

  /**
   * Formats one link as its variable name, a space, "line" and the line number.
   */
  private static String getEditorWarningOneLink(List<DependencyLink> injection,
                                         int i) {
    String name = "";
    // An exception as a "var"
    name = injection.get(i).getVar() + " ";
    // Names starting with "(" are the exception-position usages that preparse_BEGIN_END names "("
    // + exception + ")", and they are all shown as "(EXCEPTION)".
    if (name.length()>0 && name.startsWith("(")) name="(EXCEPTION) ";
    return name + "line " + injection.get(i).getLine();
  }

  /**
   * Walk the given ParseNode
   * @param cur
   * @param symbols Accumulated symbol table
   * @return the value of this node, or null
   */
  private ValueNode parse(ParseNode cur, SymbolTable symbols, int depth) throws SqlInjectionAnalysisFailure {
    try {
    final List<ParseNode> children = new ArrayList<ParseNode>(cur.children());
    print(cur, depth);
    // Look for the best handler; in most cases it is unique
    final int[] parses = cur.content();
    DispatchInfo best = null; // Lowest priority wins
    int bestIdx = -1;
    for (int tokNum = 0; tokNum < parses.length; tokNum++) {
      final String grammarToken = cur.content(tokNum);
      final DispatchInfo di = dispatch.get(grammarToken);
      if (di!=null && (best==null || di.priority<best.priority)) {
        best = di;
        bestIdx = tokNum;
      }
    }
    ValueNode nodeValue = null;
    List<ValueNode> childValues = null;
    // A beforeChild handler gets null instead of child values and walks the children itself. It
    // needs this to open a scope or install hooks before any child is parsed. Without one, the
    // children are parsed in order first, with the same symbol table.
    if (best != null && best.beforeChild!=null) {
      debugln(Debug.PARSE, "PRE dispatch " + best);
      nodeValue = best.beforeChild.parse(cur, null, symbols, depth);
    } else {
      childValues = new ArrayList<ValueNode>(children.size());
      for (final ParseNode child : children)
        childValues.add(parse(child, symbols, depth+1));
    }
    // Swaps the dispatched symbol with index 0 of the array content() returned. Handlers that read
    // content(0), such as parse_grammarToken or parse_unconstrained_type_wo_datetime, expect the
    // dispatched symbol there.
    if (best != null) {
      final int[] content = cur.content();
      int temp = content[0];
      content[0] = content[bestIdx];
      content[bestIdx] = temp;
      if (best.beforeChild==null) {
        nodeValue = best.parser.parse(cur, childValues, symbols, depth);
        // Values without their own tag get the entry's equiv. For example, a node dispatched as
        // "unconstrained_type" yields a value tagged "type", which parse_basic_d tests for.
        if (nodeValue!=null && nodeValue.nonterm == null)
          nodeValue.nonterm = best.equiv; // Update node type
      }
      // With a handler, its result is returned even when null, and the child values are dropped
      // unless the handler used them.
      debugln(Debug.PARSE, "NodeValue " + best.nonterm + " = " + nodeValue + " @" + (nodeValue==null ? "NULL" : nodeValue.getPos()));
      return nodeValue;
    }
    // This node does not otherwise interact with program analysis
    // Merge accumulated values
    return mergedValueNodes(childValues);
    } catch (Exception e) {
      debugln(Debug.MISC, "Exception while parsing " + cur);
      print(cur,0);
      System.out.flush();
      if (e instanceof SqlInjectionAnalysisFailure)
        throw (SqlInjectionAnalysisFailure)e;
      throw new SqlInjectionAnalysisFailure("SQLInjection analysis failed while parsing line " + parseLinenum(cur) + " \"" + correspondingSource(cur) + "\"", e);
    }
  }
  
  /**
   * Merge children value nodes into a single node
   * @param childValues List of child valuenodes
   * @return null, the single child value, or a MultiNode combining the child values
   */
  private ValueNode mergedValueNodes(List<ValueNode> childValues) {
    // Null values are skipped. Example: [null, A, M{B, C}] gives a new MultiNode {A, B, C} tagged
    // with A's nonterm and position, and [null, A] gives A itself.
    ValueNode single = null;
    MultiNode<ValueNode>multi = null;
    for (final ValueNode childvalue : childValues) {
      if (childvalue==null) continue;
      if (single == null) {
        single = childvalue;
        // When the first value is already a MultiNode, later values are added to that same object
        // instead of a copy.
        if (single instanceof MultiNode<?>) {
          @SuppressWarnings("unchecked")
          final
          MultiNode<ValueNode> singleAsMulti = (MultiNode<ValueNode>)single;
          multi = singleAsMulti;
        }
        continue;
      }
      if (multi==null) {
        multi = new MultiNode<ValueNode>(single.nonterm, single.getPos());
        multi.add(single);
      }
      // Nested MultiNodes are flattened by one level, so their members join the result directly.
      if (childvalue instanceof MultiNode<?>) {
        @SuppressWarnings("unchecked")
        final
        MultiNode<ValueNode>multichild = (MultiNode<ValueNode>)childvalue;
        multi.getValues().addAll(multichild.getValues());
      } else
        multi.add(childvalue);
    }
    if (multi!=null)
      return multi;
    return single;
  }
  
  private void print(@SuppressWarnings("unused") final ParseNode node, @SuppressWarnings("unused") final int depth)
  {
  }
  
  /**
   * Debug text made of the depth prefix, every grammar symbol of the node, "## " and the node's
   * source text.
   */
  private String printableLine(final ParseNode node, final int depth) {
    final StringBuffer sb = new StringBuffer(linePrefix(node, depth));
    for (int i = 0; i < node.content().length; i++)
      sb.append(node.content(i) + " ");
    sb.append("## ");
    sb.append(correspondingSource(node));

    return sb.toString();
  }

  /**
   * Joins the token texts in [from, to) with single spaces. It stops with "..." once adding a
   * token would pass 80 characters, but only after more than three tokens have been added, so the
   * first four tokens always appear.
   */
  private String correspondingSource(final ParseNode node) {
    final StringBuffer sb = new StringBuffer();
    String space = "";
    for (int i = node.from; i < node.to; i++) {
      final String s = space + src.get(i).content;
      space = " ";
      if (sb.length()+s.length() > 80 && i-node.from > 3) {
        sb.append("...");
        break;
      }
      sb.append(s);
    }
    return sb.toString();
  }

  /**
   * Fills the indentation, two characters per depth, then overwrites its start with the longest
   * location text that is shorter than the indent minus 2. It tries "line $from-to", then "line
   * $from", then the line alone. Example: depth 10 gives 20 characters and space 18, so "12
   * $40-47" (9 characters) replaces the first 9 characters.
   */
  private String linePrefix(final ParseNode node, final int depth) {
    final StringBuffer sb = new StringBuffer();
    for (int i=0; i<depth; i++)
      sb.append("| ");
    final String line = "" + parseLinenum(node);
    final String linePos = line + " $" + node.from;
    // The "-to" part appears only when the node spans more than one token.
    final String lineRange = line + " $" + node.from + (node.to > node.from+1 ?  "-" + node.to : "");
    final int space = sb.length()-2;
    String prefix = "";
    if (space > lineRange.length()) prefix = lineRange;
    else if (space > linePos.length()) prefix = linePos;
    else if (space > line.length()) prefix = line;
    sb.replace(0, prefix.length(), prefix);

    return sb.toString();
  }

  /**
   * Given a node and, optionally, an expected grammartoken, return the text of the node's first lexer token
   * @param children
   * @param childIdx
   * @param token
   * @return the content of the first lexer token of this node
   */
  private String getText(final List<ParseNode> children, final int childIdx, final String token) {
    // When an expected symbol is given, a child whose content(0) differs raises
    // IllegalArgumentException. Otherwise the child's first token text is returned.
    final ParseNode child = children.get(childIdx);
    if (token != null && !child.content(0).equals(token))
      throw new IllegalArgumentException("Expected token '"+token+"' but got '"+child.content(0)+"'");
    final LexerToken t = src.get(child.from);
    return t.content;
  }

  @SuppressWarnings("unchecked")
  private static <T> T call(final Object target, final String method, final Object ... args) throws Exception {
    // Parameter types are the runtime classes of the arguments. Double and Integer are mapped to
    // double and int so methods declared with those primitives are found, and other boxed values
    // keep their wrapper class. A null argument fails at getClass.
    final Class<?>[] argTypes = new Class<?>[args.length];
    for (int j=0; j<args.length; j++) {
      Class<?> argClass = args[j].getClass();
      if (argClass==Double.class) argClass=double.class;
      else if (argClass==Integer.class) argClass=int.class;
      argTypes[j] = argClass;
    }
    final Class<?> type;
    // Passing a Class as target looks the method up on that class, as for a static method. Only
    // methods declared directly on the type are searched, not inherited ones.
    if (target instanceof Class<?> )
      type = (Class<?>)target;
    else
    	type = target.getClass();
    final Method handle = type.getDeclaredMethod(method, argTypes);
    try{
    	return (T)handle.invoke(target, args);
    }catch(final Exception targetEx){
      // An exception thrown by the invoked method arrives as the cause of the reflective wrapper.
      // It is rethrown as is when it is an Exception, and anything else is wrapped in
      // IllegalArgumentException.
      final Throwable cause = targetEx.getCause();
      if (cause instanceof Exception)
        throw (Exception)cause;
      throw new IllegalArgumentException(cause);
    }
  }

  /**
   * Reads a field by name, searching the target's class first and then each superclass.
   * setAccessible lets private fields be read. When target is a Class, the search starts at that
   * class and the field is read with the Class object as receiver.
   */
  public static<T>T get(final Object target, final String fieldName) throws Exception {
    Class<?> type;
    if (target instanceof Class<?>)
      type = (Class<?>)target;
    else
    	type = target.getClass();
    Field handle = null;
    // The loop ends when the field is found or getSuperclass returns null past Object. The null
    // handle then raises NoSuchFieldException.
    while (handle == null) {
      try {
        handle = type.getDeclaredField(fieldName);
        handle.setAccessible(true);
      } catch (final NoSuchFieldException e) {
        // May be in class's superclass
        type = type.getSuperclass();
        if (type != null)
          continue;
        break;
      }
    }
    if (handle==null)
      throw new NoSuchFieldException(target.getClass().getName() + "." + fieldName);
    @SuppressWarnings("unchecked")
    final T ret = (T)handle.get(target);
    return ret;
  }

  /**
   * Handler signature. For beforeChild handlers parse passes null as values; otherwise values has
   * one entry per child, in order, and any entry may be null.
   */
  @FunctionalInterface private interface NodeParser {
    ValueNode parse(ParseNode node, List<ValueNode> values, SymbolTable symbols, int depth);
  }
  
  @SuppressWarnings("unused")
  private boolean is(final ParseNode cur, final String generalType){
    for(String nonterm : cur.contentAsStrings())
      if(generalType.equals(nonterm))
        return true;
      else if(acceptableSubstitutions.containsKey(nonterm + ":" + generalType))
        return true;
    return false;
  }

  /**
   * Matches children in order against the expected symbols, skipping children that do not match
   * the current one. A null pattern entry matches any child. Slot i gets the value of the matching
   * child, or stays null if nothing matched. Callers end the pattern with null and require that
   * slot to be null, which means no non-null value follows the last real match. Example: ("expr",
   * "into_list", null) against [EXECUTE, IMMEDIATE, expr, ';'] fills slot 0 only.
   */
  private ValueNode[] orderedParse(final ParseNode cur,  final List<ValueNode> values, final String ...grammarTokens) {
    final List<ParseNode> children = new ArrayList<ParseNode>(cur.children());
    final ValueNode[] ret = new ValueNode[grammarTokens.length];
    int token = 0;
    for (int childIdx = 0; childIdx < children.size(); childIdx++) {
      final ParseNode child =  children.get(childIdx);
    	// Matching advances the pattern even when the matched child's value is null, so that slot
    	// stays null.
    	if (grammarTokens[token] == null || is(child, grammarTokens[token])) {
    	  ret[token] = values.get(childIdx);
    	  token++;
    	  if (token == grammarTokens.length)
    		return ret;
    	}
    }
    return ret;
  }
 
  /**
   * Line number of the node's first token, from its begin offset. Fake nodes get the negated line,
   * which lets getEditorWarningText leave them out of warnings.
   */
  int parseLinenum(final ParseNode cur) {
    int linenum = Service.charPos2LineNo(target.getInput(), target.getSrc().get(cur.from).begin);
    if (cur.to==Integer.MIN_VALUE) linenum=-linenum;
    return linenum;
  }
  
  /**
   * Position marker for synthetic usages, built from a token index of the construct it stands for:
   * block end, loop start or end, IF start, or handler start. A to value of Integer.MIN_VALUE is
   * the mark that isFake and parseLinenum test.
   */
  static ParseNode fakeParseNode(int token) {
    return new ParseNode(token, Integer.MIN_VALUE, -1, -1, null);
  }
  
  static boolean isFake(ParseNode node) {
    return node.to == Integer.MIN_VALUE;
  }
  
  private ValueNode preparse_block_stmt(ParseNode cur, List<ValueNode> children, SymbolTable symbols, int depth) {
    // Runs the block in a child scope. A write hook chained to the previous one records the names
    // of writes whose table chain reaches the enclosing table before localSymtab. Those are the
    // variables from outside that the block changes.
    final SymbolTable localSymtab = new SymbolTable(symbols);
    final HashSet<String> varsAssigned = new HashSet<String>();
    final SymbolTable.AssignmentHook base = localSymtab.hookWrite(null);
    localSymtab.hookWrite((usage, node, symtab) -> {
      SymbolTable scope = usage.getSymtab();
      // Walking up from the usage's table, reaching localSymtab first means the name belongs to
      // the block. Running past both tables means it belongs further out, and it is not recorded.
      while (scope != null && scope != localSymtab) {
        if (scope == symbols) {
          varsAssigned.add(usage.getName());
          break;
        }
        scope = scope.getEnclosingScope();
      }
      base.accept(usage, node, symtab);
    });
    // A block has no spec, so the shared BEGIN/END walker starts at SEEKING_BEGIN and handles
    // declarations, deferred statements and exception handlers.
    final ValueNode result = preparse_BEGIN_END(SubprgBodyState.SEEKING_BEGIN, cur, children, localSymtab, depth);
    // Propagate assigned variables from inside this block out of this block
    
    for (final String name : varsAssigned) {
      Usage blockUse = localSymtab.read(name);
      final Usage endOfBlockFake = symbols.write(blockUse, fakeParseNode(cur.to));
      endOfBlockFake.from(blockUse);
      debugln(Debug.LOOP_AND_BLOCK, "End of block: " + name + " old=" + blockUse + " new (fake) =" + endOfBlockFake);
    }

    return result;
  }
  
  /**
   * One WHEN clause. It holds the listed exceptions (all user-declared names become
   * USER_DECLARED), whether OTHERS appears, and a map from each variable the handler reads to a
   * virtual usage for its value on entry. flowedSources makes each write flow into the handler
   * only once.
   */
  static class ExceptionHandler {
    private final EnumSet<PlsqlException> exceptions;
    private final boolean others;
    private final HashMap<String, Usage> namesRefed;
    /**
     * Filled by the exception hook in preparse_BEGIN_END, which adds a write here before linking
     * it to the handler.
     */
    private final HashSet<Usage> flowedSources;
    
    ExceptionHandler(final EnumSet<PlsqlException> exceptions, final boolean others,
                     final HashMap<String, Usage> namesRefed) {
      this.exceptions = exceptions;
      this.others = others;
      this.namesRefed = namesRefed;
      this.flowedSources = new HashSet<Usage>();
    }
    EnumSet<PlsqlException> getExceptions() {
      return exceptions;
    }
    boolean isOthers() {
      return others;
    }
    HashMap<String, Usage> getNamesRefed(){
      return namesRefed;
    }
    
    @Override public String toString() {
      return "{" + exceptions + " " + others + "}";
    }
  }
  
  /**
   * A read hook on the enclosing table gives each name read in the handler one virtual usage,
   * placed at the handler's first token and fed by the value seen at that point.
   * preparse_BEGIN_END later adds flow into these from writes that may be live when an exception
   * is raised. The previous hook is restored after the children are walked.
   */
  private ValueNode preparse_excptn_handler(ParseNode cur, List<ValueNode> children, SymbolTable symbols, int depth) {
    final List<ParseNode> parseNodes = new ArrayList<ParseNode>(cur.children());
    final EnumSet<PlsqlException> exceptions = EnumSet.noneOf(PlsqlException.class);
    boolean others = false;
    final HashMap<String,Usage>varsRefed = new HashMap<>();
    final BiFunction<String, Usage,Usage> oldRead = symbols.hookRead(null);
    symbols.hookRead((name, ret) -> {
      ret = oldRead.apply(name, ret);
      // The chained hook found no value, so the name is passed through unchanged with a warning.
      if (ret == null) {
        debugln(Debug.WARNING, "WARNING! Reference to unassigned variable " + name + " bug?!?!");
        return ret;
      }
      Usage virtualUsage = varsRefed.get(name);
      // Repeated reads of one name share the same virtual usage, so every write reaching the
      // handler feeds all of its reads.
      if (virtualUsage != null)
        // This name already gets imported into an exception handler "virtual" variable
        return virtualUsage;
      // Create a virtual variable to represent the input to the exception handler. We'll collect dependencies on it later
      virtualUsage = new Usage(ret, fakeParseNode(cur.from));
      varsRefed.put(name, virtualUsage);
      virtualUsage.from(ret);
      ret = virtualUsage;
      return ret;
    });
    final SymbolTable localScope = new SymbolTable(symbols);
    for (final ParseNode pn : parseNodes) {
      if (is(pn, "'OTHERS'")) {
        others = true;
        parse(pn, localScope, depth+1);
        continue;
      }
      // Handler names are upper-cased with Locale.ROOT and matched against PlsqlException
      // constants, so "zero_divide" becomes ZERO_DIVIDE. A name with no constant makes valueOf
      // throw, and it is counted as USER_DECLARED, with a warning if it was not declared with an
      // Exception type.
      if (is(pn, "excptn_choice")) {
        final IdentifierNode choice = parse(pn, localScope, depth+1).asIdentifierNode();
        final PlsqlException exception;
        try {
          exception = PlsqlException.valueOf(choice.getName().toUpperCase(Locale.ROOT));
        } catch (final IllegalArgumentException ex) {
          final Usage u = symbols.getDeclaration(choice.getName());
          if (u==null || !(u.getType() instanceof PlsqlType.Exception))
            debugln(Debug.WARNING, "Exception not previously declared: " + choice.getName());
          exceptions.add(PlsqlException.USER_DECLARED);
          continue;
        }
        exceptions.add(exception);
        continue;
      }
      parse(pn, localScope, depth+1);
    }
    symbols.hookRead(oldRead);
    
    // Wrapped in a MultiNode so parse_excptn_handlers can join the handlers of several children
    // into one list.
    final MultiNode<ExceptionHandler> retNode = new MultiNode<ExceptionHandler>("excptn_handler", cur);
    retNode.add(new ExceptionHandler(exceptions, others, varsRefed));

    return retNode;
  }

  @SuppressWarnings("incomplete-switch")
  private ValueNode preparse_if(ParseNode cur, List<ValueNode> children, SymbolTable symbols, int depth) {
    // The condition is parsed in the enclosing scope. Each THEN body and each ELSIF clause gets
    // its own child scope, and ELSE content goes into elseScope, so no branch sees another
    // branch's writes.
    final SymbolTable elseScope = new SymbolTable(symbols);
    final List<SymbolTable>thenScopes = new ArrayList<SymbolTable>();
    print(cur, depth);
    IfState state = IfState.SEEKING_IF;
    ExprNode ifExpr = null;
    for (final ParseNode child : cur.children()) {
      switch (state) {
        case SEEKING_IF:
          if (is(child, "'IF'")) {
            print(child, depth+1);
            state = IfState.CONDITIONAL_EXPR;
            continue;
          }
          // Children before IF, and anything between the condition and THEN, are parsed in the
          // enclosing scope.
          parse(child, symbols, depth+1);
          continue;
        case CONDITIONAL_EXPR:
          state = IfState.SEEKING_THEN;
          // The condition is the first child after IF.
          final ValueNode n = parse(child, symbols, depth+1);
          ifExpr = n == null ? null : n.asExprNode(symbols);
          continue;
        case SEEKING_THEN:
          if (is(child, "'THEN'")) {
            print(child, depth+1);
            state = IfState.THEN_STATEMENTS;
            continue;
          }
          parse(child, symbols, depth+1);
          continue;
        case THEN_STATEMENTS:
          state = IfState.SEEKING_ELSIF_ELSE_END;
          final SymbolTable thenScope = new SymbolTable(symbols);
          thenScopes.add(thenScope);
          parse(child, thenScope, depth+1);
          continue;
        case ELSE_STATEMENTS:
          state = IfState.SEEKING_ELSIF_ELSE_END;
          parse(child, elseScope, depth+1);
          continue;
        case SEEKING_ELSIF_ELSE_END:
          // Both clause kinds keep the state at SEEKING_ELSIF_ELSE_END, so any number of ELSIF
          // clauses and the ELSE clause are handled in one state.
          if (is(child, "else_clause_opt")) {
            state = IfState.SEEKING_ELSIF_ELSE_END;
            parse(child, elseScope, depth+1);
            continue;
          }
          if (is(child, "elsif_clause_opt")) {
            state = IfState.SEEKING_ELSIF_ELSE_END;
            final SymbolTable thenScope2 = new SymbolTable(symbols);
            thenScopes.add(thenScope2);
            parse(child, thenScope2, depth+1);
            continue;
          }
          parse(child, symbols, depth+1);
          continue;
      }
    }

    // Propogate assigned variables from inside this block out of this block
    final HashSet<String> ifAssigns = new HashSet<String>();
    // Collects every name that has a local entry in any branch scope, including the else scope.
    for (final SymbolTable thenScope : thenScopes)
      ifAssigns.addAll(thenScope.getLocalNameSet());
    ifAssigns.addAll(elseScope.getLocalNameSet());
    
    for (final String var : ifAssigns) {
      final List<Usage> usages = new ArrayList<Usage>();
      usages.add(elseScope.read(var));
      for (final SymbolTable scope : thenScopes) {
        usages.add(scope.read(var));
      }
      // For each such name, a fake write in the enclosing table, built on the value before the IF,
      // takes flow from each branch's read of the name. Later reads then see all branch outcomes.
      // It sits at the IF's first token, so its line is negative and it stays out of warnings.
      final Usage fakeAssignment = symbols.write(symbols.read(var), fakeParseNode(cur.from));
      for (Usage u : usages)
        fakeAssignment.from(u);
      debugln(Debug.IF_ENDIF, "Fake assignment: " + fakeAssignment.toString(true));
    }
    

    return null; 
  }
  private enum IfState { SEEKING_IF, CONDITIONAL_EXPR, SEEKING_THEN, THEN_STATEMENTS, ELSE_STATEMENTS, SEEKING_ELSIF_ELSE_END }

  private ValueNode preparse_loop(ParseNode cur, List<ValueNode> children, SymbolTable symbols, int depth) {
    print(cur, depth);
    // Loop-entry virtual values sit at the loop's first token and exit values at its last token.
    // Both are fake, so both stay out of warnings.
    final SymbolTable loopScope = new SymbolTable(symbols);
    final ParseNode fakeContPos = fakeParseNode(cur.from);
    final ParseNode fakeExitPos = fakeParseNode(cur.to-1);
    // varsRefed maps a name to the virtual usage for its value at the start of an iteration.
    // varsAssigned holds outer names written anywhere in the loop.
    final HashMap<String,Usage>varsRefed = new HashMap<>();
    final Set<String>varsAssigned=new HashSet<String>();
    final AssignmentHook oldWrite = loopScope.hookWrite(null);
    // Records writes to names that resolve to the same declaration inside and outside the loop, so
    // loop-local names such as a FOR index are left out. When no virtual value exists yet, a read
    // is forced so the read hook creates one. The continue and end-of-body code call from() on
    // varsRefed.get(name) for every recorded name, so this entry must exist. Example: body "x :=
    // 'a';" with x never read.
    loopScope.hookWrite((usage,node, symtab) -> {
      final String varName = usage.getName();
      if (symtab.getDeclaration(varName)==symbols.getDeclaration(varName)) {
        varsAssigned.add(varName);
        if (varsRefed.get(varName)==null) symtab.read(varName);
      }
      oldWrite.accept(usage, node, symtab);
    });
    final BiFunction<String, Usage,Usage> oldRead = loopScope.hookRead(null);
    // Values already written inside the loop differ from the outer read and come back unchanged.
    // The first read of an outer value creates a virtual usage at the loop start fed from it, and
    // later reads reuse that usage. Because this usage stands for the value on entry to any
    // iteration, adding flow from end-of-iteration values models the loop's back edge.
    loopScope.hookRead((varName, ret) -> {
      ret = oldRead.apply(varName, ret);
      if (ret == null) {
        debugln(Debug.WARNING, "WARNING: Reference to unassigned variable. Is that legal?");
        return ret;
      }
      if (ret != null && symbols.read(ret.getName())!=ret)
        // This is a newly changed "inner" variable, or its referred variable
        return ret;
      final Usage earlierAssign = varsRefed.get(varName);
      if (earlierAssign != null)
        return earlierAssign;
      // For variables that come from external scope, create a "virtual variable" tht represents
      // the loop's input for use in a future iteration
      final Usage fakeAssign = new Usage(ret, fakeContPos);
      varsRefed.put(varName, fakeAssign);
      fakeAssign.from(ret);
      ret=fakeAssign;
      return ret;
    });
    // At each CONTINUE, the current value of every name assigned so far flows into its loop-entry
    // virtual, giving one back edge for that path.
    loopScope.hookContinue((contScope) -> {
      for(final String varName: varsAssigned) {
        final Usage fakeAssign = varsRefed.get(varName);
        final Usage curUse = loopScope.read(varName);
        // Dependency flow from current value of variables to the value on entry into next iteration
        if (curUse != fakeAssign) {
          fakeAssign.from(curUse);
        }
      }
    });
    final ArrayList<HashSet<Usage>>exitStatements=new ArrayList<HashSet<Usage>>();
    // At each EXIT, collects the names with local entries in every scope from exitScope up to the
    // loop's enclosing table. It keeps the current values of those that resolve to the same
    // declaration as outside, so each EXIT yields a snapshot of changed outer variables.
    loopScope.hookExit((exitScope) -> {
      final Set<String>namesUsed=new HashSet<String>();
      SymbolTable scope=exitScope;
      while (scope != symbols) {
       namesUsed.addAll(scope.getLocalNameSet());
       scope=scope.getEnclosingScope();
      }
      final HashSet<Usage>scopeAtExit=new HashSet<Usage>();
      for (String varName: namesUsed) {
        if (symbols.getDeclaration(varName)==exitScope.getDeclaration(varName))
          scopeAtExit.add(exitScope.read(varName));
      }
      exitStatements.add(scopeAtExit);
    });
    LoopState state = LoopState.SEEKING_LOOP;
    for (final ParseNode child : cur.children()) {
      switch (state) {
        case SEEKING_LOOP:
          // The iteration scheme is parsed in loopScope, so a FOR index is declared there and the
          // write hook treats it as local.
          if (is(child, "iteration_scheme")) {
            parse(child, loopScope, depth+1);
            continue;
          }
          if (is(child, "'LOOP'")) {
            print(child, depth+1);
            state = LoopState.LOOP_BODY;
            continue;
          }
          parse(child, loopScope, depth+1);
          continue;
        case LOOP_BODY:
          state = LoopState.SEEKING_END;
          parse(child, loopScope, depth+1);
          continue;
        case SEEKING_END:
          parse(child, loopScope, depth+1);
          continue;
      }
    }
    // Reaching the end of the body acts like an implicit CONTINUE: final values flow back into the
    // loop-entry virtuals.
    for(final String name: varsAssigned) {
      final Usage fakeAss = varsRefed.get(name);
      Usage curUse = loopScope.read(name);
      if (curUse != fakeAss) {
        fakeAss.from(curUse);
      }
    }
    // For each assignment, create a fake usage to represent the value at the loop exit.
    // This is really a fake because it could really be several assignments and
    // we'll dependency flow for each of those assignments
    final HashMap<String, Usage>fakeExitAssigns = new HashMap<String, Usage>();
    for (String name : varsAssigned) {
      // Each assigned name gets one fake write in the enclosing table at the loop's last token. It
      // stands for the name's value after the loop, however the loop was left.
      final Usage fakeAss = symbols.write(symbols.read(name), fakeExitPos);
      fakeExitAssigns.put(name, fakeAss);
    }
    // Count exit statements that use each variable
    final HashMap<String,Integer> varsAssignedCount = new HashMap<String,Integer>();
    // Counts, per name, how many EXIT snapshots contained it.
    for (final String name: varsAssigned)
      varsAssignedCount.put(name,0);
    // Create a fake dependency from each exit statement upon exit
    for (final HashSet<Usage>oneExit: exitStatements) {
      // On this exit statement, which names were at scope
      for (final Usage use: oneExit) {
        final String name=use.getName();
        if (varsAssigned.contains(name)) {
          final Usage fakeAss = fakeExitAssigns.get(name);
          fakeAss.from(use);
          varsAssignedCount.put(name, varsAssignedCount.get(name)+1);
        }
      }
    }
    // If there is not exit statement for each variable, create a fake dependency from loop exit
    for (String name: varsAssigned) {
      // If fewer EXIT snapshots held the name than there were EXITs, the exit value also takes
      // flow from the loop-entry virtual, which already carries the back-edge flows. Example: two
      // EXITs and x seen in one gives 1 < 2, so the entry virtual for x feeds the exit value.
      if (varsAssignedCount.get(name) < exitStatements.size()) {
        final Usage fakeAss = fakeExitAssigns.get(name);
        fakeAss.from(varsRefed.get(name));
      }
    }
    for(Map.Entry<String, Usage> fakeAss: fakeExitAssigns.entrySet())
      debugln(Debug.LOOP_AND_BLOCK, "Fake exit assignment: " + fakeAss.getValue());
      
    return null;
  }
  private enum LoopState { SEEKING_LOOP, LOOP_BODY, SEEKING_END }

  /**
   * Reads CREATE/OR/REPLACE, FUNCTION or PROCEDURE, the name, an optional fml_part and a RETURN
   * type, in that order, through a small state machine. The subprogram is defined as name + "()"
   * with a Function type. Each parameter is defined in the same table, and parameters of
   * injectable types become flow sources. Returns an IdentifierNodeDeclared so a body can get at
   * the declaration.
   */
  private ValueNode preparse_subprg_spec(ParseNode cur, List<ValueNode> children, SymbolTable symbols, int depth) {
    StringNode nameNode = null;
    final ArrayList<IdentifierNode> parameters = new ArrayList<IdentifierNode>();
    PlsqlType returnType = null;
    SubprgState state = SubprgState.SEEKING_FUNC_PROC;
    for (final ParseNode child : cur.children()) {
      switch (state) {
        case SEEKING_FUNC_PROC:
          if (is(child, "'CREATE'") || is(child, "'OR'") || is(child, "'REPLACE'")) {
            print(child, depth+1);
            continue;
          }
          if (is(child, "'FUNCTION'")) {
            print(child, depth+1);
            state = SubprgState.SEEKING_NAME;
            continue;
          }
          if (is(child, "'PROCEDURE'")) {
            print(child, depth+1);
            state = SubprgState.SEEKING_NAME;
            continue;
          }
          parse(child, symbols, depth+1);
          continue;
        case SEEKING_NAME:
          // The name child must produce a value; a null one fails in asStringNode, and parse wraps
          // the failure.
          nameNode = parse(child, symbols, depth+1).asStringNode();
          state = SubprgState.SEEKING_FML_PART;
          continue;
        case SEEKING_FML_PART: {
          if (is(child, "fml_part")) {
            // fml_part's handler returns a ParametersNode, whose list is appended here. A spec
            // without fml_part keeps an empty parameter list.
            parameters.addAll(((ParametersNode)parse(child, symbols, depth+1)).getParameters());
            state = SubprgState.SEEKING_RETURN;
            continue;
          }
          parse(child, symbols, depth+1);
          continue;
        }
        case SEEKING_RETURN:
          if (is(child, "'RETURN'")) {
            print(child, depth+1);
            continue;
          }
          // In this state only the type child is walked. Other children are skipped, and
          // returnType stays null for procedures.
          if (is(child, "type")) {
            returnType = parse(child, symbols, depth+1).asTypeNode().getType();
            state = SubprgState.SEEKING_END;
          }
          continue;
        case SEEKING_END:
          parse(child, symbols, depth+1);
          continue;
      }
    }
    // The "()" suffix keeps a subprogram's symbol apart from a variable with the same name.
    final String name = nameNode.getName();
    final PlsqlType functionType = new PlsqlType.Function(name, returnType, parameters);
    final Usage declaration = symbols.define(name + "()", functionType, cur);
    for (final IdentifierNode parm : parameters) {
      final PlsqlType type = parm.getType();
      final Usage parmDef = symbols.define(parm.getName(), type, parm.getPos());
      if (type.isInjectable())
        flowGraph.addSource(parmDef);
    }

    // Return an identifierNode because this subprg_spec might be the start of a subprg_body,
    // which is interesting, or it might be a header declaration in which case we can ignore it.
    return new IdentifierNodeDeclared(new IdentifierNode(nameNode, nameNode.getName(), functionType), symbols, declaration);
  }
  private enum SubprgState { SEEKING_FUNC_PROC, SEEKING_NAME, SEEKING_FML_PART, SEEKING_RETURN, SEEKING_END };

  private ValueNode preparse_subprg_body(ParseNode cur, List<ValueNode> children, SymbolTable symbols, int depth) {
    // A subprogram body starts with its spec, so the walk starts at SEEKING_SUBPRG_SPEC.
    final ValueNode ret =  preparse_BEGIN_END(SubprgBodyState.SEEKING_SUBPRG_SPEC, cur, children, symbols, depth);
    return ret;
  }
  
    
  /**
   * Declarations before BEGIN are parsed normally. From BEGIN on, the statements are deferred
   * until the exception handler section has been parsed. Handlers must exist, with their virtual
   * usages, before any statement raises an exception. After the handlers are parsed, the deferred
   * statements run with a write hook and an exception hook installed. Anything still unparsed is
   * walked at the end.
   */
  private ValueNode preparse_BEGIN_END(SubprgBodyState state, ParseNode cur, List<ValueNode> children, SymbolTable symbols, int depth) {
    IdentifierNodeDeclared declaration = null;
    final ArrayList<IdentifierNode> parameters = new ArrayList<IdentifierNode>();
    PlsqlType returnType = null;
    final List<ExceptionHandler> exceptionHandlers = new ArrayList<ExceptionHandler>();
    final EnumSet<PlsqlException> allHandledExceptions = EnumSet.noneOf(PlsqlException.class);
    debugln(Debug.PARSE, "preparse_subprg_body cur=" + cur);
    final List<ParseNode> parseChildren = new ArrayList<ParseNode>(cur.children());
    // A value equal to the child count means nothing is deferred. It becomes BEGIN's index once
    // BEGIN is seen.
    int skippedParsing = parseChildren.size();
    for (int childIdx = 0; childIdx < parseChildren.size(); childIdx++) {
      final ParseNode pnode = parseChildren.get(childIdx);
      debugln(Debug.PARSE, "preparse_subprg_body child=" + pnode);
      switch (state) {
        case SEEKING_SUBPRG_SPEC:
          if (!is(pnode, "subprg_spec"))
            throw new IllegalArgumentException("While parsing " + cur + " got " + pnode + " instead of expected subprg_spec");
          declaration = parse(pnode, symbols, depth+1).asIdentiferNodeDeclared();
          state = SubprgBodyState.SEEKING_BEGIN;
          break;
        case SEEKING_BEGIN:
          if (is(pnode, "'BEGIN'")) {
            state = SubprgBodyState.SEEKING_EXCEPTION_HANDLERS;
            skippedParsing = childIdx; // Child [childIdx] == "begin"
            break;
          }
          parse(pnode, symbols, depth+1);
          break;
        case SEEKING_EXCEPTION_HANDLERS:
          if (is(pnode, "exception_handlers_opt")) {
            // In SKIP_TO_END no case matches, so later children are left to the final loop.
            // skippedParsing has already moved past the handler section by then.
            assert(exceptionHandlers.size()==0);
            state=SubprgBodyState.SKIP_TO_END;
            @SuppressWarnings("unchecked")
            final MultiNode<ExceptionHandler> ehn = (MultiNode<ExceptionHandler>) parse(pnode, symbols, depth+1);
            exceptionHandlers.clear();
            exceptionHandlers.addAll(ehn.getValues());
            for (final ExceptionHandler eh : exceptionHandlers)
              allHandledExceptions.addAll(eh.exceptions);
            
            final HashMap<String, Usage> escapedValues = new HashMap<String, Usage>();
            final AssignmentHook oldWrite = symbols.hookWrite(null);
            // Tracks the latest write to each name that resolves to the same declaration as in
            // this table. These are the values a handler could see when an exception is raised.
            symbols.hookWrite((usage, node, symtab) -> {
              final String varName = usage.getName();
              if (symtab.getDeclaration(varName)==symbols.getDeclaration(varName)) {
                escapedValues.put(varName, usage);
              }
              oldWrite.accept(usage, node, symtab);
            });
            
            // Mark data flow through exception handlers
            BiConsumer<EnumSet<PlsqlException>, ParseNode> oldExceptionHandler = symbols.hookExceptions(null);
            // For each raised set, a handler takes part if it lists one of the exceptions, or if
            // it has OTHERS and the exception is listed by no handler here. Every variable that
            // handler reads then gets flow from its latest write, or from the current table value
            // if the statements have not written it. Example: x := p, then a/b raising
            // ZERO_DIVIDE, with a handler for ZERO_DIVIDE that reads x, gives the path p -> x ->
            // (ZERO_DIVIDE) -> handler's x.
            symbols.hookExceptions((exceptSet, pos) -> {
              debugln(Debug.EXCEPTION, "...throws " + exceptSet + " at " + pos);
              boolean othersHandler = false;
              for (final ExceptionHandler handler : exceptionHandlers) {
                othersHandler |= handler.isOthers();
                boolean handles = false;
                String exceptionHandled = null;
                for (final PlsqlException ex : exceptSet) {
                  if (handler.getExceptions().contains(ex)) {
                    handles = true;
                    exceptionHandled = ex.toString();
                    debugln(Debug.EXCEPTION, handler + " handles " + ex);
                    break;
                  } else if (handler.isOthers()) {
                    if (!allHandledExceptions.contains(ex)) {
                      handles = true;
                      exceptionHandled = ex.toString();
                      debugln(Debug.EXCEPTION, handler + " OTHERS handles " + ex);
                      break;
                    }
                  }
                }
                if (handles) {
                  final HashMap<String, Usage> namesRefed = handler.getNamesRefed();
                  for (Map.Entry<String, Usage> nameUsage : namesRefed.entrySet()) {
                    final String var = nameUsage.getKey();
                    Usage virtualUsage = nameUsage.getValue();
                    Usage mostRecentWrite = escapedValues.get(var);
                    if (mostRecentWrite == null) {
                      mostRecentWrite = symbols.read(var);
                      assert(mostRecentWrite!=null);
                    }
                    // add() returns false for a write already linked to this handler, so only the
                    // first raising point after each write is recorded.
                    if (handler.flowedSources.add(mostRecentWrite)) {
                      // This middle usage carries the exception name in parentheses, which
                      // getEditorWarningOneLink shows as "(EXCEPTION)".
                      final Usage exceptionPos = new Usage(null, "(" + exceptionHandled + ")", mostRecentWrite.getType(), pos);
                      exceptionPos.from(mostRecentWrite);
                      virtualUsage.from(exceptionPos);
                    } else {
                      debugln(Debug.DATAFLOW, "   ignoring duplicate flow for " + mostRecentWrite + " into " + virtualUsage);
                    }
                  }
                }
              }
              // othersHandler is complete by now. When no handler here has OTHERS, the exceptions
              // no handler lists are passed with the same position to the previous hook, that is,
              // to an enclosing block.
              if (!othersHandler) {
                final EnumSet<PlsqlException> unhandled = EnumSet.noneOf(PlsqlException.class);
                for (PlsqlException ex : exceptSet) {
                  if (!allHandledExceptions.contains(ex))
                    unhandled.add(ex);
                }
                if (!unhandled.isEmpty()) {
                  debugln(Debug.EXCEPTION, "Unhandled exceptions " + unhandled);
                  oldExceptionHandler.accept(unhandled, pos);
                }
              }
            });
            // Parses the deferred children from BEGIN up to the handler section while the hooks
            // are active. The increment then skips the handler section itself.
            for (; skippedParsing < childIdx; skippedParsing++)
              parse(parseChildren.get(skippedParsing), symbols, depth+1);
            skippedParsing++;
            // Restores the previous hooks, so code after this block is not linked to these
            // handlers.
            symbols.hookWrite(oldWrite);
            symbols.hookExceptions(oldExceptionHandler);
          }
      }
    }
    // Parses whatever is left. If there was no handler section, this includes all statements from
    // BEGIN, parsed without the hooks.
    for (; skippedParsing < parseChildren.size(); skippedParsing++)
      parse(parseChildren.get(skippedParsing), symbols, depth+1);

    if (declaration != null) {
      final String name = declaration.getName(); 
      final PlsqlType functionType = new PlsqlType.Function(name, returnType, parameters);
      symbols.define(name + "()", functionType, cur);
      for (final IdentifierNode parm : parameters) {
        final Usage parmDef = symbols.define(parm.getName(), parm.getType(), parm.getPos());
        flowGraph.addSource(parmDef);
      }
    }

    return null;
  }
  private enum SubprgBodyState { SEEKING_SUBPRG_SPEC, SEEKING_BEGIN, SEEKING_EXCEPTION_HANDLERS, SKIP_TO_END }

  private ValueNode parse_assignment_stmt(ParseNode cur, List<ValueNode> children, SymbolTable symbols, int depth) {
    // Pattern identifier, ':' and expr; a non-null value after the expr fails the parse.
    final ValueNode[] values = orderedParse(cur, children, "identifier", "':'", "expr", null);
    if (values[3]!=null)
      throw new IllegalArgumentException("Failed to parse assignment from " + cur + " (values[3]=" + values[3] + ")");
    if (values[0]==null)
      throw new IllegalArgumentException("Assignment statment: Null LHS " + cur);
    final String name = values[0].asIdentifierNode().getName();
    final Usage declaration = symbols.getDeclaration(name);
    final List<Usage> propagatesFrom;
    if (values[2] == null)
      propagatesFrom = Collections.emptyList();
    else {
      final ExprNode exprN = values[2].asExprNode(symbols);
      propagatesFrom = exprN.getUsages();
      // Conversion exceptions from the expression type to the declared type are raised before the
      // write. Exception handlers are then linked to the variable's previous value, as the
      // assignment does not complete when the conversion fails.
      EnumSet<PlsqlException> exceptions = TypeConversion.conversionExceptions(exprN.getType(),
                                                                declaration.getType());
      if (!exceptions.isEmpty())
        symbols.exceptions(exceptions, cur);
    }

    final Usage newUse = symbols.write(declaration, cur);
    // Flow is linked only when the target's type is injectable. For other types the new usage has
    // no sources, so later reads of that variable do not trace back to the right-hand side.
    if (declaration.getType().isInjectable()) {
      for (final Usage use: propagatesFrom)
        newUse.from(use);
      debug(Debug.ASSIGNMENT, "Assignment: " + newUse + " [" + newUse.getType() + "] from: ");
      for (final Usage use: propagatesFrom)
        debug(Debug.ASSIGNMENT, " " + use);
      debugln(Debug.ASSIGNMENT, "");
    } else {
      debug(Debug.ASSIGNMENT, name + " is safe: " + declaration.getType());
    }

    return null;
  }

  /**
   * Takes the first child value as the name and the next "type" or "object_d_rhs" value as the
   * type. Only the declaration is recorded in the current table, with no flow from an initial
   * value.
   */
  private ValueNode parse_basic_d(ParseNode cur, List<ValueNode> children, SymbolTable symbols, int depth) {
    // basic_d: identifier link_special? object_d_rhs
    // object_d_rhs: "cursor" exp_list_opt? corresponding_clause_opt? "'IS'" select_statement   
    // | ob_construct_rhs        
    // ob_construct_rhs: constrained_type ("("constraint_expr_list")")?
    StringNode nameNode = null;
    PlsqlType type = null;
    BasicDState state = BasicDState.IDENTIFIER;
    for (final ValueNode node : children) {
      switch (state) {
        case IDENTIFIER:
          nameNode = node.asStringNode();
          state = BasicDState.TYPE;
          continue;
        case TYPE:
          if (node.nonterm.equals("type")) {
            type = node.asTypeNode().getType();
            state = BasicDState.DEFAULT;
            continue;
          }
          if (node.nonterm.equals("object_d_rhs")) {
            type = node.asTypeNode().getType();
            state = BasicDState.DEFAULT;
          }
          continue;
        // A value after the type is not supported here, and the exception raised is wrapped by
        // parse as an analysis failure.
        case DEFAULT:
          // Anything after the type is not supported
          throw new NullPointerException();
      }
    }
    if (nameNode==null || type==null)
      throw new IllegalArgumentException("Failed to parse basic_d from " + cur);
    
    final IdentifierNode id = new IdentifierNode(nameNode, nameNode.getName(), type);
    symbols.define(id.getName(), type, id.getPos());

    return null;
  }
  private enum BasicDState { IDENTIFIER, TYPE, DEFAULT, END }

  /**
   * Defines the name with an Exception type, which preparse_excptn_handler checks when a handler
   * names a user exception.
   */
  private ValueNode parse_excptn_d(ParseNode cur, List<ValueNode> children, SymbolTable symbols, int depth) {
      assert(children.size() == 2);
      StringNode nameNode = children.get(0).asStringNode();
      PlsqlType type = new PlsqlType.Exception();
      IdentifierNode id = new IdentifierNode(nameNode, nameNode.getName(), type);
      symbols.define(id.getName(), type, id.getPos());
      return null;
  }
    
  /**
   * Fires the continue hook that preparse_loop installed for the nearest loop scope.
   */
  private ValueNode parse_continue(@SuppressWarnings("unused") ParseNode cur, @SuppressWarnings("unused") List<ValueNode> children, SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    symbols.cont();
    return null;
  }

  /**
   * Joins the MultiNode<ExceptionHandler> of each non-null child into the first one. With no
   * handlers the result is null.
   */
  private ValueNode parse_excptn_handlers(@SuppressWarnings("unused") ParseNode cur, List<ValueNode> children, @SuppressWarnings("unused") SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    ValueNode ret = null;
    for (final ValueNode child: children) {
      if (child == null)
        continue;
      // The next line could throw a classcastexception, but this method should have an empty productionas or all child nodes should be MultiNode handlers
      @SuppressWarnings("unchecked")
      final MultiNode<ExceptionHandler>multiChild = (MultiNode<ExceptionHandler>) child;
      if (ret == null) {
        ret = multiChild;
        continue;
      }
      ((MultiNode<ExceptionHandler>)ret).addAll(multiChild.getValues());
    }
    return ret; // exception_handlers_opt
  }

  /**
   * Every usage read by the dynamic SQL expression becomes a sink: a new usage at this statement,
   * fed from the value that was read. An expression made only of literals has no usages and adds
   * no sink.
   */
  private ValueNode parse_exec_immediate_stmt(ParseNode cur, List<ValueNode> children, SymbolTable symbols, int depth) {
    final ValueNode[] values = orderedParse(cur, children, "expr", "into_list", null);
    // Pattern expr then into_list; a non-null value after into_list fails the parse.
    if (values[0]==null || values[2]!=null)
      throw new IllegalArgumentException("Failed to parse exec_immediate_stmt from " + cur);
    for (final Usage u : values[0].asExprNode(symbols).getUsages()) {
      final Usage exec = new Usage(u, cur);
      exec.from(u);
      flowGraph.addSink(exec);
    }
    
    return null;
  }

  /**
   * Fires the exit hook, so the nearest loop stores a snapshot of changed outer variables for its
   * exit values.
   */
  private ValueNode parse_exit(@SuppressWarnings("unused") ParseNode cur, @SuppressWarnings("unused") List<ValueNode> children, SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    symbols.exit();
    return null;
  }

  /**
   * Collects parameters from IdentifierNode children, or from the members of a MultiNode built by
   * merging several prm_spec values. Any other non-null child fails the parse.
   */
  private ValueNode parse_fml_part(@SuppressWarnings("unused") ParseNode cur, List<ValueNode> children, @SuppressWarnings("unused") SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    // In handled productions: prm_spec{1,*}(",","prm_spec")
    final List<IdentifierNode> parameters = new ArrayList<IdentifierNode>(children.size()-2);
    for (final ValueNode child : children) {
      if (child==null) continue;
      if (child instanceof IdentifierNode) {
        parameters.add((IdentifierNode)child);
        continue;
      }
      if (child instanceof MultiNode<?>) {
        @SuppressWarnings("unchecked")
        final MultiNode<ValueNode> multi = (MultiNode<ValueNode>)child;
        for (final ValueNode grandchild : multi.getValues()) {
          parameters.add((IdentifierNode)grandchild);
        }
        continue;
      }
      throw new IllegalArgumentException("Unexpected child " + child + " while parsing " + cur);
    }
    return new ParametersNode("fml_part", cur, parameters);
  }

  /**
   * If the function is unknown, or its type has no returnSafetyParmIndexes, the result depends on
   * every argument's usages. Otherwise it depends only on the listed argument positions. Example:
   * indexes {0} for f(a, b) give a result carrying a's usages only.
   */
  private ValueNode parse_function_call(ParseNode cur, List<ValueNode> children, SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    final ValueNode[] values = orderedParse(cur, children, "name", "paren_expr_list");
    if (values[0]==null || values[1]==null)
      throw new IllegalArgumentException("Failed to parse function_call from " + cur);
    final String name = values[0].asStringNode().getName();
    final List<ValueNode> parms = ((MultiNode<ValueNode> )values[1]).getValues();
    final Usage func = symbols.getDeclaration(name);
    // A declared name is expected to have a Function type; a name declared otherwise fails at the
    // cast.
    final PlsqlType.Function funcType = func==null ? null : (PlsqlType.Function)func.getType();
    final List<Usage>propagatesFrom = new ArrayList<Usage>();
    if (funcType == null || funcType.returnSafetyParmIndexes == null) {
      debugln(Debug.SYM_READ, "Dependency proagation for function " + name + " unknown; propagating from all variables");
      for (int idx=0; idx<parms.size(); idx++) {
        final ValueNode vn = parms.get(idx);
        if (vn != null)
          propagatesFrom.addAll(vn.asExprNode(symbols).getUsages());
      }
    } else {
      for (final int idx : funcType.returnSafetyParmIndexes) {
        final ValueNode vn = parms.get(idx);
        if (vn == null) {
          debugln(Debug.SYM_READ, "Known func " + name + " attempted propagation from null parameter #" + idx + ", ignored");
          continue;
        }
        propagatesFrom.addAll(vn.asExprNode(symbols).getUsages());
      }
    }
    // An unknown function is given a VARCHAR2 result type.
    final PlsqlType exprType;
    if (funcType == null)
      exprType = new PlsqlType.Scalar(PlsqlType.DataType.VARCHAR2);
    else
      exprType = funcType.returnType;
    return new ExprNode("function_call", cur, exprType, propagatesFrom);
  }

  /**
   * The type comes from the current declaration of the first token's text, and is null when the
   * name is undeclared.
   */
  private IdentifierNode parse_identifier(final ParseNode cur, final List<ValueNode> children, final SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    final String name = src.get(cur.from).content;
    final Usage decl = symbols.getDeclaration(name);
    final PlsqlType type = decl==null ? null : decl.getType();
    return new IdentifierNode("identifier", cur, name, type);
  }

  /**
   * For a FOR scheme, the index is child 1, IN is child 2 and loop_prm_spec is child 3. The index
   * is defined in the given scope, which is the loop scope, with FOR_IDX_TYPE. WHILE defines
   * nothing, and any other form fails.
   */
  private ValueNode parse_iteration_scheme(ParseNode cur, List<ValueNode> children, SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    final List<ParseNode> parseChildren = new ArrayList<ParseNode>(cur.children());
    final ParseNode child = parseChildren.get(0);
    if (is(child, "'FOR'")) {
      final IdentifierNode idx = children.get(1).asIdentifierNode();
      if (!is(parseChildren.get(2), "'IN'"))
        throw new IllegalArgumentException("Expecting IN after FOR");
      if (!is(parseChildren.get(3), "loop_prm_spec"))
        throw new IllegalArgumentException("Expecting loop_prm_spec after FOR <index> IN");
      symbols.define(idx.getName(), FOR_IDX_TYPE, idx.getPos());
    } else if(is(child, "'WHILE'")){
      // A WHILE loop declares no index variable
    } else
      throw new NullPointerException();
    return null;
  }

  /**
   * Wraps the first token's text and tags it "identifier" for the name and spec handlers.
   */
  private StringNode parse_decl_id(final ParseNode cur, @SuppressWarnings("unused") List<ValueNode> children, @SuppressWarnings("unused") SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    return new StringNode("identifier", cur, src.get(cur.from).content);
  }
  
  /**
   * Division and the MOD, REMAINDER and REM operators are aliases of this entry. Each one raises
   * ZERO_DIVIDE at this node, which the exception hooks link to handlers.
   */
  private ValueNode parse_division(ParseNode cur,
                       @SuppressWarnings("unused") List<ValueNode> children,
                       SymbolTable symbols,
                       @SuppressWarnings("unused") int depth) {
    symbols.exceptions(EnumSet.of(PlsqlException.ZERO_DIVIDE), cur);
    return null;
  }

  /**
   * Tagged with the node's first grammar symbol and holding its first token's text.
   */
  private StringNode parse_lexicalToken(final ParseNode cur, @SuppressWarnings("unused") List<ValueNode> children, @SuppressWarnings("unused") SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    return new StringNode(cur.content(0), cur, src.get(cur.from).content);
  }
  
  /**
   * Holds the text of the whole node, from content(src), instead of only the first token.
   */
  private StringNode parse_lexicalTokensAll(final ParseNode cur,
       @SuppressWarnings("unused") List<ValueNode> children,
       @SuppressWarnings("unused") SymbolTable symbols,
       @SuppressWarnings("unused") int depth) {
    return new StringNode(cur.content(0), cur, cur.content(src));
  }
  
  /**
   * Keeps the base type of the first child and ignores the constraint child, such as a length.
   */
  private TypeNode parse_constrained_type(final ParseNode cur, final List<ValueNode> children, @SuppressWarnings("unused") SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    final TypeNode typeNode = children.get(0).asTypeNode();
    @SuppressWarnings("unused")
    final
    ValueNode constraint = children.get(1);
    return typeNode;
  }

  /**
   * Every datetime type is treated as a DATE scalar.
   */
  private TypeNode parse_datetime_link_expanded_n(final ParseNode cur, @SuppressWarnings("unused") List<ValueNode> children,
                                                  @SuppressWarnings("unused") SymbolTable symbols,
                                                  @SuppressWarnings("unused") int depth)
  {
    // constrained_type: unconstrained_type_wo_datetime ("("constraint_expr_list")")?
    // unconstrained_type_wo_datetime: datetime_link_expanded_n | unconstrained_type_wo_datetime_n_wo_datetime
    return new TypeNode("type", cur, new PlsqlType.Scalar(PlsqlType.DataType.DATE));
  }
  
  /**
   * The key is content(0) followed by each later child's first symbol, separated by spaces, and it
   * is looked up in ScalarDataTypeMap. Example: a node dispatched as 'VARCHAR2' with no children
   * gives the key "'VARCHAR2'" and VARCHAR2. A key not in the map fails the parse.
   */
  private TypeNode parse_unconstrained_type_wo_datetime(final ParseNode cur,
       @SuppressWarnings("unused") List<ValueNode> children,
       @SuppressWarnings("unused") SymbolTable symbols,
       @SuppressWarnings("unused") int depth) {
    final List<ParseNode>nodes = new ArrayList<ParseNode>(cur.children()); 
    final StringBuffer sb=new StringBuffer(cur.content(0));
    for (int i=1; i< nodes.size(); i++)
      sb.append(" " + nodes.get(i).content(0));
    final PlsqlType.DataType datatype = ScalarDataTypeMap.get(sb.toString());
    if (datatype!=null) {
      return new TypeNode("type", cur, new PlsqlType.Scalar(datatype));
    }
    debugln(Debug.PARSE, "Didn't recognize " + cur.content(0) + "(" + sb.toString() + ") as a type");
    throw new IllegalArgumentException("Failed to parse " + cur + " as 'type'");
  }

  private ValueNode parse_name(final ParseNode cur, final List<ValueNode> children, @SuppressWarnings("unused") SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    // A single child passes through unchanged. Otherwise the non-null child names are joined with
    // "." and the result is positioned at the last of them. Null when every child value is null.
    if (children.size()==1) return children.get(0);
    String name = "";
    String separator = "";
    ValueNode sample = null;
    for (final ValueNode child : children) {
      if (child!=null) {
        name += separator + child.asStringNode().getName();
        separator = ".";
        sample = child;
      }
    }
    if (sample != null)
      return new StringNode("name", sample.getPos(), name);
    return null;
  }
  
  private StringNode parse_null(@SuppressWarnings("unused") ParseNode cur, @SuppressWarnings("unused") List<ValueNode> children, @SuppressWarnings("unused") SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    return null;
  }
  
  /**
   * Double.valueOf reads the literal. Finite whole values become PLS_INTEGER and others
   * BINARY_DOUBLE, so "3" gives PLS_INTEGER and "2.5" or "1e400" (infinite) give BINARY_DOUBLE.
   * There are no usages, so a literal carries no flow.
   */
  private ValueNode parse_numeric_literal(final ParseNode cur, final List<ValueNode> children,
                                          @SuppressWarnings("unused") SymbolTable symbols,
                                          @SuppressWarnings("unused") int depth) {
    assert(children.size()==0);
    assert(cur.to==cur.from+1);
    final String lit = src.get(cur.from).content;
    final double val = Double.valueOf(lit);
    final PlsqlType type;
    if (val==Math.floor(val) && !Double.isInfinite(val))
      type = new PlsqlType.Scalar(PlsqlType.DataType.PLS_INTEGER);
    else
      type = new PlsqlType.Scalar(PlsqlType.DataType.BINARY_DOUBLE);
    return new ExprNode("expr", cur, type, Collections.emptyList());
  }

  /**
   * Uses the type of the first child and ignores any constraint list.
   */
  private TypeNode parse_object_d_rhs(ParseNode cur, List<ValueNode> children, @SuppressWarnings("unused") SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    // ob_construct_rhs: constrained_type ("("constraint_expr_list")")?
    return children.get(0).asTypeNode();
  }

  private StringNode parse_grammarToken (final ParseNode cur, @SuppressWarnings("unused") List<ValueNode> ignore, @SuppressWarnings("unused") SymbolTable ignore2, @SuppressWarnings("unused") int ignore3) {
    // This lexer token indicates which grammar token is being parsed
    return new StringNode(cur.content(0), cur, cur.content(0));
  }

  /**
   * The first and last children must have null values, as the parentheses do. All values between
   * them are returned in order, nulls included.
   */
  private ValueNode parse_paren_expr_list(final ParseNode cur, final List<ValueNode> children, @SuppressWarnings("unused") SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    final MultiNode<ValueNode> ret = new MultiNode<ValueNode>("paren_expr_list", cur);
    if ( children.get(0)==null && children.get(children.size()-1)==null) {
      for (int i = 1; i < children.size()-1; i++)
        ret.add(children.get(i));
      return ret;
    }
    throw new IllegalStateException("parse_paren_expr_list: Unexpected values " + children.get(0) + ", " + children.get(children.size()-1) + " while parsing " + cur);
  }
  
  /**
   * Merges the non-null values. If the first value is a MultiNode it is extended. If only the
   * second is, the first value is appended after that node's members. Example: A then M{B, C}
   * gives M{B, C, A}; A then B gives a new {A, B}.
   */
  private ValueNode parse_parm_list_opt(@SuppressWarnings("unused") ParseNode cur, @SuppressWarnings("unused") List<ValueNode> children, @SuppressWarnings("unused") SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    // In grammar tokens, expr{1,*}(sep=",")
    ValueNode firstChild = null;
    MultiNode<ValueNode>mergedChildren = null;
    for(final ValueNode child : children) {
      if (child==null) continue;
      if (firstChild==null) {
        firstChild=child;
        continue;
      }
      if (mergedChildren==null) {
        if (firstChild instanceof MultiNode<?>) {
          @SuppressWarnings("unchecked")
          final MultiNode<ValueNode> mn = ((MultiNode<ValueNode>)firstChild);
          mergedChildren = mn;
          mergedChildren.add(child);
          continue;
        }
        if (child instanceof MultiNode<?>) {
          @SuppressWarnings("unchecked")
          final MultiNode<ValueNode> mn = ((MultiNode<ValueNode>)child);
          mergedChildren = mn;
          mergedChildren.add(firstChild);
          continue;
        }
        mergedChildren = new MultiNode<ValueNode>(firstChild.nonterm, firstChild.getPos());
        mergedChildren.add(firstChild);
        mergedChildren.add(child);
        continue;
      }
      mergedChildren.add(child);
    }
    if (mergedChildren != null)
      return mergedChildren;
    return firstChild;
  }

  /**
   * Needs identifier and type values, with nothing non-null after the type. Modes come from
   * children whose first symbol, after quotes are removed, is IN, OUT or NOCOPY; for example 'IN'
   * gives ParameterMode.IN.
   */
  private ValueNode parse_prm_spec(final ParseNode cur, final List<ValueNode> children, @SuppressWarnings("unused") SymbolTable symbols, final int depth) {
    // prm_spec_unconstrained_type: expr ("IN"|"OUT"|"NOCOPY") "="">" expr
    //                            | identifier  ("IN"|"OUT"|"NOCOPY")?  type ("DEFAULT"|":=") expr
    print(cur, depth);
    final ValueNode[] values = orderedParse(cur, children, "identifier", "type", null);
    if (values[0]==null || values[1]==null || values[2]!=null)
      throw new IllegalArgumentException("Failed to parse parse_prm_spec from " + cur);
    final EnumSet<ParameterMode>modes = EnumSet.noneOf(ParameterMode.class);
    for (ParseNode child: cur.children()) {
      String childString = child.content(0);
      childString = childString.replaceAll("[']", "");
      switch (childString) {
        case "IN":
        case "OUT":
        case "NOCOPY":
          modes.add(ParameterMode.valueOf(childString));
          debugln(Debug.PARSE, "Mode " + childString);
      }
      
    }
    
    final StringNode declId = values[0].asStringNode();
    final TypeNode typeNode = values[1].asTypeNode();
    final PlsqlType type = typeNode.getType();
    final IdentifierNode id = new IdentifierNode(declId, declId.getName(), type);
    id.setModes(modes);
    
    return id;
  }
  enum ParameterMode { IN, OUT, NOCOPY }

  /**
   * Walks child values and parse nodes together through the iterator, so the expr value is found
   * by its node's symbol. symbols.retrn receives it, or null for a bare RETURN. An unexpected
   * non-null child fails the parse.
   */
  private ValueNode parse_return(ParseNode cur, List<ValueNode> children, SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    // return_stmt: "RETURN" expr? ";"
    ExprNode exprNode = null;
    final Iterator<ParseNode> nodeItr = cur.children().iterator();
    for (final ValueNode child: children) {
      final ParseNode node = nodeItr.next();
      if (child == null)
        continue;
      if (is(node, "'RETURN'"))
        continue;
      if (is(node, "expr")) {
        exprNode = child.asExprNode(symbols);
        continue;
      }
      if (child.nonterm.equals("';'"))
        continue;
      throw new NullPointerException();
    }
    symbols.retrn(exprNode);
    return null;
  }

  @SuppressWarnings("unused")
  private ValueNode parse_range(ParseNode cur, List<ValueNode> children, SymbolTable symbols, int depth) {
    return null;
  }
  
  /**
   * CHAR type sized by the length of the token text, with no usages.
   */
  private ValueNode parse_string_literal(final ParseNode cur, final List<ValueNode> children,
                                         @SuppressWarnings("unused") SymbolTable symbols,
                                         @SuppressWarnings("unused") int depth) {
    assert(children.size()==0);
    assert(cur.to==cur.from+1);
    final int size = src.get(cur.from).content.length();
    final PlsqlType type = new PlsqlType.Scalar(PlsqlType.DataType.CHAR, size);
    return new ExprNode("expr", cur, type, Collections.emptyList());
  }
  
  /**
   * Folds non-null children into one ExprNode that starts from the first child's type and a copy
   * of its usages. ExprNode.merge adds each later child and returns the exceptions the combination
   * can raise, which are reported at this node. A single child is returned unchanged.
   */
  private ValueNode parse_typical_expr(@SuppressWarnings("unused") ParseNode cur, List<ValueNode> children, SymbolTable symbols, @SuppressWarnings("unused") int depth) {
    ExprNode firstChild = null;
    ExprNode mergedChildren = null;
    for(final ValueNode child : children) {
      if (child==null) continue;
      final ExprNode exp = child.asExprNode(symbols);
      if (firstChild==null) {
        firstChild = exp;
        continue;
      }
      if (mergedChildren==null){
        mergedChildren = new ExprNode("expr", cur, firstChild.getType(), new ArrayList<Usage>(firstChild.getUsages()));
      }
      EnumSet<PlsqlException> exceptions = mergedChildren.merge(exp);
      if (!exceptions.isEmpty())
        symbols.exceptions(exceptions, cur);
    }
    if (mergedChildren!=null)
      return mergedChildren;
    return firstChild;
  }
  
  /**
   * Handler entry for one grammar symbol. equiv is the symbol it stands for (itself by default),
   * and untyped results are tagged with it. parser runs after the children; beforeChild runs in
   * place of the child walk. initialize copies both handlers from the equiv entry when parser is
   * null.
   */
  private class DispatchInfo{
    String nonterm, equiv;
    int priority;
    NodeParser parser, beforeChild;
    private DispatchInfo(String nonterm, String equiv, int priority, NodeParser parser, NodeParser beforeChild)
    {
      this.nonterm=nonterm;
      this.equiv = equiv==null ? nonterm : equiv;
      this.priority=priority;
      this.parser=parser;
      this.beforeChild=beforeChild;
    }
    private DispatchInfo(String nonterm, String equiv, NodeParser parser)
    {
    
      this(nonterm, equiv, DISPATCH_INFO_DEFAULT_PRIORITY, parser, null);
    }
    private DispatchInfo(String nonterm, String equiv, NodeParser parser, NodeParser beforeChild)
    {
    
      this(nonterm, equiv, DISPATCH_INFO_DEFAULT_PRIORITY, parser, beforeChild);
    }
    @Override
    public String toString(){
      return nonterm + (equiv==null ? " " : " (= " + equiv + ") ") + beforeChild + " then " + parser;
    }
  }

  /**
   * Position sets priority, and earlier entries win when a node carries several symbols. Example:
   * a node that is both "identifier" (index 3) and "expr" (index 22) is handled as an identifier.
   */
  private final DispatchInfo dispatchInfoData[] = {
      new DispatchInfo("function_call", null, (cur, ch, symbols, depth) -> parse_function_call(cur, ch, symbols, depth)),
      new DispatchInfo("paren_expr_list", null, (cur, ch, symbols, depth) -> parse_paren_expr_list(cur, ch, symbols, depth)),
      new DispatchInfo("decl_id", null, (cur, ch, symbols, depth) -> parse_decl_id(cur, ch, symbols, depth)),
      new DispatchInfo("identifier", null, (cur, ch, symbols, depth) -> parse_identifier(cur, ch, symbols, depth)),
      new DispatchInfo("name", null, (cur, ch, symbols, depth) -> parse_name(cur, ch, symbols, depth)),
      new DispatchInfo("numeric_literal", null, (cur, ch, symbols, depth) -> parse_numeric_literal(cur, ch, symbols, depth)),
      new DispatchInfo("string_literal", null, (cur, ch, symbols, depth) -> parse_string_literal(cur, ch, symbols, depth)),
      new DispatchInfo("range", null, (cur, ch, symbols, depth) -> parse_range(cur, ch, symbols, depth)),
      new DispatchInfo ("sim_expr_DBLDOT__sim_expr", "range", null ),
      new DispatchInfo("return_stmt", null, (cur, ch, symbols, depth) -> parse_return(cur, ch, symbols, depth)),
      new DispatchInfo ("'RETURN'", "return_stmt", null ),
      new DispatchInfo ("'CONTINUE'", "continue_stmt", null ),
      new DispatchInfo("continue_stmt", null, (cur, ch, symbols, depth) -> parse_continue(cur, ch, symbols, depth)),
      new DispatchInfo("exit_stmt", null, (cur, ch, symbols, depth) -> parse_exit(cur, ch, symbols, depth)),
      new DispatchInfo("iteration_scheme", null, (cur, ch, symbols, depth) -> parse_iteration_scheme(cur, ch, symbols, depth)),
      new DispatchInfo("excptn_handler", null, null, (cur, ch, symbols, depth) -> preparse_excptn_handler(cur, ch, symbols, depth)),
      new DispatchInfo("excptn_handlers", null, (cur, ch, symbols, depth) -> parse_excptn_handlers(cur, ch, symbols, depth)),
      new DispatchInfo("if_stmt", null, null, (cur, ch, symbols, depth) -> preparse_if(cur, ch, symbols, depth)),
      new DispatchInfo("loop_stmt", null, null, (cur, ch, symbols, depth) -> preparse_loop(cur, ch, symbols, depth)),
      new DispatchInfo ("subprg_spec", null, null, (cur, ch, symbols, depth) -> preparse_subprg_spec(cur, ch, symbols, depth) ),
      new DispatchInfo ("subprg_body", null, null, (cur, ch, symbols, depth) -> preparse_subprg_body(cur, ch, symbols, depth) ),
      new DispatchInfo ("block_stmt", null, null, (cur, ch, symbols, depth) -> preparse_block_stmt(cur, ch, symbols, depth) ),
      new DispatchInfo("expr", null, (cur, ch, symbols, depth) -> parse_typical_expr(cur, ch, symbols, depth)),
      new DispatchInfo("and_expr",  "expr", null), 
      new DispatchInfo("arith_expr",  "expr", null), 
      new DispatchInfo("parm_list_opt", null, (cur, ch, symbols, depth) -> parse_parm_list_opt(cur, ch, symbols, depth)),
      new DispatchInfo ("(divisionoperation)", null, (cur, ch, symbols, depth) -> parse_division(cur, ch, symbols, depth) ),
      new DispatchInfo ("'/'", "(divisionoperation)", null ),
      new DispatchInfo ("'MOD'", "(divisionoperation)", null ),
      new DispatchInfo ("'REMAINDER'", "(divisionoperation)", null ),
      new DispatchInfo ("'REM'", "(divisionoperation)", null ),
      new DispatchInfo ("datetime_link_expanded_n", null, (cur, ch, symbols, depth) -> parse_datetime_link_expanded_n(cur, ch, symbols, depth) ),
      new DispatchInfo ("unconstrained_type", "type", null ),
      new DispatchInfo ("unconstrained_type_wo_datetime", "type", null ),
      new DispatchInfo ("constrained_type", null, (cur, ch, symbols, depth) -> parse_constrained_type(cur, ch, symbols, depth) ),
      new DispatchInfo("object_d_rhs", null, (cur, ch, symbols, depth) -> parse_object_d_rhs(cur, ch, symbols, depth)),
      new DispatchInfo ("type", null, (cur, ch, symbols, depth) -> parse_unconstrained_type_wo_datetime(cur, ch, symbols, depth) ),
      new DispatchInfo("fml_part", null, (cur, ch, symbols, depth) -> parse_fml_part(cur, ch, symbols, depth)),
      new DispatchInfo("assignment_stmt", null, (cur, ch, symbols, depth) -> parse_assignment_stmt(cur, ch, symbols, depth)),
      new DispatchInfo("excptn_d", null, (cur, ch, symbols, depth) -> parse_excptn_d(cur, ch, symbols, depth)),
      new DispatchInfo("basic_d", null, (cur, ch, symbols, depth) -> parse_basic_d(cur, ch, symbols, depth)),
      new DispatchInfo("prm_spec", null, (cur, ch, symbols, depth) -> parse_prm_spec(cur, ch, symbols, depth)),
      new DispatchInfo("exec_immediate_statement", null, (cur, ch, symbols, depth) -> parse_exec_immediate_stmt(cur, ch, symbols, depth))
    };
  /**
   * Placeholder priority that initialize replaces with each entry's index. The data type keyword
   * entries are set to 0 directly.
   */
  private final int DISPATCH_INFO_DEFAULT_PRIORITY=100000;
  /**
   * Maps each symbol to its entry; a later put for the same key replaces the earlier one.
   */
  private final Map<String, DispatchInfo> dispatch = new HashMap<String, DispatchInfo>();
  /**
   * Keys "symbol:general" make is() treat a symbol as the general one. is() reads only the keys,
   * through containsKey.
   */
  Map<String, BiFunction<ValueNode, SymbolTable, ValueNode>> acceptableSubstitutions = new HashMap<String, BiFunction<ValueNode, SymbolTable, ValueNode>> ();
  
  
  
  /**
   * Numbers the entries by order, resolves aliases to their target's handlers, registers alias
   * substitutions, and adds a priority-0 type entry for every data type keyword.
   */
  private void initialize() {
    int priority = 0;
    for (DispatchInfo di : dispatchInfoData) {
      if (di.priority == DISPATCH_INFO_DEFAULT_PRIORITY) {
        di.priority = priority;
        priority++;
      }
      dispatch.put(di.nonterm, di);
    }
    
    // Every alias in dispatchInfoData names an entry that has its own parser, so HashMap iteration
    // order does not change what is copied. Example: "'MOD'" gets parse_division, and is() accepts
    // it as "(divisionoperation)".
    for (DispatchInfo di: dispatch.values()) {
      if (di.parser == null) {
        final DispatchInfo alt = dispatch.get(di.equiv);
        di.parser = alt.parser;
        di.beforeChild = alt.beforeChild;
      }
      if ( di.equiv != null && !di.nonterm.equals(di.equiv))
        acceptableSubstitutions.put(di.nonterm + ':' + di.equiv,
                                    (BiFunction<ValueNode, SymbolTable, ValueNode>) (value,symbols) -> value.asExprNode(symbols));
    }
    // Each DataType keyword, quoted as the grammar spells it, maps to its DataType and gets the
    // type handler at priority 0. A keyword node is then handled as a type ahead of nearly every
    // other symbol.
    final DispatchInfo typeDi = dispatch.get("unconstrained_type_wo_datetime");
    for (PlsqlType.DataType datatype : EnumSet.allOf(PlsqlType.DataType.class)) {
      final String word = "'" + datatype.toString() +"'";
      ScalarDataTypeMap.put(word, datatype);
      final DispatchInfo wordDi = new DispatchInfo(word, null, typeDi.parser, typeDi.beforeChild);
      wordDi.priority=0;
      dispatch.put(word, wordDi);
    }
    // Substitutions registered with null functions count only as is() matches.
    acceptableSubstitutions.put("identifier:expr", (BiFunction<ValueNode, SymbolTable, ValueNode>) (value,symbols) -> value.asExprNode(symbols));
    acceptableSubstitutions.put("and_expr:expr", null);
    acceptableSubstitutions.put("arith_expr:expr", null);
    acceptableSubstitutions.put("term:expr", null);
    acceptableSubstitutions.put("prm_spec_unconstrained_type:type", null);
    acceptableSubstitutions.put("unconstrained_type_wo_datetime_wo_national:type", null);
    acceptableSubstitutions.put("unconstrained_type_wo_national:type", null);
  }
  /**
   * Filled by initialize, which runs inside the constructors after field initializers, so the map
   * exists when it is used.
   */
  private final HashMap<String, PlsqlType.DataType> ScalarDataTypeMap = new HashMap<>();

  private enum Debug {
    SYM_WRITE, SYM_READ, PARSE, DATAFLOW, LOOP_AND_BLOCK, IF_ENDIF, ASSIGNMENT, EXCEPTION, WARNING, MISC
  }
  /**
   * With DEBUG false, debugln and debug print nothing, though callers still build their message
   * strings.
   */
  private static final boolean DEBUG = false;
  /**
   * Every category prints when DEBUG is on.
   */
  private static final EnumSet<Debug> debugMsgTypes = EnumSet.allOf(Debug.class);
  private static void debugln(final Debug msgType, final String msg) {
    if (DEBUG) {
      if (debugMsgTypes.contains(msgType))
        System.out.println(msg);
    }
  }
  private static void debug(final Debug msgType, final String msg) {
    if (DEBUG) {
      if (debugMsgTypes.contains(msgType))
        System.out.print(msg);
    }
  }
}
