/*
 * Pairs a parsed command with its statement number in an immutable value, built through a Builder
 * that takes the command up front and the number optionally.
 */
package oracle.dbtools.rest.script.model;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;

/**
 * Basic implementation of {@link SQLCmd}, made by its {@link Builder}.
 */
public class SQLCmdImpl implements SQLCmd {

	private SQLCmdImpl(Builder builder) {
		command = builder.command;
		stmtCount = builder.stmtCount;
	}

	@Override
	public ISQLCommand getSQLCommand() {
		return command;
	}

	@Override
	public int getStmtCount() {
		return stmtCount;
	}

	public static class Builder {
		public Builder(ISQLCommand command) {
			this.command = command;
		}

		public Builder stmtCount(int stmtCount) {
			this.stmtCount = stmtCount;
			return this;
		}

		public SQLCmd build() {
			return new SQLCmdImpl(this);
		}

		private final ISQLCommand command;
		/**
		 * Stays 0 unless stmtCount is called, so callers set it to keep the numbering from 1.
		 */
		private int stmtCount;
	}

	private final ISQLCommand command;
	private final int stmtCount;
}
