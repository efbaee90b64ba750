package oracle.dbtools.app;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.util.Pair;
import oracle.dbtools.util.Service;

/**
 * Extracts fragments of SQL statements by running the Arbori program recognize.prg.<br/>
 * E.g. {@code getList(input, "columnSelect") } returns the text of the elements matched by recognize.prg under the name columnSelect.<br/>
 * A symbol that recognize.prg doesn't define yet is added to the program on the fly.
 */
public class SqlRecognizer {
  /** Directory on class path of the Arbori programs. */
  final static String path = "/oracle/dbtools/app/";

  public static void main(String[] args) throws Exception {
    String input = "SELECT &1, :2, ? FROM x;";
    test("SELECT &1, :2, ? FROM x;");
  }

  private static void test(String input) {
    System.out.println(fragmentAtLocation(input, "identifier"));
  }

  public SqlRecognizer() {
  }

  /**
   * Runs recognition over the input with surrounding braces removed
   * 
   * @throws SyntaxError
   *           when the program run reports one
   */
  public SqlRecognizer(String input) {
    input = massage(input);
    List<LexerToken> src = Lexer.parse(input);
    recognize(input, src, null);
  }

  /**
   * Runs recognize.prg over the input.
   * 
   * @return Map from quoted predicate names (unquoted) to the set of spans they matched, or null on failure
   */
  public Map<String, Set<Long>> recognize(String input, List<LexerToken> src) {
    return recognize(input, src, null);
  }

