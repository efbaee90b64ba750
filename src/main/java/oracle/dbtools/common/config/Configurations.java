package oracle.dbtools.common.config;

import oracle.dbtools.common.util.Lookup;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Named configurations (the defaults and one per pool); iteration gives the names.
 */
public interface Configurations extends Iterable<String>, Lookup<Configuration> {

	/**
	 * @return true when a configuration has the name
	 */
	boolean exists(String name);

	/**
	 * @return the configuration with the name, null when there is none
	 */
	Configuration get(String name);
}
