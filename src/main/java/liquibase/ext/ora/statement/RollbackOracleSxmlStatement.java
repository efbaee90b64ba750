package liquibase.ext.ora.statement;

public class RollbackOracleSxmlStatement extends AbstractCommonSxmlStatement {
	public RollbackOracleSxmlStatement() {
	}
	
	/**
	 * Builds a rollback from an existing statement by copying its identity, object fields and source
	 * (the definition taken from the action log). replaceIfExists is always true.
	 */
	public RollbackOracleSxmlStatement(AbstractOracleStatement stmt) {
		setFile(stmt.getFile());
		setId(stmt.getId());
		setAuthor(stmt.getAuthor());
		setObjectName(stmt.getObjectName());
		setObjectOwner(stmt.getOwnerName());
		setObjectType(stmt.getObjectType());
		setEmitSchema(stmt.getEmitSchema());
		setSource(stmt.getSource());
		setSourceType(stmt.getSourceType());
		setReplaceIfExists(true);
	}
}
