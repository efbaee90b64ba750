package oracle.dbtools.common.config;

import java.io.IOException;

/**
 * Configurations that can be replaced.
 */
public interface MutableConfigurations extends Configurations {

	/**
	 * Makes these configurations the given ones: names not in them are removed.
	 */
	void update(Configurations configurations) throws IOException;
}
