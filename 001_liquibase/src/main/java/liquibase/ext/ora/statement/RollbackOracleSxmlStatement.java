package liquibase.ext.ora.statement;

public class RollbackOracleSxmlStatement extends AbstractCommonSxmlStatement {
	public RollbackOracleSxmlStatement() {
	}
	
	/**
	 * Copies identity and object fields from stmt. Source stays null and replaceIfExists is always
	 * true.
	 */
	public RollbackOracleSxmlStatement(AbstractOracleStatement stmt) {
		setFile(stmt.getFile());
		setId(stmt.getId());
		setAuthor(stmt.getAuthor());
		setObjectName(stmt.getObjectName());
		setObjectOwner(stmt.getOwnerName());
		setObjectType(stmt.getObjectType());
		setEmitSchema(stmt.getEmitSchema());
		setReplaceIfExists(true);
	}
}
