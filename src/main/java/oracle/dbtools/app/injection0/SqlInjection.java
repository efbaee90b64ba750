/*
 * Runs an Arbori program over parsed PL/SQL. The program calls back assignments, declarations,
 * parametersInScope and executionsInScope with matched tuples, which fill dependencyLinks, params,
 * execs and the scope of each position. All positions are token indexes into target.getSrc(). The
 * query methods then search from a parameter position along links inside one scope until they
 * reach a token spelled like an executed SQL variable. dependencyStr renders that chain as text,
 * and getInjections parses the text into DependencyLink lists. Queries are only meaningful after
 * findDependencies has set target and run the program.
 */
package oracle.dbtools.app.injection0;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.util.Service;

// Tracks variable dependencies in PL/SQL source, from parameters to dynamically executed SQL,
// and reports them as potential SQL injections.
public class SqlInjection {
    /**
     * Main method to run injection analysis on a single file. This will read
     * file 'test.sql' located in this package and will find & print out
     * dependencies and injections.
     * 
     * @param args
     *            ignored
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        String input = Service.readFile(SqlInjection.class, "test.sql");
        // Inputs longer than 10,000 characters skip the parser's debug output and turn on Program
        // timing instead.
        final boolean isBig = 10_000 < input.length();
        SqlEarley.visualize = false;
        if (!isBig) // don't debug print big inputs
            SqlEarley.main(new String[] { input });
        Program.timing = isBig;
        long t1 = System.currentTimeMillis();
        SqlInjection inject = findDependencies(input);
        for (int p : inject.params) {
            for (int e : inject.execs) {
                ParseNode ss = inject.parseNode2Scope.get(p);
                ParseNode se = inject.parseNode2Scope.get(e);
                if (ss != se)
                    continue;
                String vars = inject.dependencyStr(p, e);
                if (vars == null)
                    continue;
                System.out.println("SQL Injection dependency: " + vars);
                LinkedList<Integer> dependencyChain = inject.dependencyChain(p, e);
                System.out.println("-------------------------------------------");
                // Prints up to 50 characters on either side of the last chain token, clamped to
                // the input. A token at offset 30 gives a window from 0 to 80 in a long enough
                // input.
                int from = inject.target.getSrc().get(dependencyChain.getLast()).begin - 50;
                if (from < 0)
                    from = 0;
                int to = inject.target.getSrc().get(dependencyChain.getLast()).begin + 50;
                if (input.length() < to)
                    to = input.length();
                System.out.println(input.substring(from, to));
                System.out.println("===========================================");
            }
        }
        long t2 = System.currentTimeMillis();
        System.out.println("Exec time = " + (t2 - t1));
    }

    /**
     * Find all injections from given string containing PL/SQL code.
     * 
     * @param input
     *            a string containing PL/SQL code to analyse
     * @return a SqlInjection object containing all found dependencies and
     *         possible injections
     * @throws SyntaxError
     */
    public static SqlInjection findDependencies(String input) throws SyntaxError {
        return findDependencies(input, null, null);
    }

    /**
     * When src is given, the caller's tokens and parse tree are reused; otherwise the input is
     * lexed and parsed with SqlEarley, accepting parses with errors. SyntaxError is rethrown
     * unchanged, while assertion failures and other exceptions are wrapped in the unchecked
     * SqlInjectionAnalysisFailure with the original as cause.
     */
    public static SqlInjection findDependencies(String input, List<LexerToken> src, ParseNode root) throws SyntaxError {
        SqlInjection inject = new SqlInjection() {};
        try {
            try {
                // The Arbori program is read and compiled on the first call only and reused by
                // every later call.
                if (programInstance == null) {
                    String injectionPrg = Service.readFile(SqlInjection.class, "sqlinjection.arbori");
                    programInstance = new SqlProgram(injectionPrg) {};
                }
                if (src != null) {
                    inject.target = new Parsed(input, src, root);
                } else {
                    src = Lexer.parse(input);
                    inject.target = new Parsed(input, src, SqlEarley.getInstance(), new String[] { "parse with errors" });
                }
                programInstance.eval(inject.target, inject);
            } catch (SyntaxError e) {
                throw e;
            } catch (AssertionError e) {
                throw new SqlInjectionAnalysisFailure(e.getMessage(), e);
            } catch (Exception e) {
                throw new SqlInjectionAnalysisFailure("SQLInjection analysis failed: " + e.getMessage(), e);
            }
        } finally {}
        return inject;

    }

    static SqlProgram programInstance = null;
    public Parsed      target          = null;

    /**
     * Both ends of a link are given the same scope. Because dependencyLinks is a map, a second
     * link from the same key position replaces the first.
     */
    void put(int key, int value, ParseNode scope, Parsed target) {
        dependencyLinks.put(key, value);
        parseNode2Scope.put(key, scope);
        parseNode2Scope.put(value, scope);
    }

    // try all combinations of parameter-name to sql-variable within the same scope
    public LinkedList<Integer> dependencyChain(int startPos) {
        // Tries the executions in list order and returns the first chain found in the start
        // position's scope, or null if there is none. Scopes are compared as the same ParseNode
        // object, not by equal content.
        for (int endPos : execs) {
            ParseNode ss = parseNode2Scope.get(startPos);
            ParseNode se = parseNode2Scope.get(endPos);
            if (ss != se)
                continue;
            LinkedList<Integer> ret = dependencyChain(startPos, endPos);
            if (ret != null)
                return ret;
        }
        return null;
    }

