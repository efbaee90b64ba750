/*
 * Derives how JDBC authentication is permitted from configuration, falling back to DISABLED when
 * nothing enables it. jdbc.auth.enabled takes precedence: it yields ANY_SCHEMA, unless
 * security.requestAuthenticationFunction is set, which forces DISABLED. Otherwise, direct
 * connection credentials taken from the request give ANY_SCHEMA, and REST-enabled SQL alone gives
 * ENABLED_SCHEMAS.
 */
package oracle.dbtools.common.jdbc.auth;

import static oracle.dbtools.common.jdbc.JDBCSettings.JDBC_AUTHENTICATION_ENABLED;
import static oracle.dbtools.common.jdbc.JDBCSettings.REST_ENABLED_SQL_ENABLED;

import oracle.dbtools.common.pools.DirectConnectionCredentialsSource;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.conf.Configuration;

public enum JDBCAuthenticationMode {

    DISABLED,
    ENABLED_SCHEMAS,
    ANY_SCHEMA;

    public static JDBCAuthenticationMode authenticationMode(Configuration conf) {

		JDBCAuthenticationMode authenticationMode = DISABLED;

		// Missing keys read as "false", so with neither flag set and credentials not taken from
		// the request, the result stays DISABLED.
		boolean jdbcAuthEnabled = PrimitiveTypes.valueOf(conf.get(JDBC_AUTHENTICATION_ENABLED, "false"), Boolean.class);
		boolean restEnabledSql  = PrimitiveTypes.valueOf(conf.get(REST_ENABLED_SQL_ENABLED, "false"), Boolean.class);

		boolean useCredentialsInRequest = DirectConnectionCredentialsSource.from(conf) == DirectConnectionCredentialsSource.REQUEST;

		if(jdbcAuthEnabled) {
			boolean securityRequestAuthenticationFunctionEnabled = conf.get("security.requestAuthenticationFunction")!=null;
			if(securityRequestAuthenticationFunctionEnabled){
				authenticationMode = DISABLED;
			} else {
				 authenticationMode = ANY_SCHEMA;
			}
		} else if(useCredentialsInRequest) {
            authenticationMode = ANY_SCHEMA;
        } else if(restEnabledSql) {
			authenticationMode = ENABLED_SCHEMAS;
		}

		return authenticationMode;
	}
}
