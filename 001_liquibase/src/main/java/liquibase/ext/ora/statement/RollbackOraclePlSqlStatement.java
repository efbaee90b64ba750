package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class RollbackOraclePlSqlStatement extends AbstractCommonPlSqlStatement {

	public RollbackOraclePlSqlStatement() {
	}

	public RollbackOraclePlSqlStatement(AbstractOracleChange change) {
		super(change);
	}
	
	/**
	 * Builds a rollback from an existing statement by copying its identity and object fields.
	 * Source and source type stay null.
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
		// Forced true whatever the original statement held.
		setReplaceIfExists(true);
	}
	
}
