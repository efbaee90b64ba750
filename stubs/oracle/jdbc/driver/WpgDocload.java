package oracle.jdbc.driver;

import java.sql.Blob;
import java.sql.SQLException;

/**
 * Part of the stand-in for the database maker's server: the routines of its web toolkit's package
 * WPG_DOCLOAD that make the page a file download, run through {@link PackageCall}. The BLOB is
 * kept in the session's variable {@code @OWA_FILE} that {@link Owa#getPage} reports.
 */
public final class WpgDocload {

	private WpgDocload() {
	}

	/**
	 * DOWNLOAD_FILE(p_blob): the page's body is the BLOB.
	 */
	public static void downloadFile(PackageCall call) throws SQLException {
		final Object blob = call.arg(0, "p_blob");
		Owa.set(call.connection(), "@OWA_FILE", blob instanceof Blob ? ((Blob) blob).getBytes(1, (int) ((Blob) blob).length()) : blob);
	}

	/**
	 * GET_DOWNLOAD_BLOB(p_blob): the BLOB to download.
	 */
	public static void getDownloadBlob(PackageCall call) throws SQLException {
		try (java.sql.PreparedStatement stmt = call.connection().prepareStatement("SELECT @OWA_FILE FROM DUAL");
				java.sql.ResultSet rs = stmt.executeQuery()) {
			rs.next();
			call.out(0, "p_blob", rs.getBytes(1));
		}
	}
}
