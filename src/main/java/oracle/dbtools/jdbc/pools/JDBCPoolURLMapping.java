/*
 * A URL mapping whose target is always a JDBCSchemaTarget, that is, one schema in a JDBC pool
 * reached through a JDBCPoolResolver. The constructors and Builder accept only that target type,
 * so target(), id() and the casting overrides rely on it. Before delegating to the base class,
 * addServices exposes the pool's privileges, modules and tenant to the request's services. When a
 * tenant is present, it also wraps any existing LogSink so log context carries that tenant.
 */
package oracle.dbtools.jdbc.pools;

import javax.servlet.ServletRequest;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.common.logging.LogMessage;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.HasDataSourceTarget;
import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.plugin.api.di.InstanceProvider;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.TargetNotAvailableException;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingBase;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingDependencies;
import oracle.dbtools.url.mapping.db.targets.SchemaTarget;

/**
 * A URL mapping for pools.
 *
 */
public class JDBCPoolURLMapping extends DatabaseURLMappingBase {
	
	public JDBCPoolURLMapping(DatabaseURLMappingDependencies deps, RequestMapper mapper, DataSourceIdentifier id,
			JDBCPoolResolver pool) {
		// The id and resolver become a schema target through JDBCSchemaTarget.schemaTarget,
		// logging through the dependencies' log.
		this(deps, mapper, JDBCSchemaTarget.schemaTarget(deps.log, pool, id));
	}

	public JDBCPoolURLMapping(DatabaseURLMappingDependencies deps, RequestMapper mapper, JDBCSchemaTarget target) {
		// The target fills both target arguments of the base constructor; target() depends on the
		// stored field being a JDBCSchemaTarget for its cast.
		super(deps, mapper, target, target);
	}

	@Override
	public JDBCPoolURLMapping child(String path) {
		return (JDBCPoolURLMapping) super.child(path);
	}

	public DataSourceIdentifier id() {
		final JDBCSchemaTarget target = this.target();
		return target.id();
	}

	@Override
	public Builder modify() {
		return new Builder(this.deps)
				.mapper(this.mapper())
				.target(this.target);
	}

	@Override
	public JDBCPoolURLMapping resolve(ServletRequest request) throws TargetNotAvailableException {
		return (JDBCPoolURLMapping) super.resolve(request);
	}

	@Override
	public JDBCSchemaTarget target() {
		return (JDBCSchemaTarget) this.target;
	}

	@Override
	protected void addServices(ServletRequest request, Services.Builder services) {
		final JDBCSchemaTarget target = this.target();
		// Privileges and modules are registered only when the pool provides them; target.pool()
		// throws if the target's data source failed to load, because JDBCSchemaTarget rethrows the
		// recorded load error.
		if (target.pool().privileges() != null) {
			services.add(HasAuthorizationMappings.class, target.pool().privileges());
		}
		if (target.pool().modules() != null) {
			services.set(JDBCPoolModules.class, target.pool().modules());
		}
		final TenantIdentifier tenant = target.pool().tenant();
		if (tenant != null) {
			services.set(TenantIdentifier.class, tenant);
			// The tenant-aware sink replaces LogSink only when one is already available; it copies
			// that sink's context with the tenant added and forwards each record to it.
			final InstanceProvider<LogSink> existing = services.select(LogSink.class);
			if (existing.isAvailable()) {
				final LogSink delegate = existing.get();
				final LogSink sink = new JDBCPoolSink(tenant, delegate);
				services.set(LogSink.class, sink);
			}
		}

		super.addServices(request, services);
	}

	Log log() {
		return this.deps.log;
	}

	public static class Builder extends DatabaseURLMappingBase.BuilderBase {

		Builder(DatabaseURLMappingDependencies deps) {
			this.deps = deps;
			// A new builder starts with the any-path request mapper; modify() then overrides it
			// with the current mapping's mapper.
			super.mapper(deps.requestMappers.anyPath());
		}

		@Override
		public JDBCPoolURLMapping build() {
			return new JDBCPoolURLMapping(this.deps, super.mapper(), this.target);
		}

		@Override
		public Builder mapper(RequestMapper mapper) {
			super.mapper(mapper);
			return this;
		}

		@Override
		public Builder schema(SchemaTarget schema) {
			// A JDBCSchemaTarget is taken as is. A schema wrapping one through HasDataSourceTarget
			// has the wrapped target merged with the schema's workspace id, base path, crypto keys
			// and identity domain. Any other schema gets IllegalArgumentException.
			if (schema instanceof JDBCSchemaTarget) {
				return this._target((JDBCSchemaTarget) schema);
			} else if (schema instanceof HasDataSourceTarget) {
				final DataSourceTarget target = ((HasDataSourceTarget) schema).target();
				if (target instanceof JDBCSchemaTarget) {
					return this._target(((JDBCSchemaTarget) target).merge(schema));
				}
			}
			// no support for other types of targets
			throw new IllegalArgumentException();
		}

		@Override
		public Builder target(DataSourceTarget target) {
			if (target instanceof JDBCSchemaTarget) {
				return this.target((JDBCSchemaTarget) target);
			} else {
				throw new IllegalArgumentException();
			}
		}

		Builder target(JDBCSchemaTarget target) {
			return this._target(target);
		}

		private Builder _target(JDBCSchemaTarget target) {
			this.target = target;
			return this;
		}

		private JDBCSchemaTarget target;
		private final DatabaseURLMappingDependencies deps;
	}

	/**
	 * Log sink whose context is the delegate's context with the tenant set; each prepared record
	 * is passed straight to the delegate and the sink returns itself.
	 */
	private static class JDBCPoolSink extends LogMessage.SinkBase<JDBCPoolSink> implements LogSink {

		JDBCPoolSink(TenantIdentifier tenant, LogSink delegate) {
			super(delegate.context().modify().tenant(tenant).build());
			this.delegate = delegate;
		}

		@Override
		protected JDBCPoolSink record(LogMessage.Builder prepared) {
			this.delegate.log(prepared);
			return this;
		}

		private final LogSink delegate;
	}
}
