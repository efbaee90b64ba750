package oracle.dbtools.rest.script.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.script.model.bind.SQLBind;
import oracle.dbtools.rest.script.model.substitution.SQLSubVariable;

/**
 * One request of a {@link SQLProcess}: a script (or a batch of statements), its binds,
 * substitution variables and the page of query rows asked for.
 */
public class SQLRequest {

	/**
	 * The limit of a request that asks for no page, the default most rows (misc.pagination.maxRows);
	 * compared by reference.
	 */
	public static final Long NOLIMIT = Long.valueOf(10000);

	/**
	 * The offset of a request that asks for no page; compared by reference.
	 */
	public static final Long NOOFFSET = Long.valueOf(0);

	/**
	 * SCRIPT: the first SQL text is a script of statements; BATCH: each SQL text is one statement
	 * of a JDBC batch.
	 */
	public static enum RequestType {
		SCRIPT, BATCH
	}

	/**
	 * JDBC: statements other than queries go straight to JDBC rather than to the script engine.
	 */
	public static enum EmulateType {
		NONE, JDBC
	}

	private SQLRequest(Builder builder) {
		// Each list is copied and wrapped, so the request cannot change after build.
		sqls = Collections.unmodifiableList(new ArrayList<>(builder.sqls));
		binds = Collections.unmodifiableList(new ArrayList<>(builder.binds));
		subVars = Collections.unmodifiableList(new ArrayList<>(builder.subVars));
		// The limit and offset keep the builder's references, so the NOLIMIT and NOOFFSET defaults
		// stay recognisable by identity.
		limit = builder.limit;
		offset = builder.offset;
		requestType = builder.requestType;
		emulateType = builder.emulateType;
	}

	public static Builder builder() {
		return new Builder();
	}

	public List<String> getSQLs() {
		return sqls;
	}

	public List<SQLBind> getBinds() {
		return binds;
	}

	/**
	 * @return the binds processed in the given way
	 */
	public List<SQLBind> getBinds(SQLBind.BindProcess process) {
		// Returns a new mutable list on each call, empty when no bind matches.
		List<SQLBind> some = new ArrayList<>();
		for (SQLBind bind : binds) {
			if (bind.getBindProcess() == process) {
				some.add(bind);
			}
		}
		return some;
	}

	public List<SQLSubVariable> getSubVars() {
		return subVars;
	}

	/**
	 * @return the most rows of a query to return, {@link #NOLIMIT} when not given
	 */
	public Number getLimit() {
		return limit;
	}

	/**
	 * @return the rows of a query to skip, {@link #NOOFFSET} when not given
	 */
	public Number getOffset() {
		return offset;
	}

	/**
	 * @return item offset paging with the request's limit
	 */
	public PaginationMetadata getPaginationMetadata() {
		// The page size is the limit alone; the offset is not part of it. An unpaged request gives
		// a page size of 10000.
		return PaginationMetadata.of(PaginationStrategy.ITEM_OFFSET, limit.longValue());
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public EmulateType getEmulateType() {
		return emulateType;
	}

	public static final class Builder {
		public Builder sql(String sql) {
			sqls.add(sql);
			return this;
		}

		public Builder bind(SQLBind bind) {
			binds.add(bind);
			return this;
		}

		public Builder subVar(SQLSubVariable subVar) {
			subVars.add(subVar);
			return this;
		}

		public Builder limit(Long limit) {
			this.limit = limit;
			return this;
		}

		public Builder offset(Long offset) {
			this.offset = offset;
			return this;
		}

		public Builder requestType(RequestType requestType) {
			this.requestType = requestType;
			return this;
		}

		public Builder emulateType(EmulateType emulateType) {
			this.emulateType = emulateType;
			return this;
		}

		public SQLRequest build() {
			return new SQLRequest(this);
		}

		private final List<String> sqls = new ArrayList<>();
		private final List<SQLBind> binds = new ArrayList<>();
		private final List<SQLSubVariable> subVars = new ArrayList<>();
		/**
		 * Defaults to the shared constants so an unset limit or offset can be told apart by
		 * reference.
		 */
		private Long limit = NOLIMIT;
		private Long offset = NOOFFSET;
		/**
		 * Without a type set, the request is a script run by the script engine.
		 */
		private RequestType requestType = RequestType.SCRIPT;
		private EmulateType emulateType = EmulateType.NONE;
	}

	private final List<String> sqls;
	private final List<SQLBind> binds;
	private final List<SQLSubVariable> subVars;
	private final Long limit;
	private final Long offset;
	private final RequestType requestType;
	private final EmulateType emulateType;
}
