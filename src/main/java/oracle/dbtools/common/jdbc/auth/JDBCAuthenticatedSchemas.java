/*
 * Authenticates a database user name and password against a pool's connection factory, returning a
 * JDBCAuthenticatedSchema, or null when authentication is not allowed or fails. The public
 * authenticate first asks the callback handler for the current HTTP request and reuses a
 * JDBCAuthenticatedSchema already held in that request's Services scope; otherwise it collects the
 * name and password through JAAS name and password callbacks. The credential overload checks
 * whether the target may authenticate that user, then fetches a per-pool PoolAuthenticatedSchemas
 * from a Guava cache keyed by pool identifier, replacing the entry when its pool is no longer
 * valid. The inner class builds a factory with the caller's credentials, runs JDBCSchemaChecker to
 * choose a proxy or direct connection, and logs SQL failures at a level chosen by error code.
 */
package oracle.dbtools.common.jdbc.auth;

import static oracle.dbtools.common.jdbc.JDBCSettings.ADMINISTRATOR_ROLE_NAME;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.HttpServletRequestCallback;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeQualifier;

@Provides
public class JDBCAuthenticatedSchemas {
	
	private final String administratorRoleName;
	private final Log log;
	/**
	 * Built with no size or expiry limits, so the entry for each pool identifier stays until
	 * authenticate invalidates it on finding its pool invalid.
	 */
	private final Cache<DataSourceIdentifier, PoolAuthenticatedSchemas> poolAuthenticatedSchemas;
	private final RoleBasedPrincipals principals;
	/**
	 * Passed to each JDBCSchemaChecker created by schemaChecker; a null from injection becomes
	 * false.
	 */
	private final boolean isServiceConsoleEnabled;
	private final String SERVICE_CONSOLE_ENABLED = "feature.serviceconsole";

	public JDBCAuthenticatedSchemas(Log log, RoleBasedPrincipals principals, String administratorRoleName) {
		this(log, principals, administratorRoleName, false);
	}

	@Inject
	public JDBCAuthenticatedSchemas(final Log log
			                       ,final RoleBasedPrincipals principals
			                       ,@Optional @Named(ADMINISTRATOR_ROLE_NAME) final String administratorRoleName
			                       ,@Optional @Named(SERVICE_CONSOLE_ENABLED)  Boolean isServiceConsoleEnabled
			                       ) {

		this.log = log;
		this.principals = principals;
		this.poolAuthenticatedSchemas = CacheBuilder.newBuilder().build();
		this.administratorRoleName = administratorRoleName;
		this.isServiceConsoleEnabled = (isServiceConsoleEnabled == null) ? false : isServiceConsoleEnabled;

	}

