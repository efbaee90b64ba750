package oracle.dbtools.rest.resource.jdbc.hooks;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.settings.RESTfulServicesSettings;

/**
 * The pre-dispatch hook that the setting {@code procedure.rest.preHook} names, run before each
 * REST service of a schema.
 */
@Provides
public class JDBCDispatchHooks {

	@Inject
	public JDBCDispatchHooks(@Optional @Named(RESTfulServicesSettings.REST_PRE_HOOK) String preHook) {
		// One hook is built at injection and shared by all requests; an absent setting leaves its
		// name null.
		this.hook = new JDBCDispatchHookImpl(preHook);
	}

	/**
	 * @return the hook; one without a function lets every request through
	 */
	public JDBCDispatchHook hook() {
		return hook;
	}

	private final JDBCDispatchHook hook;
}
