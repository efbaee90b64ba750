package oracle.jdbc.driver;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Part of the stand-in for the database maker's server: the routines of its web toolkit's package
 * HTP that write the page a stored procedure answers with, run through {@link PackageCall}. The
 * page is kept in the session's variable {@code @OWA_PAGE} that {@link Owa} reads.
 */
public final class Htp {

	private Htp() {
	}

	/**
	 * P(cbuf): writes the text and a line end.
	 */
	public static void p(PackageCall call) throws SQLException {
		write(call, call.arg(0, "cbuf") + "\n");
	}

	/**
	 * PRINT(cbuf): as P.
	 */
	public static void print(PackageCall call) throws SQLException {
		p(call);
	}

	/**
	 * PRN(cbuf): writes the text.
	 */
	public static void prn(PackageCall call) throws SQLException {
		write(call, String.valueOf(call.arg(0, "cbuf")));
	}

	private static void write(PackageCall call, String text) throws SQLException {
		try (PreparedStatement stmt = call.connection()
				.prepareStatement("SET @OWA_PAGE = CAST(COALESCE(@OWA_PAGE, '') || ? AS VARCHAR)")) {
			stmt.setString(1, text);
			stmt.execute();
		}
	}
}
