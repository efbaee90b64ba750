package liquibase.configuration;

/**
 * Registers the LIQUIBASE command's state with the library's configuration, as the setting
 * {@code liquibase.sqlcl.config}; its value is the one {@link SqlclConfig} that every action
 * shares. Listed in {@code META-INF/services/liquibase.configuration.AutoloadedConfigurations}.
 */
public class SqlclConfigWrapper implements AutoloadedConfigurations {

	public static final ConfigurationDefinition<SqlclConfig> SQLCL_CONFIG;

	static {
		ConfigurationDefinition.Builder builder = new ConfigurationDefinition.Builder("liquibase.sqlcl");
		SQLCL_CONFIG = builder.define("config", SqlclConfig.class)
				.setDescription("The state of the LIQUIBASE command: its parameters, errors and output")
				.setDefaultValue(new SqlclConfig()).setInternal(true).build();
	}
}
