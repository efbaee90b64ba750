package oracle.dbtools.common.install;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Names of the install parameters kept in the parameter file ({@code params/ords_params.properties}).
 */
public final class InstallConstants {

	/**
	 * The parameters written back to the parameter file; others are only used for the current run.
	 */
	public static final Set<String> INSTALL_PARAM_SET = set(//
			"db.hostname", "db.port", "db.servicename", "db.sid", "db.username", "sys.user", //
			"ords.schema.password", "schema.tablespace.default", "schema.tablespace.temp", //
			"user.public.password", "user.tablespace.default", "user.tablespace.temp", //
			"user.apex.listener.password", "user.apex.restpublic.password", //
			"rest.services.apex.add", "rest.services.ords.add", "plsql.gateway.add", "feature.sdw", //
			"database.api.enabled", "pdb.exclude", "pdb.open.asneeded", "pdb.open.readwrite", //
			"pdb.skip.readonly", "pdb.skip.closed", "pdb.disable.lockdown", "cdb.common.schema", "bequeath.connect", //
			"standalone.use.https", "standalone.http.port", "standalone.https.port", //
			"standalone.ssl.host", "standalone.use.ssl.cert", "standalone.ssl.cert.path", "standalone.ssl.key.path", //
			"standalone.static.images", "standalone.binds");

	/**
	 * Parameters that are left out of the file when blank, rather than written empty.
	 */
	public static final Set<String> INSTALL_PARAM_OPTIONAL = set(//
			"db.sid", "db.servicename", "user.tablespace.default", "user.tablespace.temp", "pdb.exclude", //
			"standalone.ssl.cert.path", "standalone.ssl.key.path", "standalone.static.images", "standalone.binds");

	/**
	 * A LinkedHashSet keeps the names in the order listed, drops repeated names, and the result
	 * cannot be changed. Every name in INSTALL_PARAM_OPTIONAL is also in INSTALL_PARAM_SET; keep
	 * it so when adding optional parameters.
	 */
	private static Set<String> set(String... names) {
		return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(names)));
	}

	private InstallConstants() {
	}
}