  public Map<String, Set<Long>> recognize(String input, List<LexerToken> src, String extraSymbol) {
    try {
      String recognitionPrg = Service.readFile(Obfuscator.class, path + "recognize.prg");
      if (extraSymbol != null) {
         // add a predicate for the symbol unless the program already defines one
         List<LexerToken> tmp = Lexer.parse(recognitionPrg);
         boolean found = false;
         LexerToken prior = null;
         for (LexerToken t : tmp) {
           // A symbol counts as already defined only when its quoted name is directly followed by
           // a colon token, i.e. it heads a predicate definition; a mere reference to it does not
           // count.
           if (":".equals(t.content) && prior != null && prior.content.equals("\"" + extraSymbol + "\"")) {
             found = true;
             break;
           }
           prior = t;
         }
         if (!found) {
           // For extraSymbol "withClause" this appends: "withClause": [withClause) withClause; so
           // the recognizer reports every node of that grammar symbol.
           recognitionPrg += "\n\"" + extraSymbol + "\": [" + extraSymbol + ") " + extraSymbol + ";";
         }
      }
      SqlProgram program = new SqlProgram(recognitionPrg, this, null, null, false);
      Map<String, MaterializedPredicate> predicateVectors = program.run(input, this);
      Map<String, Set<Long>> ret = new TreeMap<String, Set<Long>>();
      for (String key : predicateVectors.keySet()) {
        // Only quoted predicate names are reported; unquoted ones are intermediate results of the
        // program.
        if (!key.startsWith("\"")) {
          continue;
        }
        // Strips the surrounding quotes, e.g. "\"tableFrom\"" becomes "tableFrom".
        String unquotedPredicateName = key.substring(1, key.length() - 1);
        fetch(unquotedPredicateName, src, predicateVectors, ret);
      }
      return ret;
    } catch (SyntaxError e) {
      throw e;
    } catch (AssertionError e) {
      System.err.println(e.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;

  }

  private void fetch(String predicate, List<LexerToken> src, Map<String, MaterializedPredicate> predicateVectors, Map<String, Set<Long>> ret) {
    MaterializedPredicate symbols = predicateVectors.get("\"" + predicate + "\"");
    Set<Long> intervals = new HashSet<Long>();
    // A predicate without an attribute of its own name produces no entry in the result map.
    if (null == symbols.getAttribute(predicate)) {
      return;
    }
    ret.put(predicate, intervals);
    for (Tuple t : symbols.getTuples()) {
      ParseNode pc = symbols.getAttribute(t, predicate);
      LexerToken f = src.get(pc.from);
      LexerToken t1 = src.get(pc.to - 1);
      // Packs the character offsets from the first token's begin to the last token's end into one
      // long; pc.to is exclusive, hence to - 1.
      intervals.add(Service.lPair(f.begin, t1.end));
    }
  }

  /**
   * Fragments of the given string matched by the target symbol
   * 
   * @return Substrings sorted by start offset
   */
  public static Map<Integer, String> fragmentAtLocation(String input, String targetSymbol) {
    List<LexerToken> src = Lexer.parse(input);
    return fragmentAtLocation(input, src, targetSymbol);
  }

  /**
   * Fragments on a known token sequence
   * 
   * @return Substrings sorted by start offset
   */
  public static Map<Integer, String> fragmentAtLocation(String input, List<LexerToken> src, String targetSymbol) {
    SqlRecognizer o = new SqlRecognizer();
    Map<Integer, String> ret = new TreeMap<Integer, String>();
    Map<String, Set<Long>> output = o.recognize(input, src, targetSymbol);
    // A null result from recognize fails here with a NullPointerException.
    for (String symbol : output.keySet()) {
      if (targetSymbol.equals(symbol)) {
        for (Long interval : output.get(symbol)) {
          int from = Service.lX(interval);
          int to = Service.lY(interval);
          // Spans starting at the same offset collapse to one entry; the last one written wins.
          ret.put(from, input.substring(from, to));
        }
      }
    }
    return ret;
  }

  /**
   * Fragments of the target symbol as a list in order of position
   */
  public static List<String> getList(String input, String targetSymbol) {
    Map<Integer, String> tmp = fragmentAtLocation(input, targetSymbol);
    List<String> ret = new LinkedList<String>();
    int lastPos = -1;
    for (int pos : tmp.keySet()) {
      // TreeMap keys are strictly ascending, so this only holds the sort order as a rule.
      if(pos <=lastPos){throw new AssertionError("pos <= lastPos");}
      ret.add(tmp.get(pos));
      lastPos = pos;
    }
    return ret;
  }

  public static List<String> getColumns(String input) {
    return getList(input, "columnSelect");
  }

  /**
   * Map columns names in select list to columns from original table
   * 
   * @return Plain columns map to themselves, aliased columns map alias to column expression
   */
  public static Map<String, String>  getColumnMap(String input) {
    List<String> columns = getColumns(input);
    HashMap<String, String> ret = new HashMap<String, String>();
    SqlEarley earley = SqlEarley.newPartialRecognizer(new String[] {"select_term"});
    for(String column : columns) {
      List<LexerToken> src = Lexer.parse(column);
      ParseNode root = earley.parse(src);
      // A term whose root is a column is a plain column and maps to itself.
      if(root.contains("column")) {
        ret.put(column, column);
        continue;
      }
      String colexpr = null;
      String alias = null;
      for (ParseNode child : root.children()) {
        if(child.contains("column")){
         colexpr = column.substring(src.get(child.from).begin, src.get(child.to-1).end);
        }
        if(child.contains("as_alias")) {
          // The alias is the last token of the as_alias node, so "AS x" yields "x".
          alias = column.substring(src.get(child.to-1).begin, src.get(child.to-1).end);
        }
      }
      // Expressions that are not a plain column, or that have no alias, are left out of the map.
      if(colexpr != null && alias != null) {
        ret.put(alias, colexpr);
      }
    }
    return ret;
  }
  
  public static List<String> getTables(String input) {
    return getList(input, "tableFrom");
  }

  /**
   * Get list of all tables, views, synonyms
   * 
   * @return List of tables, views, synonyms used in input
   *
   */
  public static List<String> getAllTables(String input) {
    SqlRecognizer o = new SqlRecognizer();
    // The recognize run fills tables through the allTables callback, called by name from the
    // Arbori program.
    o.tables = new LinkedList<String>();
    List<LexerToken> src = Lexer.parse(input);
    o.recognize(input, src);
    return o.tables;
  }

  public static List<String> getPredicates(String input) {
    return getList(input, "predicateWhere");
  }

  public static List<String> getOrderBy(String input) {
    return getList(input, "orderBy");
  }

  public static List<String> getGroupBy(String input) {
    return getList(input, "groupBy");
  }

  public static List<String> getStatements(String input) {
    input = massage(input);
    return getList(input, "sql_statement");
  }

  public static List<String> getAssignedBinds(String input) {
    input = massage(input);
    return getList(input, "assignedBind");
  }

  public static int[] getMatchRecognizeProblematicSymbols(String input) {
    Map<Integer, String> map = fragmentAtLocation(input, "matchRecognizeProblematicSymbols");
    int[] ret = new int[map.size()];
    int pos = 0;
    for (int i : map.keySet()) {
      ret[pos++] = i;
    }
    return ret;
  }

  /**
   * Span of the WITH clause
   * 
   * @return span of the first match, or null if there is none
   * 
   */
  public static Pair<Integer, Integer> getWithClauseSpan(String input) {
    SqlRecognizer o = new SqlRecognizer();
    Map<Integer, String> ret = new TreeMap<Integer, String>();
    List<LexerToken> src = Lexer.parse(input);
    Map<String, Set<Long>> output = o.recognize(input, src, "withClause");
    for (String symbol : output.keySet()) {
      if ("withClause".equals(symbol)) {
        for (Long interval : output.get(symbol)) {
          int from = Service.lX(interval);
          int to = Service.lY(interval);
          // Returns the first span in the set's iteration order, which need not be the earliest
          // one.
          return new Pair<Integer, Integer>(from, to);
        }
      }
    }
    return null;
  }

  // get rid of braces

  private static String massage(String input) {
    input = input.trim();
    // Braces are removed only when there is something between them; "{}" stays as it is.
    if (2 < input.length() && input.startsWith("{") && input.endsWith("}")) {
      input = input.substring(1, input.length() - 1);
    }
    return input;
  }

  public static Map<Integer, String> getUserOrRole(String input) {
    Map<Integer, String> ret = fragmentAtLocation(input, "role");
    // Role matches take precedence; user matches are looked up only when no role was found.
    if (0 < ret.size()) {
      return ret;
    }
    return fragmentAtLocation(input, "user");
  }

  private List<String> tables = new LinkedList<String>();
  private Map<String, String> objects = new HashMap<String, String>();
  private LinkedList<String> names = new LinkedList<String>();
  /**
   * Referenced type names
   */
  private List<String> references = new LinkedList<String>();


  public List<String> getObjectNames() {
    return names;
  }

  public String getObjectType(String name) {
    String ret = objects.get(name);
    if(ret != null) {
      return ret;
    }
    // The second lookup uses the name normalized by Service.handleMixedCase when the exact name is
    // not a key.
    return objects.get(Service.handleMixedCase(name));
    
  }

  static String[] builtInTypePrefixes = new String[] {"CHAR", "VARCHAR","NCHAR", "NVARCHAR", "DATE", "TIMESTAMP", "INTERVAL", "BLOB", "CLOB", "NCLOB", "BFILE", "LONG", "RAW", "NUMBER", "FLOAT", "BINARY", "ROWID", "UROWID"};
  
  /**
   * Referenced types that don't start with a built-in type prefix
   * 
   * @return Distinct type names in order of first reference
   */
  public List<String> getReferencedTypes() {
    List<String> ret = new LinkedList<String>();
    l1:
    for(String t : references) {
      for(String b : builtInTypePrefixes) {
    	// This is a prefix test, so "VARCHAR2" or "NUMBER(10)" is treated as built in.
    	if(t.toUpperCase().startsWith(b)){   
          continue l1;
    	}
      }
      if(!ret.contains(t)) {
        ret.add(t);
      }
    }
    return ret;
  }

  /**
   * Start offsets of the fragments matched as "return"
   * 
   * @return Offsets in ascending order
   */
  public static int[] getReturns(String input) {
    Map<Integer, String> map = fragmentAtLocation(input, "return");
    int[] ret = new int[map.size()];
    int pos = 0;
    for (int i : map.keySet()) {
      ret[pos++] = i;
    }
    return ret;
  }

  /**
   * Masks passwords in the statement with asterisks, also the encryption password after a data pump -enp/-encryptionpassword option.
   * Substitution variables are left as they are.
   * 
   * @return Statement of the same length with passwords masked
   */
  public static String reductPwd(String stmt) {
    String ret = stmt;
    List<LexerToken> src = Lexer.parse(ret);
    Map<Integer, String> map = fragmentAtLocation(ret, src, "pwd");
    boolean sawDP = false;
    boolean sawMinus = false;
    boolean sawPwd = false;
    for (LexerToken t : src) {
      // The token right after "-enp" or "-encryptionpassword" is taken as the password and added
      // to the map by its start offset, next to the spans recognized as "pwd".
      if (sawPwd) {
        sawMinus = sawPwd = false;
        map.put(t.begin, t.content);
      } else if (sawMinus) {
        if ("enp".equalsIgnoreCase(t.content) || "encryptionpassword".equalsIgnoreCase(t.content)) {
          sawPwd = true;
        } else {
          sawMinus = false;
        }
      } else if (sawDP && "-".equalsIgnoreCase(t.content) ){
        sawMinus = true;
      } else if ("dp".equalsIgnoreCase(t.content) || "dpu".equalsIgnoreCase(t.content) || "dpum".equalsIgnoreCase(t.content) || "dpump".equalsIgnoreCase(t.content)
          || "datapump".equalsIgnoreCase(t.content)) {
        sawDP = true;
      }
    }

    for (int key : map.keySet()) {
      String pwd = map.get(key);
      // Values that start with a substitution-variable ampersand are kept as they are, so "&pw" is
      // not masked.
      if (pwd.startsWith("&")) {
        continue;
      }
      // Masks in place with the same number of asterisks, so every later key offset still points
      // into an unchanged prefix length; a masked string never shifts the rest of the statement.
      ret = ret.substring(0, key) + Service.identln(pwd.length(), "", "*") + ret.substring(key + pwd.length());
    }
    return ret;
  }


  public void allTables(Parsed target, Map<String, ParseNode> tuple) {
    ParseNode node = tuple.get("tableFrom");
    // Only the first token of the node is kept, so a qualified name contributes just its first
    // part.
    String name = target.getSrc().get(node.from).content;
    if (!tables.contains(name)) {
      tables.add(name);
    }
  }

  public void objects(Parsed target, Map<String, ParseNode> tuple) {
    ParseNode node = tuple.get("object_name");
    String name = target.getSrc().get(node.from).content;
    // A quoted literal loses its first and last characters, so 'T' becomes T.
    if (name.charAt(0) == '\'') {
      name = name.substring(1, name.length() - 1);
    }
    node = tuple.get("object_type");
    String type = target.getSrc().get(node.from).content;
    if (type.charAt(0) == '\'') {
      type = type.substring(1, type.length() - 1);
    }

    // The first type seen for a name wins, and names keeps the order of first appearance.
    if (!objects.containsKey(name)) {
      objects.put(name, type);
      names.add(name);
    }

  }

  public void references(Parsed target, Map<String, ParseNode> tuple) {
    ParseNode node = tuple.get("type");
    String name = target.getSrc().get(node.from).content;
    if (!references.contains(name)) {
      references.add(name);
    }

  }

}
