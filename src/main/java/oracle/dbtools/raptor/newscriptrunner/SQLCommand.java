/*
 * Holds one parsed statement. Its sub type, result type, executable flag and restriction level are
 * fixed when it is built. Three text forms start from one original text and can then be changed
 * apart: the trimmed text that listeners read, and the text that runs after substitution and bind
 * rewrites. A map keeps values that the parser notes, such as the SET and SPOOL values.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * A statement of a script; see {@link ISQLCommand}.
 */
public class SQLCommand implements ISQLCommand {

	/** What kind of text the statement is. */
	public enum StmtType {
		G_C_SQL, G_C_PLSQL, G_C_SQLPLUS, G_C_JDBC, G_C_COMMENT, G_C_EMPTYLINE, G_C_UNKNOWN
	}

	/** The statement's verb. */
	public enum StmtSubType {
		G_S_SELECT, G_S_INSERT, G_S_UPDATE, G_S_DELETE, G_S_MERGE, G_S_CREATE, G_S_ALTER, G_S_DROP,
		G_S_TRUNCATE, G_S_GRANT, G_S_REVOKE, G_S_COMMENT, G_S_RENAME, G_S_COMMIT, G_S_ROLLBACK_SQL,
		G_S_ROLLBACK_PLUS, G_S_SAVEPOINT, G_S_LOCK, G_S_CALL, G_S_EXPLAIN, G_S_SET_TRANSACTION,
		G_S_BEGIN, G_S_DECLARE, G_S_EXECUTE, G_S_JDBC, G_S_SET, G_S_SET_AUTOCOMMIT, G_S_SET_SECUREDCOL, G_S_SET_TNS, G_S_SPOOL, G_S_SCRIPT,
		G_S_PROMPT, G_S_REMARK, G_S_DEFINE, G_S_UNDEFINE, G_S_EXIT, G_S_WHENEVER, G_S_SHOW, G_S_AT,
		G_S_CONNECT, G_S_HOST, G_S_VARIABLE, G_S_PRINT, G_S_OTHER, G_S_UNKNOWN
	}

	/** What running the statement gives. */
	public enum StmtResultType {
		G_R_QUERY, G_R_DML, G_R_DDL, G_R_PLSQL, G_R_COMMIT, G_R_NONE
	}

	/**
	 * Of the classification fields, only type is not final, so setStmtType can change it after
	 * parsing.
	 */
	private StmtType type;
	private final StmtSubType subType;
	private final StmtResultType resultType;
	private final boolean executable;
	private final Restricted.Level level;
	/**
	 * The texts start as "" so their getters never return null before setSQLOrig; setSql must not
	 * get null, or both lowered getters throw.
	 */
	private String sqlOrig = "";
	private String sql = "";
	private String modifiedSql = "";
	private String terminator = "";
	/**
	 * Both stay 0 until setLines; the parser gives them counted from 1.
	 */
	private int startLine;
	private int endLine;
	/**
	 * Null until set; ScriptRunner treats null or empty as no batch.
	 */
	private List<String> batch;
	/**
	 * Setting a name twice overwrites its value; an unknown name gives null.
	 */
	private final Map<String, Object> properties = new HashMap<>();

	public SQLCommand(StmtType type, StmtSubType subType, StmtResultType resultType, boolean executable,
			Restricted.Level level) {
		this.type = type;
		this.subType = subType;
		this.resultType = resultType;
		this.executable = executable;
		this.level = level;
	}

	@Override
	public StmtType getStmtType() {
		return type;
	}

	public void setStmtType(StmtType type) {
		this.type = type;
	}

	@Override
	public StmtSubType getStmtSubType() {
		return subType;
	}

	@Override
	public StmtResultType getResultsType() {
		return resultType;
	}

	@Override
	public boolean isExecutable() {
		return executable;
	}

	@Override
	public Restricted.Level getRestrictedLevel() {
		return level;
	}

	@Override
	public String getSQLOrig() {
		return sqlOrig;
	}

	/** Sets the original text, and the listeners' and the running text from it. */
	@Override
	public void setSQLOrig(String sql) {
		// Resets both derived texts, so a setSql or setModifiedSQL call made before this is lost:
		// "  select 1 \n" gives sql "select 1", while modifiedSql keeps the text as given.
		this.sqlOrig = sql;
		this.sql = sql.trim();
		this.modifiedSql = sql;
	}

	@Override
	public String getSql() {
		return sql;
	}

	@Override
	public void setSql(String sql) {
		this.sql = sql;
	}

	@Override
	public String getModifiedSQL() {
		return modifiedSql;
	}

	@Override
	public void setModifiedSQL(String sql) {
		this.modifiedSql = sql;
	}

	@Override
	public String getLoweredTrimmedSQL() {
		// Trims again because setSql may store untrimmed text.
		return sql.trim().toLowerCase(Locale.ROOT);
	}

	@Override
	public String getLoweredTrimmedNoWhitespaceSQL() {
		// "Set  Echo\tOn" becomes "setechoon".
		return sql.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
	}

	@Override
	public String getStatementTerminator() {
		return terminator;
	}

	public void setStatementTerminator(String terminator) {
		this.terminator = terminator;
	}

	@Override
	public int getStartLine() {
		return startLine;
	}

	@Override
	public int getEndLine() {
		return endLine;
	}

	public void setLines(int startLine, int endLine) {
		this.startLine = startLine;
		this.endLine = endLine;
	}

	@Override
	public List<String> getBatchStatements() {
		return batch;
	}

	@Override
	public void setBatchStatements(List<String> statements) {
		this.batch = statements;
	}

	@Override
	public Object getProperty(String name) {
		return properties.get(name);
	}

	@Override
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	@Override
	public String toString() {
		// For example "G_C_SQL/G_S_SELECT: select 1".
		return type + "/" + subType + ": " + sql;
	}
}
