package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.CreateDbLinkChange;

public class CreateDbLinkStatement extends AbstractCommonPlSqlStatement {

	public CreateDbLinkStatement() {

	}

	public CreateDbLinkStatement(CreateDbLinkChange createDbLinkChange) {

	}

	/**
	 * Fixed constant, shared with DropDbLinkStatement; the stored type is never read.
	 */
	@Override
	public String getObjectType() {
		return "DB_LINK";
	}

}
