/*
 * Carries what running one statement produced as an immutable value made by a Builder whose
 * setters can be called in any order or left unset as null. The constructor derives the result
 * state when the builder gives none. close passes the row set and the statement that owns it to
 * Closeables.close together.
 */
package oracle.dbtools.rest.script.model;

import java.sql.ResultSet;

import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.plugin.api.pagination.PaginationState;

/**
 * Basic implementation of {@link SQLResult}, made by its {@link Builder}.
 */
public class SQLResultImpl implements SQLResult {

	/**
	 * Whether the statement ran.
	 */
	public static enum ResultState {
		SUCCESSFUL, FAILED
	}

	private SQLResultImpl(Builder builder) {
		throwable = builder.throwable;
		// An explicit state wins. Otherwise a null throwable gives SUCCESSFUL and any throwable
		// gives FAILED. For example, a builder given only an SQLException yields FAILED, while one
		// given SUCCESSFUL and an exception stays SUCCESSFUL.
		resultState = builder.resultState != null ? builder.resultState
				: throwable == null ? ResultState.SUCCESSFUL : ResultState.FAILED;
		resultOwner = builder.resultOwner;
		resultSet = builder.resultSet;
		paginationState = builder.paginationState;
		dmlResults = builder.dmlResults;
		callResults = builder.callResults;
	}

	public ResultState getResultState() {
		return resultState;
	}

	@Override
	public Throwable getThrowable() {
		return throwable;
	}

	@Override
	public ResultSet getResultSet() {
		return resultSet;
	}

	@Override
	public PaginationState getPaginationState() {
		return paginationState;
	}

	@Override
	public int[] getDMLResults() {
		// The array is returned as the builder gave it, not copied, so changes made through it
		// show in this result.
		return dmlResults;
	}

	@Override
	public BindableCallResults getCallResult() {
		return callResults;
	}

	@Override
	public void close() {
		// The rows are passed ahead of the statement that owns them, since a result set belongs to
		// its statement.
		Closeables.close(resultSet, resultOwner);
	}

	public static class Builder {
		public Builder throwable(Throwable throwable) {
			this.throwable = throwable;
			return this;
		}

		public Builder resultState(ResultState resultState) {
			this.resultState = resultState;
			return this;
		}

		/**
		 * @param resultOwner the statement the rows or values come from, closed with the result
		 */
		public Builder resultOwner(AutoCloseable resultOwner) {
			// Ownership passes to the result: closing the result is what passes this owner to
			// Closeables.close.
			this.resultOwner = resultOwner;
			return this;
		}

		public Builder resultSet(ResultSet resultSet) {
			this.resultSet = resultSet;
			return this;
		}

		public Builder paginationState(PaginationState paginationState) {
			this.paginationState = paginationState;
			return this;
		}

		public Builder dmlResults(int[] dmlResults) {
			this.dmlResults = dmlResults;
			return this;
		}

		public Builder callResults(BindableCallResults callResults) {
			this.callResults = callResults;
			return this;
		}

		/**
		 * Each call makes a new result from the builder's current values; the state is derived
		 * then, from the throwable set at that moment.
		 */
		public SQLResult build() {
			return new SQLResultImpl(this);
		}

		private Throwable throwable;
		private ResultState resultState;
		private AutoCloseable resultOwner;
		private ResultSet resultSet;
		private PaginationState paginationState;
		private int[] dmlResults;
		private BindableCallResults callResults;
	}

	private final Throwable throwable;
	private final ResultState resultState;
	private final AutoCloseable resultOwner;
	private final ResultSet resultSet;
	private final PaginationState paginationState;
	private final int[] dmlResults;
	private final BindableCallResults callResults;
}
