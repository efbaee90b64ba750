package oracle.dbtools.common.jdbc.auth;

import java.io.IOException;

import javax.inject.Inject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.AuthenticatorBase;
import oracle.dbtools.auth.HttpServletRequestCallback;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Signs a request in as a database user: the credentials are checked by
 * {@link JDBCAuthenticatedSchemas} against the pool (and schema) that the request is mapped to,
 * as the pool's {@link JDBCAuthenticationMode} allows. A user it does not accept is UNKNOWN here,
 * so the other authenticators may still know it.
 */
@Provides
@ApplicationScoped
public class JDBCSchemaAuthenticator extends AuthenticatorBase implements Authenticator {

	@Inject
	JDBCSchemaAuthenticator(JDBCAuthenticatedSchemas schemas) {
		this.schemas = schemas;
	}

	@Override
	public AuthenticationResult authenticate(CallbackHandler handler) {
		HttpServletRequestCallback r = new HttpServletRequestCallback();
		try {
			// The handler must hand over the HTTP request; if it cannot, the user is UNKNOWN.
			handler.handle(new Callback[] { r });
		} catch (IOException | UnsupportedCallbackException e) {
			return AuthenticationResult.unknown();
		}
		HttpServletRequest request = r.getRequest();
		// The request's services are found as a request attribute. Without them there is no pool
		// to check against.
		Services services = request == null ? null : (Services) request.getAttribute(Services.SERVICES_ATTRIBUTE);
		DataSourceTarget target = services == null ? null
				: Iterables.first(services.acquireAll(TypeQualifier.provides(DataSourceTarget.class), true));
		// Only a target that makes schema connections can check credentials. Any other target, or
		// none, gives UNKNOWN, so the other authenticators still get a chance.
		if (!(target instanceof SchemaConnectionFactory)) {
			return AuthenticationResult.unknown();
		}
		JDBCAuthenticatedSchema schema = schemas.authenticate((SchemaConnectionFactory) target, handler);
		// A rejected user, or one without a principal, is UNKNOWN rather than a failure.
		return schema == null || schema.principal() == null ? AuthenticationResult.unknown()
				: AuthenticationResult.valid(schema.principal());
	}

	private final JDBCAuthenticatedSchemas schemas;
}
