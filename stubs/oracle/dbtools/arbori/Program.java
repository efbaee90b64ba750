/*
 * Stand-in for the program's Arbori runtime: queries over a parse tree. It reads a small part of
 * the language, enough for the programs that ship with the code:
 *
 *   name: condition [-> [{ ... }]];      name is a word or a "quoted name"
 *   condition:  [a) symbol   node a stands for the grammar symbol (or 'text': its one token is it)
 *               a < b        node a lies inside node b;   a = b   the same node;   a^ the parent of a
 *               name         the tuples of a predicate defined before, joined on their attributes
 *               :name        a bind variable, true when getBoolBindVar(name) is
 *               c & c, c | c, !c, (c)     in !c a variable found nowhere else means "no node such that"
 *
 * Each rule gives a predicate whose attributes are its node variables. When the callback object
 * has a method of the rule's name taking (Parsed, Map<String, ParseNode>), it is called for each
 * tuple, in the order of the tuples' nodes. Script blocks in braces are skipped, and so are the
 * statements that are not rules (such as {@code connect "file";}, which names the document that
 * a program runs over, see {@link #setTargetFileName(String)}).
 */
package oracle.dbtools.arbori;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Token;

public class Program {
    /** When set, each rule's evaluation time is printed. */
    public static boolean timing = false;

    protected Earley earley;
    protected Object struct;
    private final List<Rule> rules = new ArrayList<>();
    private Parsed target;

    public Program(Earley earley, Object struct) {
        this.earley = earley;
        this.struct = struct;
    }

    /** A program whose script blocks would run in the engine, with the global variables. */
    public Program(Earley earley, Object struct, javax.script.ScriptEngine engine, oracle.dbtools.scripting.GlobalMap globals,
            boolean ignored) {
        this(earley, struct);
        this.engine = engine;
        this.globals = globals;
    }

    /** The value of a bind variable of the conditions; null (false) unless a subclass gives one. */
    public Boolean getBoolBindVar(String name) {
        return null;
    }

    private String targetFileName;

    /** The file (a path or file: URL) whose text {@link #eval()} parses and evaluates the program over. */
    public void setTargetFileName(String targetFileName) {
        this.targetFileName = targetFileName;
    }

    private javax.script.ScriptEngine engine;
    private oracle.dbtools.scripting.GlobalMap globals;

    /** The JavaScript engine of the program's script blocks, or null when none is installed. */
    public javax.script.ScriptEngine getEngine() {
        if (engine == null) {
            engine = new javax.script.ScriptEngineManager().getEngineByName("javascript");
        }
        return engine;
    }

    /** The global variables of the script blocks, or null without an engine. */
    public oracle.dbtools.scripting.GlobalMap getGlobals() {
        if (globals == null && getEngine() != null) {
            globals = new oracle.dbtools.scripting.GlobalMap(engine.createBindings());
        }
        return globals;
    }

    /** Compiled programs are not cached by the stand-in. */
    public static void resetCompiledPrograms() {
    }

    /**
     * The parser of Arbori programs themselves: a program of statements, each to its ';' (script
     * blocks in braces included); a rule ({@code name: ...}) is a statement and a rule, a
     * {@code connect "file";} a statement and a connect.
     */
    public static Earley getArboriParser() {
        return new Earley() {
            /** A node variable's bracket, {@code [a)}, is closed by ')' too. */
            @Override
            public boolean opens(String token) {
                return "[".equals(token) || super.opens(token);
            }

            @Override
            public ParseNode parse(List<LexerToken> src) {
                ParseNode root = new ParseNode(0, src.size(), "program");
                int start = 0;
                int depth = 0;
                for (int i = 0; i < src.size(); i++) {
                    String t = src.get(i).content;
                    depth += "{".equals(t) ? 1 : "}".equals(t) ? -1 : 0;
                    if (depth == 0 && ";".equals(t) || i == src.size() - 1) {
                        ParseNode stmt = root.addChild(new ParseNode(start, i + 1, "statement"));
                        if (start + 1 < src.size() && ":".equals(src.get(start + 1).content)) {
                            stmt.addSymbol("rule");
                        } else if ("connect".equalsIgnoreCase(src.get(start).content)) {
                            stmt.addSymbol("connect");
                        }
                        start = i + 1;
                    }
                }
                return root;
            }
        };
    }

    public void setStruct(Object struct) {
        this.struct = struct;
    }

    public void compile(String program, Object struct) throws ScriptException {
        compile(program, struct, false);
    }

    public void compile(String program, Object struct, boolean ignored) throws ScriptException {
        if (struct != null) {
            this.struct = struct;
        }
        List<LexerToken> src = Lexer.parse(program);
        Reader r = new Reader(src);
        while (r.pos < src.size()) {
            Rule rule = r.rule();
            if (rule != null) {
                rules.add(rule);
            }
        }
    }

