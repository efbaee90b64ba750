package liquibase.changelog.visitor;

import java.util.Set;

import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.filter.ChangeSetFilterResult;
import liquibase.database.Database;

import oracle.dbtools.raptor.liquibase.core.LiquibaseActions;

/**
 * The pass an update makes before it runs: each changeset that the update will not run (already
 * run, or filtered out by context, label or database) is logged with the reasons and the
 * deployment it was left out of.
 */
public class OracleSkippedChangeVisitor implements ChangeSetVisitor, SkippedChangeSetVisitor {

	private final String deploymentId;

	private final Database database;

	public OracleSkippedChangeVisitor(String deploymentId, Database database) {
		this.deploymentId = deploymentId;
		this.database = database;
	}

	@Override
	public Direction getDirection() {
		return Direction.FORWARD;
	}

	@Override
	public void visit(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database,
			Set<ChangeSetFilterResult> filterResults) {
	}

	@Override
	public void skipped(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database,
			Set<ChangeSetFilterResult> filterResults) {
		LiquibaseActions.log("Deployment " + deploymentId + " on " + this.database.getConnection().getURL()
				+ " skips " + changeSet + ": " + filterResults, getClass());
	}
}
