/*
 * Declares an undocumented integer configuration setting for the maximum number of batch load
 * errors, with a default of 100. It is exposed to dependency injection through @Provides and
 * @Named.
 */
package oracle.dbtools.common.jdbc.batch;

import javax.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public abstract class BatchLoadSettings {

	  public final static String DB_BATCH_LOAD_ERRORS_MAX = "db.batchload.errorsMax";

	  public static final int DB_BATCH_LOAD_ERRORS_MAX_DEFAULT = 100;

	  @Named("db.batchload.errorsMax")
	  private static final ConfigurationSetting _DB_BATCH_LOAD_ERRORS_MAX = ConfigurationSetting.setting().
	    defaultValue(DB_BATCH_LOAD_ERRORS_MAX_DEFAULT).
	    type(int.class).
	    status(ConfigurationStatus.UNDOCUMENTED).
	    build();

}
