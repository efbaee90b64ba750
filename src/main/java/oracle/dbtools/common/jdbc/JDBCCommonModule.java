/*
 * Declares a dependency injection module that depends on CommonModule and ConfModule and offers
 * the batch load settings, the JDBC authenticated schemas and schema authenticator, the JDBC
 * settings and the module class itself as its types.
 */
package oracle.dbtools.common.jdbc;

import javax.inject.Named;

import oracle.dbtools.common.CommonModule;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticatedSchemas;
import oracle.dbtools.common.jdbc.auth.JDBCSchemaAuthenticator;
import oracle.dbtools.common.jdbc.batch.BatchLoadSettings;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Dependency injection module for JDBC connections and their settings.
 */
@Provides
@Named(JDBCCommonModule.NAME)
public class JDBCCommonModule implements DependencyInjectionModule {
	public static final String NAME = "oracle.dbtools.common.jdbc";

	public ModuleDependencies dependencies() {
		return DependencyInjectionModule.requires(CommonModule.class, ConfModule.class);
	}

	public TypeReflections types() {
		return DependencyInjectionModule.types(BatchLoadSettings.class, JDBCAuthenticatedSchemas.class, JDBCCommonModule.class,
				JDBCSchemaAuthenticator.class, JDBCSettings.class);
	}
}
