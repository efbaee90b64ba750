/*
 * Each routine takes its arguments from the PackageCall by position or name and works on the rows
 * of the session user's credentials or of the object table. Credential names are stored
 * upper-cased unless quoted, and uri refuses a named credential that is missing or disabled before
 * any object is stored or deleted.
 */
package oracle.jdbc.driver;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Part of the stand-in for the database maker's server: the cloud service's package DBMS_CLOUD
 * (owner C##CLOUD$SERVICE). The credentials are rows of PUBLIC.CLOUD_CREDENTIALS, by owner; the
 * object store is the table PUBLIC.CLOUD_OBJECTS, objects by URI. No network is reached.
 */
public final class DbmsCloud {

	private DbmsCloud() {
	}

	/** CREATE_CREDENTIAL(credential_name, username, password) or with user_ocid, tenancy_ocid, private_key, fingerprint. */
	public static void createCredential(PackageCall call) throws SQLException {
		final String name = name(call.arg(0, "credential_name"));
		if (credential(call.connection(), name) != null) {
			throw new SQLException("ORA-20022: Credential " + name + " already exists", "72000", 20022);
		}
		Object user = call.arg(1, "username");
		Object secret = call.arg(2, "password");
		if (user == null) {
			// Of the key-based form only user_ocid and private_key are kept; tenancy_ocid and
			// fingerprint are never read, while DBMS_CLOUD needs all four to sign its requests.
			user = call.arg(-1, "user_ocid");
			secret = call.arg(-1, "private_key");
		}
		update(call.connection(), "INSERT INTO PUBLIC.CLOUD_CREDENTIALS (OWNER, CREDENTIAL_NAME, USERNAME, SECRET)"
				+ " VALUES (CURRENT_USER, ?, ?, ?)", name, text(user), text(secret));
	}

	/** DROP_CREDENTIAL(credential_name) */
	public static void dropCredential(PackageCall call) throws SQLException {
		existing(call, "DELETE FROM PUBLIC.CLOUD_CREDENTIALS WHERE OWNER = CURRENT_USER AND CREDENTIAL_NAME = ?");
	}

	/** ENABLE_CREDENTIAL(credential_name) */
	public static void enableCredential(PackageCall call) throws SQLException {
		existing(call, "UPDATE PUBLIC.CLOUD_CREDENTIALS SET ENABLED = 'TRUE' WHERE OWNER = CURRENT_USER AND CREDENTIAL_NAME = ?");
	}

	/** DISABLE_CREDENTIAL(credential_name) */
	public static void disableCredential(PackageCall call) throws SQLException {
		existing(call, "UPDATE PUBLIC.CLOUD_CREDENTIALS SET ENABLED = 'FALSE' WHERE OWNER = CURRENT_USER AND CREDENTIAL_NAME = ?");
	}

	/** UPDATE_CREDENTIAL(credential_name, attribute, value): attribute USERNAME or PASSWORD */
	public static void updateCredential(PackageCall call) throws SQLException {
		final String name = name(call.arg(0, "credential_name"));
		final String attribute = text(call.arg(1, "attribute")).toUpperCase(Locale.ROOT);
		final String column = "USERNAME".equals(attribute) ? "USERNAME" : "PASSWORD".equals(attribute) ? "SECRET" : null;
		if (column == null) {
			throw new SQLException("ORA-20010: Invalid credential attribute " + attribute, "72000", 20010);
		}
		if (credential(call.connection(), name) == null) {
			throw missing(name);
		}
		update(call.connection(), "UPDATE PUBLIC.CLOUD_CREDENTIALS SET " + column + " = ? WHERE OWNER = CURRENT_USER"
				+ " AND CREDENTIAL_NAME = ?", text(call.arg(2, "value")), name);
	}

	/** PUT_OBJECT(credential_name, object_uri, contents[, compression]): stores the contents at the URI */
	public static void putObject(PackageCall call) throws SQLException {
		final String uri = uri(call);
		// The optional compression argument is never read, so contents are stored as given, unlike
		// DBMS_CLOUD.PUT_OBJECT, which compresses them when compression is given.
		final Object contents = call.arg(2, "contents");
		final byte[] bytes;
		try {
			bytes = contents instanceof InputStream ? ((InputStream) contents).readAllBytes()
					: contents instanceof Blob ? ((Blob) contents).getBytes(1, (int) ((Blob) contents).length())
							: contents instanceof byte[] ? (byte[]) contents : text(contents).getBytes();
		} catch (IOException e) {
			throw new SQLException(e);
		}
		update(call.connection(), "DELETE FROM PUBLIC.CLOUD_OBJECTS WHERE OBJECT_URI = ?", uri);
		try (PreparedStatement stmt = call.connection().prepareStatement(
				"INSERT INTO PUBLIC.CLOUD_OBJECTS (OBJECT_URI, CONTENTS) VALUES (?, ?)")) {
			stmt.setString(1, uri);
			stmt.setBytes(2, bytes);
			stmt.execute();
		}
	}

	/** DELETE_OBJECT(credential_name, object_uri) */
	public static void deleteObject(PackageCall call) throws SQLException {
		update(call.connection(), "DELETE FROM PUBLIC.CLOUD_OBJECTS WHERE OBJECT_URI = ?", uri(call));
	}

	/** @return the object URI, once the credential is found usable */
	private static String uri(PackageCall call) throws SQLException {
		final Object credential = call.arg(0, "credential_name");
		if (credential != null) {
			final String name = name(credential);
			final String enabled = credential(call.connection(), name);
			if (enabled == null) {
				throw missing(name);
			}
			if (!"TRUE".equals(enabled)) {
				throw new SQLException("ORA-20004: Credential " + name + " is disabled", "72000", 20004);
			}
		}
		final String uri = text(call.arg(1, "object_uri"));
		if (!uri.matches("(?i)https?://[^/]+/.+")) {
			throw new SQLException("ORA-20003: Invalid object uri " + uri, "72000", 20003);
		}
		return uri;
	}

	private static void existing(PackageCall call, String sql) throws SQLException {
		final String name = name(call.arg(0, "credential_name"));
		if (update(call.connection(), sql, name) == 0) {
			throw missing(name);
		}
	}

	/** @return ENABLED of the session user's credential, or null when there is none */
	private static String credential(Connection conn, String name) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(
				"SELECT ENABLED FROM PUBLIC.CLOUD_CREDENTIALS WHERE OWNER = CURRENT_USER AND CREDENTIAL_NAME = ?")) {
			stmt.setString(1, name);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	private static int update(Connection conn, String sql, String... values) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				stmt.setString(i + 1, values[i]);
			}
			return stmt.executeUpdate();
		}
	}

	private static SQLException missing(String name) {
		return new SQLException("ORA-20022: Credential " + name + " does not exist", "72000", 20022);
	}

	private static String name(Object value) throws SQLException {
		if (value == null) {
			throw new SQLException("ORA-20010: Missing credential name", "72000", 20010);
		}
		final String text = String.valueOf(value).trim();
		return text.startsWith("\"") ? text.substring(1, text.length() - 1) : text.toUpperCase(Locale.ROOT);
	}

	private static String text(Object value) {
		return value == null ? null : String.valueOf(value);
	}
}
