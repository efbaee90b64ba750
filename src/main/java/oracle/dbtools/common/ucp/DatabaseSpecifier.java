package oracle.dbtools.common.ucp;

import java.util.Objects;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Names a database the way a configuration does: its custom JDBC URL, else its TNS alias, else
 * {@code host:port/service}. Wallets keep database credentials under this name.
 */
public final class DatabaseSpecifier {

	/**
	 * @return the database that the configuration names ({@code db.customURL},
	 *         {@code db.tnsAliasName}, or {@code db.hostname}, {@code db.port} (default 1521) and
	 *         {@code db.servicename}), null when it names none
	 */
	public static DatabaseSpecifier from(Configuration conf) {
		// A custom URL wins even when alias or host settings are also present; the alias wins over
		// host settings.
		String url = conf.get("db.customURL");
		if (url != null) {
			return new DatabaseSpecifier(url);
		}
		String alias = conf.get("db.tnsAliasName");
		if (alias != null) {
			return new DatabaseSpecifier(alias);
		}
		String host = conf.get("db.hostname");
		String service = conf.get("db.servicename");
		// Both host and service are required; only the port has a default.
		if (host == null || service == null) {
			return null;
		}
		// For example, host db1, service orcl and no port give "db1:1521/orcl".
		return new DatabaseSpecifier(host + ":" + conf.get("db.port", "1521") + "/" + service);
	}

	/**
	 * @param specifier a specifier as {@link #specifier()} gives it, or null
	 * @return the specifier, null for null
	 */
	public static DatabaseSpecifier from(String specifier) {
		return specifier == null ? null : new DatabaseSpecifier(specifier);
	}

	private DatabaseSpecifier(String specifier) {
		this.specifier = specifier;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is on the exact text, so the same database written as an alias and as
		// host:port/service gives unequal specifiers. The specifier is never null here, since both
		// factories create one only from non-null text.
		return obj instanceof DatabaseSpecifier && specifier.equals(((DatabaseSpecifier) obj).specifier);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(specifier);
	}

	public String specifier() {
		return specifier;
	}

	@Override
	public String toString() {
		return specifier;
	}

	private final String specifier;
}
