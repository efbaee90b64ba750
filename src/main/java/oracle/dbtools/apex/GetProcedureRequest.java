package oracle.dbtools.apex;

import java.sql.Connection;
import java.util.Objects;

import oracle.dbtools.apex.statistics.Statistics;

/**
 * The key of a cached {@link Procedure}: the name as the database user gave it. The connection
 * only serves to load the procedure and takes no part in the key.
 */
public final class GetProcedureRequest {

	public GetProcedureRequest(Connection conn, String databaseUser, String name) {
		this.conn = conn;
		this.databaseUser = databaseUser;
		this.name = name;
	}

	/**
	 * Resolves the procedure and reads its arguments; the time it takes counts as database time in
	 * the statistics.
	 */
	Procedure load() {
		// Because of the finally, the time is counted even when loading throws.
		final long start = System.currentTimeMillis();
		try {
			return new Procedure(conn, databaseUser, name);
		} finally {
			Statistics.getInstance().dbTime(System.currentTimeMillis() - start);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// The connection is left out, so requests that differ only in connection are equal and
		// share one cache entry.
		return obj instanceof GetProcedureRequest && Objects.equals(databaseUser, ((GetProcedureRequest) obj).databaseUser)
				&& Objects.equals(name, ((GetProcedureRequest) obj).name);
	}

	@Override
	public int hashCode() {
		// The hash uses the same fields as equals, as the cache key needs.
		return Objects.hash(databaseUser, name);
	}

	private final Connection conn;
	private final String databaseUser;
	private final String name;
}