    /** Evaluates the program over the target, calling back the methods named as rules. */
    public Map<String, MaterializedPredicate> eval(Parsed target, Object callback) throws ScriptException {
        this.target = target;
        Map<String, MaterializedPredicate> ret = new LinkedHashMap<>();
        List<ParseNode> nodes = target.getRoot().descendants();
        for (Rule rule : rules) {
            long start = System.currentTimeMillis();
            MaterializedPredicate p = rule.evaluate(nodes, ret);
            ret.put(rule.name, p);
            if (timing) {
                System.out.println(rule.name + ": " + (System.currentTimeMillis() - start) + " ms");
            }
            call(callback == null ? struct : callback, rule.name, p, target);
        }
        return ret;
    }

    /** Evaluates over the target file when one is named, else over the target of the last evaluation. */
    public Map<String, MaterializedPredicate> eval() throws ScriptException {
        if (targetFileName != null) {
            try {
                java.nio.file.Path file = targetFileName.startsWith("file:") ? java.nio.file.Paths.get(java.net.URI.create(targetFileName))
                        : java.nio.file.Paths.get(targetFileName);
                String input = new String(java.nio.file.Files.readAllBytes(file), java.nio.charset.StandardCharsets.UTF_8);
                List<LexerToken> src = Lexer.parse(input);
                return eval(new Parsed(input, src, earley.parse(src)), struct);
            } catch (java.io.IOException | IllegalArgumentException e) {
                throw new ScriptException("Target " + targetFileName + ": " + e.getMessage(), e);
            }
        }
        return eval(target, struct);
    }

