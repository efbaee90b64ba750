/*
 * Checks whether a name is one of a fixed set of SQL reserved words, comparing in upper case so
 * the name's case does not matter.
 */
package oracle.dbtools.crest.model.scheduling;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The reserved words of the database's SQL, which a name must not be unless it is quoted.
 */
public class ReservedWordsOracle {

	/**
	 * The words are held in upper case because lookups upper-case the name first, so a word added
	 * here in lower case would never match. The set is built once and is not changed afterwards.
	 */
	private static final Set<String> WORDS = new HashSet<String>(Arrays.asList("ACCESS", "ADD", "ALL", "ALTER", "AND",
			"ANY", "AS", "ASC", "AUDIT", "BETWEEN", "BY", "CHAR", "CHECK", "CLUSTER", "COLUMN", "COMMENT", "COMPRESS",
			"CONNECT", "CREATE", "CURRENT", "DATE", "DECIMAL", "DEFAULT", "DELETE", "DESC", "DISTINCT", "DROP", "ELSE",
			"EXCLUSIVE", "EXISTS", "FILE", "FLOAT", "FOR", "FROM", "GRANT", "GROUP", "HAVING", "IDENTIFIED", "IMMEDIATE",
			"IN", "INCREMENT", "INDEX", "INITIAL", "INSERT", "INTEGER", "INTERSECT", "INTO", "IS", "LEVEL", "LIKE", "LOCK",
			"LONG", "MAXEXTENTS", "MINUS", "MLSLABEL", "MODE", "MODIFY", "NOAUDIT", "NOCOMPRESS", "NOT", "NOWAIT", "NULL",
			"NUMBER", "OF", "OFFLINE", "ON", "ONLINE", "OPTION", "OR", "ORDER", "PCTFREE", "PRIOR", "PUBLIC", "RAW",
			"RENAME", "RESOURCE", "REVOKE", "ROW", "ROWID", "ROWNUM", "ROWS", "SELECT", "SESSION", "SET", "SHARE", "SIZE",
			"SMALLINT", "START", "SUCCESSFUL", "SYNONYM", "SYSDATE", "TABLE", "THEN", "TO", "TRIGGER", "UID", "UNION",
			"UNIQUE", "UPDATE", "USER", "VALIDATE", "VALUES", "VARCHAR", "VARCHAR2", "VIEW", "WHENEVER", "WHERE", "WITH"));

	/**
	 * @return whether the name, in any case, is a reserved word
	 */
	public static boolean isReservedWord(String name) {
		// A null name gives false rather than failing. Locale.ROOT keeps the upper-casing
		// independent of the default locale; under a Turkish locale, for example, "index" would
		// otherwise become a dotted form and miss INDEX.
		return name != null && WORDS.contains(name.toUpperCase(Locale.ROOT));
	}
}
