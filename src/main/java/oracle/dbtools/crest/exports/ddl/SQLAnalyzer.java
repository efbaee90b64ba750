package oracle.dbtools.crest.exports.ddl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;

/**
 * Finds what a statement uses: the tables after FROM, JOIN and REFERENCES, and the functions it
 * calls.
 */
public class SQLAnalyzer {

	/**
	 * An object used by a statement: its schema (or, for a one-part qualified function, the
	 * qualifier), name, type ("table" or "function") and, for a packaged function, the package.
	 */
	public static class PDescriptor {
		public String schema;
		public String name;
		public String type;
		public String pack;
	}

	/** Keywords that end a FROM clause. */
	private static final Set<String> FROM_END = new HashSet<String>(Arrays.asList("WHERE", "GROUP", "ORDER", "HAVING",
			"CONNECT", "START", "UNION", "MINUS", "INTERSECT", "FETCH", "OFFSET", "ON", "USING", "WITH"));

	/** Keywords that are written like calls. */
	private static final Set<String> NOT_CALLS = new HashSet<String>(Arrays.asList("IN", "AS", "KEY", "EXISTS", "VALUES",
			"OVER", "AND", "OR", "NOT", "FROM", "SELECT", "ON", "USING", "UNIQUE", "CHECK", "REFERENCES", "ANY", "ALL"));

	/**
	 * @return the tables and functions the statement uses, in the order they appear
	 */
	public static List<PDescriptor> getTablesAndFunctions(String sql) {
		List<PDescriptor> result = new ArrayList<PDescriptor>();
		List<LexerToken> tokens = LexerToken.parse(sql);
		// per bracket depth: whether the next name is a table, and whether a FROM clause is open
		boolean[] expectTable = new boolean[tokens.size() + 2];
		// Depth rises once per "(" token, so it stays below tokens.size() + 2.
		boolean[] inFrom = new boolean[tokens.size() + 2];
		int depth = 0;
		// a name after REFERENCES is a table, though its column list follows in brackets
		boolean references = false;
		for (int i = 0; i < tokens.size(); i++) {
			LexerToken t = tokens.get(i);
			// Only plain identifiers are upper-cased and checked as keywords, so a quoted "FROM"
			// is a name.
			String word = t.type == Token.IDENTIFIER ? t.content.toUpperCase(Locale.ROOT) : null;
			if ("(".equals(t.content)) {
				// Clears the outer level so a name after the brackets, such as the alias in FROM
				// (SELECT ...) x, is not a table; the inner level starts with neither flag set.
				expectTable[depth] = false;
				depth++;
				expectTable[depth] = false;
				inFrom[depth] = false;
			} else if (")".equals(t.content)) {
				// An unmatched ")" keeps depth at 0 instead of going negative.
				depth = Math.max(0, depth - 1);
			} else if (",".equals(t.content)) {
				// In a FROM list the name after a comma is another table; elsewhere a comma ends
				// the wait for one.
				expectTable[depth] = inFrom[depth];
			} else if ("FROM".equals(word) || "JOIN".equals(word) || "REFERENCES".equals(word)) {
				expectTable[depth] = true;
				// REFERENCES waits for one table but opens no FROM list, so a comma after it does
				// not wait for another.
				inFrom[depth] = !"REFERENCES".equals(word);
				references = "REFERENCES".equals(word);
			} else if (word != null && FROM_END.contains(word)) {
				expectTable[depth] = false;
				inFrom[depth] = false;
			} else if (t.type == Token.IDENTIFIER || t.type == Token.DQUOTED_STRING) {
				List<String> parts = new ArrayList<String>();
				int j = i;
				// Collects a dotted name: HR.PKG.F gives parts HR, PKG and F; a '.' not followed
				// by a name ends it.
				while (true) {
					parts.add(name(tokens.get(j)));
					if (j + 2 < tokens.size() && ".".equals(tokens.get(j + 1).content)
							&& (tokens.get(j + 2).type == Token.IDENTIFIER || tokens.get(j + 2).type == Token.DQUOTED_STRING)) {
						j += 2;
					} else {
						break;
					}
				}
				boolean call = j + 1 < tokens.size() && "(".equals(tokens.get(j + 1).content);
				// After REFERENCES the bracketed column list does not turn the table name into a
				// call.
				if (expectTable[depth] && (!call || references)) {
					result.add(descriptor(parts, "table"));
				} else if (call && (parts.size() > 1 || !NOT_CALLS.contains(parts.get(0)))) {
					// A one-part name in NOT_CALLS, as in IN (1, 2), is not a function; a
					// qualified name followed by '(' always is.
					result.add(descriptor(parts, "function"));
				}
				// Any name ends the wait for a table, so an alias, as in FROM EMP E, is not taken
				// as a table.
				expectTable[depth] = false;
				references = false;
				// The loop's i++ then moves past the last part of the dotted name.
				i = j;
			}
		}
		return result;
	}

	/**
	 * @return the tables the statement uses, in the order they appear
	 */
	public static List<PDescriptor> getTables(String sql) {
		List<PDescriptor> tables = new ArrayList<PDescriptor>();
		for (PDescriptor pd : getTablesAndFunctions(sql)) {
			if ("table".equals(pd.type)) {
				tables.add(pd);
			}
		}
		return tables;
	}

	/**
	 * @return the tables and views of the model that the statement uses, found in the containers by
	 *         "SCHEMA.NAME" (an unqualified name in the default schema) or by name alone
	 */
	public static List<Object> getTablesAndColumns(String sql, String defaultSchema, Map containers) {
		List<Object> used = new ArrayList<Object>();
		for (PDescriptor pd : getTables(sql)) {
			// Example: EMP with default schema HR is looked up as HR.EMP, then as EMP.
			Object container = containers.get((pd.schema != null ? pd.schema : defaultSchema) + "." + pd.name);
			if (container == null) {
				container = containers.get(pd.name);
			}
			// Each container is listed once, at its first use.
			if (container != null && !used.contains(container)) {
				used.add(container);
			}
		}
		return used;
	}

	private static PDescriptor descriptor(List<String> parts, String type) {
		PDescriptor d = new PDescriptor();
		d.type = type;
		d.name = parts.get(parts.size() - 1);
		// Example: HR.PKG.F gives schema HR, pack PKG and name F; EMP alone has no schema.
		if (parts.size() > 1) {
			d.schema = parts.get(0);
		}
		if (parts.size() > 2) {
			d.pack = parts.get(1);
		}
		return d;
	}

	private static String name(LexerToken t) {
		if (t.type == Token.DQUOTED_STRING) {
			// A quoted name keeps its case and loses the quotes, so "Emp" gives Emp while plain
			// emp gives EMP.
			return t.content.substring(1, t.content.length() - 1);
		}
		return t.content.toUpperCase(Locale.ROOT);
	}
}
