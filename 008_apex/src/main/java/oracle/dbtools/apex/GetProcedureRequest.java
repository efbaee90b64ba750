package oracle.dbtools.apex;

import java.sql.Connection;
import java.util.Objects;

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

	Procedure load() {
		return new Procedure(conn, databaseUser, name);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GetProcedureRequest && Objects.equals(databaseUser, ((GetProcedureRequest) obj).databaseUser)
				&& Objects.equals(name, ((GetProcedureRequest) obj).name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(databaseUser, name);
	}

	private final Connection conn;
	private final String databaseUser;
	private final String name;
}