	public JDBCAuthenticatedSchema authenticate(SchemaConnectionFactory target, CallbackHandler handler) {

		// If the request already holds an authenticated schema in its service scope, that schema
		// is returned without asking for or checking any credentials.
		JDBCAuthenticatedSchema existing = existing(handler);
		if (existing != null) {
			return existing;
		}
		NameCallback n = new NameCallback("username");
		PasswordCallback p = new PasswordCallback("password",false);

		Callback[] callbacks = {n,p};
		try {
			handler.handle(callbacks);
			String name = n.getName();
			char[] pwd = p.getPassword();
			// A handler that leaves the name or password unset yields null, meaning not
			// authenticated, rather than an exception.
			if (name == null || pwd == null) return null;
			return authenticate(target,name,new String(pwd));
		} catch (UnsupportedCallbackException | IOException e) {
			// Handler failures are rethrown unchecked here, whereas the request lookup in existing
			// swallows the same exceptions.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * PoolAuthenticatedSchemas obtains its checker only through this method, so a subclass can
	 * substitute its own checker.
	 */
	protected JDBCSchemaChecker schemaChecker(final RoleBasedPrincipals principals, SchemaConnectionFactory schema, String administratorRoleName) throws SQLException {
		return new JDBCSchemaChecker(principals ,schema, administratorRoleName, isServiceConsoleEnabled );
	}

	JDBCAuthenticatedSchema authenticate(SchemaConnectionFactory target, String user, String password) {

		if (canAuthenticateWith(target,user)) {
			try {

				DataSourceIdentifier poolIdentifier = target.id().poolIdentifier();
				// On a miss, the Callable builds a new wrapper that Guava stores under the pool
				// identifier; a failure inside the loader surfaces as ExecutionException.
				PoolAuthenticatedSchemas poolAuthenticated = poolAuthenticatedSchemas.get(poolIdentifier, new PoolAuthenticatedSchemasLoader(target));

				// A cached wrapper whose pool reports itself invalid is evicted and rebuilt around
				// the current target, so this and later attempts use the newer factory.
				if (!poolAuthenticated.isValid()) {
					poolAuthenticatedSchemas.invalidate(poolIdentifier);
					poolAuthenticated = poolAuthenticatedSchemas.get(poolIdentifier, new PoolAuthenticatedSchemasLoader(target));
				}
				return poolAuthenticated.authenticate(user, password);
			} catch (ExecutionException e) {
				// Loader failures are logged, and the method falls through to return null.
				log.severe(e);
			}
		}
		return null;
	}

	private JDBCAuthenticatedSchema existing(CallbackHandler handler) {
		HttpServletRequestCallback r = new HttpServletRequestCallback();
		Callback[] callbacks = {r};
		try {
			handler.handle(callbacks);
			HttpServletRequest request = r.getRequest();
			if (request == null) return null;
			Services scope = (Services) request.getAttribute(Services.SERVICES_ATTRIBUTE);
			if (scope == null) return null;
			JDBCAuthenticatedSchema existing = Iterables.first(scope.acquireAll(TypeQualifier.provides(JDBCAuthenticatedSchema.class), true));
			return existing;
		} catch (UnsupportedCallbackException | IOException e) {
			// A handler that cannot supply the request only means there is no schema to reuse.
			return null;
		}
	}

	/**
	 * After target.canAuthenticate(user): with no fixed schema, or when the target takes
	 * credentials from the request, only ANY_SCHEMA allows it. Otherwise the mode must not be
	 * DISABLED, the schema type must be ORDS or ORDS_AND_APEX, and the user must equal the schema
	 * after both are upper-cased. For example, schema hr, user HR, ENABLED_SCHEMAS and type ORDS
	 * give true; any other schema type gives false.
	 */
	private static boolean canAuthenticateWith(SchemaConnectionFactory target, String user) {
		if (target.canAuthenticate(user)) {
			JDBCAuthenticationMode authenticationMode = target.authenticationMode();
			String schema = target.id().schema();
			if (schema == null) {
				return JDBCAuthenticationMode.ANY_SCHEMA == authenticationMode;
			} else {
				if (target.useRequestCredentials()) {
					return JDBCAuthenticationMode.ANY_SCHEMA == authenticationMode;
				}
				SchemaType schemaType = target.id().schemaType();
				return JDBCAuthenticationMode.DISABLED != authenticationMode &&
						(schemaType == SchemaType.ORDS||schemaType == SchemaType.ORDS_AND_APEX) && schema.toUpperCase().equals(user.toUpperCase());
			}
		}
		return false;
	}

	private class PoolAuthenticatedSchemas {
		private final SchemaConnectionFactory pool;

		PoolAuthenticatedSchemas(SchemaConnectionFactory pool) {
			this.pool = pool;
		}

		JDBCAuthenticatedSchema authenticate(String user, String password) {
			try {
				// A copy of the pool's factory carrying the caller's credentials, which is what
				// the checker and the resulting schema work with.
				SchemaConnectionFactory schema = pool.modify().schema(user, password).build();
				JDBCAuthenticatedSchema authenticatedSchema = authenticatedSchema(schema);
				if(authenticatedSchema==null){
					return null;
				}
				// A schema built for the user still yields null unless its own authenticate
				// returns a principal.
				RoleBasedPrincipal principal = authenticatedSchema.authenticate(user, password);
				if (principal != null) {
					return authenticatedSchema;
				}
				return null;
			} catch (Exception e) {
				// Every failure returns null, and only the log level varies. Error code 1017, and
				// any SQL error on a pool using request credentials, log at fine. Codes 28000 and
				// 18 log at info. Other SQL errors and all non-SQL exceptions log at severe,
				// wrapped in JDBCAuthenticatedSchemasException.
				if (e instanceof SQLException) {
					int error = ((SQLException) e).getErrorCode();
					if (error !=1017) {
						if(!pool.useRequestCredentials()){
							if (isUserError(error)) {
								log.info(createMessage(user, e));
							} else {
								log.severe(createJDBCAuthenticatedSchemasException(user, e));
							}
						} else {
							log.fine(createMessage(user, e));
						}
					} else {
						log.fine(createMessage(user, e));
					}
				} else {
					log.severe(createJDBCAuthenticatedSchemasException(user, e));
				}
				return null;
			}
		}

		private boolean isUserError(int error) {
			if (error == 28000 || error == 18) {
				return true;
			}
			return false;
		}

		private String createMessage(String user, Exception cause) {
			return "Exception authenticating user:"+user+" . " + cause.getLocalizedMessage();
		}

		private class JDBCAuthenticatedSchemasException extends Exception {
			private static final long serialVersionUID = 3463314892071142823L;

			public JDBCAuthenticatedSchemasException(String message, Exception cause) {
				super(message, cause);
			}
		}

		private JDBCAuthenticatedSchemasException createJDBCAuthenticatedSchemasException(String user, Exception cause) {
			return new JDBCAuthenticatedSchemasException(createMessage(user, cause), cause);
		}

		private JDBCAuthenticatedSchema authenticatedSchema(SchemaConnectionFactory schema) throws SQLException {

			JDBCSchemaChecker checker = schemaChecker(principals, schema, administratorRoleName);

			JDBCSchemaChecker.SchemaStatus status = checker.check();
			// A prohibited user gets no schema at all.
			if (status.prohibitedUser) {
				return null;
			}

			RoleBasedPrincipal schemaPrincipal = status.principal;

			// This is the password set on the factory that was built from the caller's
			// credentials.
			String password = schema.id().password();

			JDBCAuthenticatedSchema.Builder authenticatedSchema = JDBCAuthenticatedSchema.builder(schema, password);

			// An ORDS-enabled schema gets a proxy connection; any other schema gets a direct
			// connection, and only when the pool's mode is ANY_SCHEMA.
			if (status.ordsEnabled) {
				authenticatedSchema.proxyConnection(schemaPrincipal, password);
			} else {
                                JDBCAuthenticationMode authenticationMode = pool.authenticationMode();
                                if(JDBCAuthenticationMode.ANY_SCHEMA != authenticationMode) {
                                    return null;
                                }
				authenticatedSchema.directConnection(schemaPrincipal, password);
			}

			return authenticatedSchema.build();
		}

		private boolean isValid() {
			return pool.isValid();
		}
	}

	/**
	 * The loader only constructs the wrapper, so loading a cache entry does no database work.
	 */
	private class PoolAuthenticatedSchemasLoader implements Callable<PoolAuthenticatedSchemas> {

		private final SchemaConnectionFactory target;

		private PoolAuthenticatedSchemasLoader(SchemaConnectionFactory target) {
			this.target = target;
		}

		@Override
		public PoolAuthenticatedSchemas call() throws Exception {

			return new PoolAuthenticatedSchemas(target);
		}
	}
}