    public LinkedList<Integer> dependencyChain(int startPos, int endPos) {
        List<LexerToken> src = target.getSrc();
        LinkedList<Integer> chain = new LinkedList<Integer>();
        chain.add(startPos);
        // The chain starts with startPos. tryDependency appends to it in place and leaves it
        // holding the full chain only when it returns true.
        if (tryDependency(startPos, endPos, chain)) // if a chain exists
            return chain;
        return null;
    }

    // Depth-first search along dependency links from the last chain element until a token named like endPos is reached.
    private boolean tryDependency(int startPos, int endPos, LinkedList<Integer> chain) {
        List<LexerToken> src = target.getSrc();
        int curPos = chain.getLast();
        // Tokens match on exact text, so the comparison is case-sensitive. endPos is not added a
        // second time when the search starts on it.
        if (src.get(endPos).content.equals(src.get(curPos).content)) {
            if (endPos != curPos)
                chain.add(endPos);
            return true;
        }
        // Keys are visited in ascending position order because dependencyLinks is a TreeMap. For a
        // chain [10] on token "x" and a link 40 -> 52 where token 40 is also "x" in the same
        // scope, the chain becomes [10, 52] and the search continues from token 52.
        for (int k : dependencyLinks.keySet()) {
            ParseNode sk = parseNode2Scope.get(k);
            ParseNode csk = parseNode2Scope.get(curPos);
            // Follows only links whose key is in the same scope and spelled like the current
            // token. Links whose value is already in the chain are skipped, which keeps the
            // recursion from looping.
            if (sk != csk || !src.get(k).content.equals(src.get(curPos).content) || chain.contains(dependencyLinks.get(k))) {
                continue;
            }
            int value = dependencyLinks.get(k);
            chain.add(value);
            boolean ret = tryDependency(startPos, endPos, chain);
            if (ret)
                return true;
            else
                chain.removeLast();
        }
        return false;
    }

    public String dependencyStr(int startPos) {
        // Unlike dependencyChain(int), this tries every execution without a scope check and
        // returns the first rendering found.
        for (int e : execs) {
            String ret = dependencyStr(startPos, e);
            if (ret != null)
                return ret;
        }
        return null;
    }

    public String dependencyStr(int startPos, int endPos) {
        List<Integer> dependencyChain = dependencyChain(startPos, endPos);
        if (dependencyChain == null)
            return null;
        StringBuilder vars = new StringBuilder();
        int pos = 0;
        for (int curPos : dependencyChain) {
            List<LexerToken> src = target.getSrc();
            String varName = src.get(curPos).content;
            // Converts the token's character offset into a line number of the input text.
            int lineNo = Service.charPos2LineNo(target.getInput(), src.get(curPos).begin);
            if (0 < pos++)
                vars.append(" -> ");
            // Builds text such as "p@line#3 -> v@line#7". getInjections depends on these exact
            // separators.
            vars.append(varName + "@line#" + lineNo);
        }
        return vars.toString();
    }

    public void printDependencies() {
        System.out.println("+++++++++++++");
        for (int k : params) {
            System.out.println(dependencyStr(k));
        }
    }

    public List<List<DependencyLink>> getInjections() {
        List<List<DependencyLink>> result = new ArrayList<List<DependencyLink>>();
        for (int k = 0; k < params.size(); k++) {
            // Each parameter adds at most one injection, taken from the first execution it
            // reaches.
            String depStr = dependencyStr(params.get(k));
            if (depStr != null) {
                List<DependencyLink> oneInjection = new ArrayList<DependencyLink>();
                for (String oneLink : depStr.split(" -> ", 0)) {
                    String[] varSplit = oneLink.split("@line#", 2);
                    // The text format keeps no character offsets, so begin and end are set to -1.
                    oneInjection.add(new DependencyLink(varSplit[0], Integer.parseInt(varSplit[1]), -1, -1));
                }
                result.add(oneInjection);
            }
        }
        return result;
    }

    public Map<Integer, Integer> dependencyLinks = new TreeMap<Integer, Integer>();
    public Map<Integer, ParseNode> parseNode2Scope = new TreeMap<Integer, ParseNode>();

    /**
     * Tuples need "key", "value" and "scope" nodes. Their start token positions become one
     * dependency link.
     */
    public void assignments(Parsed target, Map<String, ParseNode> tuple) {
        ParseNode key = tuple.get("key");
        ParseNode value = tuple.get("value");
        ParseNode scope = tuple.get("scope");
        put(key.from, value.from, scope, target);
    }

    public void declarations(Parsed target, Map<String, ParseNode> tuple) {
        ParseNode key = tuple.get("key");
        ParseNode value = tuple.get("value");
        ParseNode scope = tuple.get("scope");
        put(key.from, value.from, scope, target);
    }

    public List<Integer> params = new LinkedList<Integer>();

    /**
     * Records the argument name's start position as a search start and remembers its scope for the
     * same-scope checks.
     */
    public void parametersInScope(Parsed target, Map<String, ParseNode> tuple) {
        ParseNode scope = tuple.get("scope");
        ParseNode an = tuple.get("arg_name");
        params.add(an.from);
        parseNode2Scope.put(an.from, scope);
    }

    public List<Integer> execs = new LinkedList<Integer>();

    /**
     * Records the SQL variable's start position as a search target together with its scope.
     */
    public void executionsInScope(Parsed target, Map<String, ParseNode> tuple) {
        ParseNode scope = tuple.get("scope");
        ParseNode sv = tuple.get("sqlVar");
        execs.add(sv.from);
        parseNode2Scope.put(sv.from, scope);
    }

}