    private static void call(Object callback, String name, MaterializedPredicate p, Parsed target) throws ScriptException {
        if (callback == null) {
            return;
        }
        Method m = null;
        for (Class<?> c = callback.getClass(); c != null && m == null; c = c.getSuperclass()) {
            try {
                m = c.getDeclaredMethod(name, Parsed.class, Map.class);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        if (m == null) {
            return;
        }
        m.setAccessible(true);
        for (Tuple t : p.getTuples()) {
            Map<String, ParseNode> tuple = new HashMap<>();
            for (int i = 0; i < p.arity(); i++) {
                tuple.put(p.getAttribute(i), t.values[i]);
            }
            try {
                m.invoke(callback, target, tuple);
            } catch (InvocationTargetException e) {
                throw new ScriptException(name + ": " + e.getCause(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new ScriptException(e);
            }
        }
    }

    /** A condition of a rule. */
    private interface Cond {
        boolean holds(Map<String, ParseNode> binding, Map<String, MaterializedPredicate> defined);

        void variables(Set<String> into, Map<String, MaterializedPredicate> defined);

        /** The variables that the condition binds: those standing outside a negation. */
        default void positive(Set<String> into, Map<String, MaterializedPredicate> defined) {
            variables(into, defined);
        }
    }

    private static final class Rule {
        final String name;
        final Cond cond;

        Rule(String name, Cond cond) {
            this.name = name;
            this.cond = cond;
        }

        MaterializedPredicate evaluate(List<ParseNode> nodes, Map<String, MaterializedPredicate> defined) {
            Set<String> vars = new LinkedHashSet<>();
            cond.positive(vars, defined);
            List<String> attributes = new ArrayList<>(vars);
            MaterializedPredicate ret = new MaterializedPredicate(attributes);
            List<Cond> parts = new ArrayList<>();
            conjuncts(cond, parts);
            List<List<ParseNode>> candidates = new ArrayList<>();
            for (String v : attributes) {
                List<ParseNode> c = new ArrayList<>();
                for (ParseNode n : nodes) {
                    if (possible(v, n, parts)) {
                        c.add(n);
                    }
                }
                candidates.add(c);
            }
            bind(0, attributes, candidates, parts, new HashMap<>(), defined, ret);
            return ret;
        }

        /** Whether node n passes every one-variable node test on v among the conjuncts. */
        private static boolean possible(String v, ParseNode n, List<Cond> parts) {
            for (Cond c : parts) {
                if (c instanceof Node && ((Node) c).var.equals(v) && !c.holds(Map.of(v, n), null)) {
                    return false;
                }
            }
            return true;
        }

        private static void conjuncts(Cond c, List<Cond> into) {
            if (c instanceof And) {
                conjuncts(((And) c).left, into);
                conjuncts(((And) c).right, into);
            } else {
                into.add(c);
            }
        }

        private void bind(int k, List<String> attributes, List<List<ParseNode>> candidates, List<Cond> parts,
                Map<String, ParseNode> binding, Map<String, MaterializedPredicate> defined, MaterializedPredicate out) {
            if (k == attributes.size()) {
                ParseNode[] values = new ParseNode[k];
                for (int i = 0; i < k; i++) {
                    values[i] = binding.get(attributes.get(i));
                }
                out.add(new Tuple(values));
                return;
            }
            String v = attributes.get(k);
            for (ParseNode n : candidates.get(k)) {
                binding.put(v, n);
                if (decided(parts, binding, defined, attributes)) {
                    bind(k + 1, attributes, candidates, parts, binding, defined, out);
                }
            }
            binding.remove(v);
        }

        /** False when a conjunct whose variables are all bound fails. */
        private static boolean decided(List<Cond> parts, Map<String, ParseNode> binding, Map<String, MaterializedPredicate> defined,
                List<String> attributes) {
            for (Cond c : parts) {
                Set<String> vars = new LinkedHashSet<>();
                c.variables(vars, defined);
                vars.retainAll(attributes);
                if (binding.keySet().containsAll(vars) && !c.holds(binding, defined)) {
                    return false;
                }
            }
            return true;
        }
    }

    private final class Node implements Cond {
        final String var;
        final String symbol;
        final boolean literal;

        Node(String var, String symbol, boolean literal) {
            this.var = var;
            this.symbol = symbol;
            this.literal = literal;
        }

        @Override
        public boolean holds(Map<String, ParseNode> binding, Map<String, MaterializedPredicate> defined) {
            ParseNode n = binding.get(var);
            if (n == null) {
                return false;
            }
            if (!literal) {
                return n.contains(symbol);
            }
            return n.to == n.from + 1 && target != null && target.getSrc().get(n.from).content.equalsIgnoreCase(symbol);
        }

        @Override
        public void variables(Set<String> into, Map<String, MaterializedPredicate> defined) {
            into.add(var);
        }
    }

    private static final class Relation implements Cond {
        final String left;
        final int leftUp;
        final String op;
        final String right;
        final int rightUp;

        Relation(String left, int leftUp, String op, String right, int rightUp) {
            this.left = left;
            this.leftUp = leftUp;
            this.op = op;
            this.right = right;
            this.rightUp = rightUp;
        }

        private static ParseNode up(ParseNode n, int times) {
            for (int i = 0; i < times && n != null; i++) {
                n = n.parent();
            }
            return n;
        }

        @Override
        public boolean holds(Map<String, ParseNode> binding, Map<String, MaterializedPredicate> defined) {
            ParseNode a = up(binding.get(left), leftUp);
            ParseNode b = up(binding.get(right), rightUp);
            if (a == null || b == null) {
                return false;
            }
            if ("=".equals(op)) {
                return a == b;
            }
            return a != b && b.from <= a.from && a.to <= b.to && (a.from != b.from || a.to != b.to || isBelow(a, b));
        }

        private static boolean isBelow(ParseNode a, ParseNode b) {
            for (ParseNode p = a.parent(); p != null; p = p.parent()) {
                if (p == b) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void variables(Set<String> into, Map<String, MaterializedPredicate> defined) {
            into.add(left);
            into.add(right);
        }
    }

    private static final class Ref implements Cond {
        final String name;

        Ref(String name) {
            this.name = name;
        }

        @Override
        public boolean holds(Map<String, ParseNode> binding, Map<String, MaterializedPredicate> defined) {
            MaterializedPredicate p = defined.get(name);
            for (Tuple t : p.getTuples()) {
                boolean match = true;
                for (int i = 0; i < p.arity() && match; i++) {
                    ParseNode bound = binding.get(p.getAttribute(i));
                    match = bound == null || bound == t.values[i];
                }
                if (match) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void variables(Set<String> into, Map<String, MaterializedPredicate> defined) {
            MaterializedPredicate p = defined.get(name);
            if (p != null) {
                into.addAll(p.getAttributes());
            }
        }
    }

    private static final class And implements Cond {
        final Cond left;
        final Cond right;

        And(Cond left, Cond right) {
            this.left = left;
            this.right = right;
        }

        @Override
        public boolean holds(Map<String, ParseNode> binding, Map<String, MaterializedPredicate> defined) {
            return left.holds(binding, defined) && right.holds(binding, defined);
        }

        @Override
        public void variables(Set<String> into, Map<String, MaterializedPredicate> defined) {
            left.variables(into, defined);
            right.variables(into, defined);
        }

        @Override
        public void positive(Set<String> into, Map<String, MaterializedPredicate> defined) {
            left.positive(into, defined);
            right.positive(into, defined);
        }
    }

    private static final class Or implements Cond {
        final Cond left;
        final Cond right;

        Or(Cond left, Cond right) {
            this.left = left;
            this.right = right;
        }

        @Override
        public boolean holds(Map<String, ParseNode> binding, Map<String, MaterializedPredicate> defined) {
            return left.holds(binding, defined) || right.holds(binding, defined);
        }

        @Override
        public void variables(Set<String> into, Map<String, MaterializedPredicate> defined) {
            left.variables(into, defined);
            right.variables(into, defined);
        }

        @Override
        public void positive(Set<String> into, Map<String, MaterializedPredicate> defined) {
            left.positive(into, defined);
            right.positive(into, defined);
        }
    }

    /** A bind variable of the conditions. */
    private final class Bind implements Cond {
        final String name;

        Bind(String name) {
            this.name = name;
        }

        @Override
        public boolean holds(Map<String, ParseNode> binding, Map<String, MaterializedPredicate> defined) {
            return Boolean.TRUE.equals(getBoolBindVar(name));
        }

        @Override
        public void variables(Set<String> into, Map<String, MaterializedPredicate> defined) {
        }
    }

    /** A negation; its variables that stand nowhere else in the rule are read as "there is no node that ...". */
    private final class Not implements Cond {
        final Cond inner;

        Not(Cond inner) {
            this.inner = inner;
        }

        @Override
        public boolean holds(Map<String, ParseNode> binding, Map<String, MaterializedPredicate> defined) {
            Set<String> free = new LinkedHashSet<>();
            inner.variables(free, defined);
            free.removeAll(binding.keySet());
            return !exists(new ArrayList<>(free), 0, new HashMap<>(binding), defined);
        }

        private boolean exists(List<String> free, int k, Map<String, ParseNode> binding, Map<String, MaterializedPredicate> defined) {
            if (k == free.size()) {
                return inner.holds(binding, defined);
            }
            for (ParseNode n : target.getRoot().descendants()) {
                binding.put(free.get(k), n);
                if (exists(free, k + 1, binding, defined)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void variables(Set<String> into, Map<String, MaterializedPredicate> defined) {
            inner.variables(into, defined);
        }

        @Override
        public void positive(Set<String> into, Map<String, MaterializedPredicate> defined) {
        }
    }

    /** Reads rules from the program's tokens. */
    private final class Reader {
        final List<LexerToken> src;
        int pos;

        Reader(List<LexerToken> src) {
            this.src = src;
        }

        String peek(int ahead) {
            return pos + ahead < src.size() ? src.get(pos + ahead).content : "";
        }

        String next() throws ScriptException {
            if (pos >= src.size()) {
                throw new ScriptException("Unexpected end of program");
            }
            return src.get(pos++).content;
        }

        void expect(String s) throws ScriptException {
            int at = pos < src.size() ? src.get(pos).begin : -1;
            String got = next();
            if (!s.equals(got)) {
                throw new ScriptException("Expected " + s + " at " + at + ", found " + got);
            }
        }

        /** The next rule; statements that are not rules are passed over. */
        Rule rule() throws ScriptException {
            while (pos < src.size() && !":".equals(peek(1))) {
                while (pos < src.size() && !";".equals(next())) {
                    // to the statement's end
                }
            }
            if (pos >= src.size()) {
                return null;
            }
            String name = next();
            expect(":");
            Cond c = or();
            if ("-".equals(peek(0)) && ">".equals(peek(1))) {
                pos += 2;
            }
            if ("{".equals(peek(0))) {
                int depth = 0;
                do {
                    String t = next();
                    depth += "{".equals(t) ? 1 : "}".equals(t) ? -1 : 0;
                } while (depth > 0);
            }
            expect(";");
            return new Rule(name, c);
        }

        Cond or() throws ScriptException {
            Cond c = and();
            while ("|".equals(peek(0))) {
                pos++;
                c = new Or(c, and());
            }
            return c;
        }

        Cond and() throws ScriptException {
            Cond c = unary();
            while ("&".equals(peek(0))) {
                pos++;
                c = new And(c, unary());
            }
            return c;
        }

        Cond unary() throws ScriptException {
            String t = peek(0);
            if ("!".equals(t)) {
                pos++;
                return new Not(unary());
            }
            if (":".equals(t)) {
                pos++;
                return new Bind(next());
            }
            if ("(".equals(t)) {
                pos++;
                Cond c = or();
                expect(")");
                return c;
            }
            if ("[".equals(t)) {
                pos++;
                String var = next();
                expect(")");
                LexerToken sym = src.get(pos++);
                boolean literal = sym.type == Token.QUOTED_STRING;
                return new Node(var, literal ? sym.content.substring(1, sym.content.length() - 1) : sym.content, literal);
            }
            String first = next();
            int up = ups();
            String op = peek(0);
            if ("=".equals(op) || "<".equals(op)) {
                pos++;
                String second = next();
                return new Relation(first, up, op, second, ups());
            }
            return new Ref(first);
        }

        int ups() {
            int n = 0;
            while ("^".equals(peek(0))) {
                pos++;
                n++;
            }
            return n;
        }
    }
}
