package liquibase.changelog.visitor;

import java.util.Set;

import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.filter.ChangeSetFilterResult;
import liquibase.database.Database;

import oracle.dbtools.raptor.liquibase.core.LiquibaseActions;

/**
 * The pass a rollback makes before it runs, from the last changeset back: each changeset that it
 * leaves alone is logged with the reasons.
 */
public class RollbackSkippedChangeVisitor implements ChangeSetVisitor, SkippedChangeSetVisitor {

	private final Database database;

	public RollbackSkippedChangeVisitor(Database database) {
		this.database = database;
	}

	@Override
	public Direction getDirection() {
		return Direction.REVERSE;
	}

	@Override
	public void visit(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database,
			Set<ChangeSetFilterResult> filterResults) {
	}

	@Override
	public void skipped(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database,
			Set<ChangeSetFilterResult> filterResults) {
		LiquibaseActions.log("Rollback on " + this.database.getConnection().getURL() + " leaves " + changeSet + ": "
				+ filterResults, getClass());
	}
}
