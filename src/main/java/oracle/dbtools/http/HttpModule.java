/*
 * Declares the dependency injection module named "oracle.dbtools.http". `dependencies` names the
 * common, configuration and JSON modules it relies on. `types` lists the classes it contributes:
 * the authorization constraints and mappings servlet, header sessions, CORS, error responses, HTTP
 * settings, route patterns, and the module class itself.
 */
package oracle.dbtools.http;

import javax.inject.Named;

import oracle.dbtools.common.CommonModule;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.http.auth.AuthorizationConstraints;
import oracle.dbtools.http.auth.AuthorizationMappingsServlet;
import oracle.dbtools.http.auth.external.HttpHeaderSession;
import oracle.dbtools.http.cors.CrossOriginRequests;
import oracle.dbtools.http.errors.ErrorResponses;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.settings.HttpSettings;
import oracle.dbtools.json.JSONModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Dependency injection module for HTTP: settings, sign-in and authorization, CORS, errors and
 * routes.
 */
@Provides
@Named(HttpModule.NAME)
public class HttpModule implements DependencyInjectionModule {
	public static final String NAME = "oracle.dbtools.http";

	public ModuleDependencies dependencies() {
		return DependencyInjectionModule.requires(CommonModule.class, ConfModule.class, JSONModule.class);
	}

	/**
	 * Adding a new HTTP type to the container means adding its class to this list.
	 */
	public TypeReflections types() {
		return DependencyInjectionModule.types(AuthorizationConstraints.class, AuthorizationMappingsServlet.class,
				CrossOriginRequests.class, ErrorResponses.class, HttpHeaderSession.class, HttpModule.class,
				HttpSettings.class, RoutePatterns.class);
	}
}
