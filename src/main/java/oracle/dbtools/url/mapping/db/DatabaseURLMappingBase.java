/*
 * Base for URL mappings that send requests to one database target. resolve checks that the target
 * is valid and throws TargetNotAvailableException when it is not. addServices then fills the
 * request scope with the target, an optional schema, its configuration, a data source, one
 * connection and an authorization provider. A failure while building these is logged instead of
 * thrown, so the scope may lack the later entries. child and the builder copy a mapping with a
 * deeper base path.
 */
package oracle.dbtools.url.mapping.db;

import java.sql.SQLException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.http.auth.AuthorizationConstraints;
import oracle.dbtools.http.auth.AuthorizationMappings;
import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.rest.resource.ORDSMetadataNotFoundException;
import oracle.dbtools.rest.resource.privileges.jdbc.JDBCPrivilegeMappings;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.TargetNotAvailableException;
import oracle.dbtools.url.mapping.URLMappingBase;
import oracle.dbtools.url.mapping.db.targets.SchemaTarget;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

/**
 * A URL mapping to a database target. The request's scope gets the target, its settings, a data
 * source and a connection of the target (closed when the request is done).
 */
public abstract class DatabaseURLMappingBase extends URLMappingBase implements DatabaseURLMapping {

	/**
	 * schema may be null, in which case no SchemaTarget is put into the scope.
	 */
	protected DatabaseURLMappingBase(DatabaseURLMappingDependencies deps, RequestMapper mapper,
			DataSourceTarget target, SchemaTarget schema) {
		super(mapper);
		this.deps = deps;
		this.target = target;
		this.schema = schema;
	}

	@Override
	public DataSourceTarget target() {
		return target;
	}

	/**
	 * @return this mapping for the path below its base path
	 */
	public DatabaseURLMappingBase child(String path) {
		// For example, a mapping with base "hr" gives, through child("emp"), the same target with
		// base "hr/emp".
		return modify().mapper(mapper().modify().compose(path).build()).build();
	}

	@Override
	public abstract BuilderBase modify();

	/**
	 * @throws TargetNotAvailableException when the target cannot be used
	 */
	@Override
	public DatabaseURLMappingBase resolve(ServletRequest request) throws TargetNotAvailableException {
		// A RuntimeException from isValid and a false result both become
		// TargetNotAvailableException with the target's text as the message. Only the first
		// carries a cause.
		boolean valid;
		try {
			valid = target.isValid();
		} catch (RuntimeException e) {
			throw new TargetNotAvailableException(String.valueOf(target), e);
		}
		if (!valid) {
			throw new TargetNotAvailableException(String.valueOf(target), null);
		}
		return this;
	}

	@Override
	protected void addServices(ServletRequest request, Services.Builder services) {
		// Set before the try, so the target is in scope even when its pool fails.
		services.set(DataSourceTarget.class, target);
		if (schema != null) {
			services.set(SchemaTarget.class, schema);
		}
		try {
			final Configuration conf = target.conf();
			if (conf != null) {
				services.set(Configuration.class, conf);
			}
			// Order matters here. A failure in conf, in the data source or in getting the
			// connection skips every later entry, including the authorization provider and the
			// target identifier.
			services.set(JDBCDataSource.class, new JDBCDataSourceImpl(target, deps.authenticatedSchemas));
			final java.sql.Connection conn = target.getConnection();
			services.set(java.sql.Connection.class, conn);
			// the connection of the request's schema, through which the REST metadata is read
			services.set("ords", conn);
			// the privileges of the schema's REST services protect the paths of their patterns
			final AuthorizationConstraints auth = services.select(AuthorizationConstraints.class).get();
			// auth is looked up once, while the scope is filled. mappings builds from it again on
			// each call.
			services.add(HasAuthorizationMappings.class, new HasAuthorizationMappings() {
				@Override
				public AuthorizationMappings mappings() {
					return auth.mappingsBuilder().build();
				}

				@Override
				public AuthorizationConstraint authorizationConstraint(HttpServletRequest request) {
					try {
						// The privilege mappings come from the scope of the request passed in.
						return ServletRequests.getInstance().services(request).acquire(JDBCPrivilegeMappings.class)
								.authorizationConstraint(request);
					} catch (ORDSMetadataNotFoundException e) {
						// When REST metadata is missing, no constraint applies.
						return null;
					}
				}
			});
			services.set(URLMappingTargetIdentifier.class, new URLMappingTargetIdentifier(target.id()));
		} catch (SQLException | RuntimeException e) {
			// The request goes on with a partial scope instead of failing here.
			deps.log.warning("The pool of " + this + " is not available: " + e.getMessage());
			deps.log.fine(e);
		}
	}

	@Override
	public String toString() {
		return "DatabaseURLMapping [mapper=" + mapper() + ", target=" + target + "]";
	}

	public static abstract class BuilderBase extends URLMappingBase.BuilderBase implements DatabaseURLMapping.Builder {
		@Override
		public BuilderBase mapper(RequestMapper mapper) {
			// Overridden only to narrow the return type, so chained calls stay on this builder.
			super.mapper(mapper);
			return this;
		}

		@Override
		public abstract DatabaseURLMappingBase build();
	}

	protected final DatabaseURLMappingDependencies deps;
	protected final DataSourceTarget target;
	protected final SchemaTarget schema;
}
