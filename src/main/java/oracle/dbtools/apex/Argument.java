package oracle.dbtools.apex;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An argument of a gateway procedure, read from a row of its argument metadata.
 */
public class Argument {

	/**
	 * @param rs positioned on a row with the column {@code column_name}
	 */
	public Argument(ResultSet rs) throws SQLException {
		// Only column_name is read, and the cursor is not moved.
		this.col = rs.getString("column_name");
	}

	/**
	 * @return the argument's name
	 */
	public String getCol() {
		return col;
	}

	private final String col;
}
