package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class RollbackOraclePlSqlStatement extends AbstractCommonPlSqlStatement {

	public RollbackOraclePlSqlStatement() {
	}

	public RollbackOraclePlSqlStatement(AbstractOracleChange change) {
		super(change);
	}
	
	/**
	 * Builds a rollback from an existing statement by copying its identity, object fields and source
	 * (the definition taken from the action log). replaceIfExists is always true.
	 */
	public RollbackOraclePlSqlStatement(AbstractOracleStatement stmt) {
		setFile(stmt.getFile());
		setId(stmt.getId());
		setAuthor(stmt.getAuthor());
		setObjectName(stmt.getObjectName());
		setObjectOwner(stmt.getOwnerName());
		// Takes the effective type, so a CreateFunctionStatement gives "FUNCTION".
		setObjectType(stmt.getObjectType());
		setEmitSchema(stmt.getEmitSchema());
		setSource(stmt.getSource());
		setSourceType(stmt.getSourceType());
		// Forced true whatever the original statement held.
		setReplaceIfExists(true);
	}
	
}
