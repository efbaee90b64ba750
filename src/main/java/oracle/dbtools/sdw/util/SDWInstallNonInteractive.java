/*
 * Turns the three boolean feature options from the command line into the setting keys feature.sdw,
 * restEnabledSql.active and database.api.enabled. Instances come from the Builder, which swaps a
 * null option map for an empty one. installType is stored and is part of equality, but sdwOptions
 * depends only on the option map. Option values are compared exactly, so "TRUE" or "yes" produce
 * no setting.
 */
package oracle.dbtools.sdw.util;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.installer.api.InstallType;

public class SDWInstallNonInteractive {
	
	private final Map<String, String> cmdOptions;
	private final InstallType installType;
	
	private SDWInstallNonInteractive(Map<String, String> cmdOptions, InstallType installType) {
		this.cmdOptions = cmdOptions;
		this.installType = installType;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SDWInstallNonInteractive))
			return false;
		SDWInstallNonInteractive other = (SDWInstallNonInteractive) obj;
		return Objects.equals(cmdOptions, other.cmdOptions) &&
			   this.installType == other.installType;
	}
	@Override
	public int hashCode() {
		return Objects.hash(cmdOptions, installType);
	}
	@Override
	public String toString() {
		return "SDWInstallNonInteractive [defaultSettings=" + cmdOptions
				+ ", installType=" + installType + "]";
	}
	
	public Map<String, String> sdwOptions() throws Exception {

		return Immutables.maps().builder()
				.add(additionalFeatures())
				.build();
	}

	private Map<String, String> additionalFeatures() {
		final ImmutableMap.Builder<String, String> featureMap = Immutables.maps().builder();
		// Looks up the hyphenated command-line option names; the output uses the dotted setting
		// names.
		final String featureSdw = getCommandOptions().get(SDWInstallOptions.FEATURE_SDW);
		final String featureDbApi = getCommandOptions().get(SDWInstallOptions.FEATURE_DB_API);
		final String featureRestEnabled = getCommandOptions().get(SDWInstallOptions.FEATURE_RESTENABLE_SQL);

		// feature.sdw takes precedence
		if ("true".equals(featureSdw)) {
			// With feature-sdw true, all three features are enabled and the individual feature
			// options are not examined.
			featureMap.add("feature.sdw", "true")
					.add("restEnabledSql.active", "true")
					.add("database.api.enabled", "true");
		} else if (NullOrEmpty.nullOrEmpty(featureSdw) || "false".equals(featureSdw)) {

			// With feature-sdw false, all three are first added as false, and the individual
			// options below can add the same keys again. Any other feature-sdw value, such as
			// "yes", skips this whole block and yields an empty map.
			if ("false".equals(featureSdw)) {
				featureMap.add("feature.sdw", "false")
						.add("restEnabledSql.active", "false")
						.add("database.api.enabled", "false");
			}
			
			// database.api.enabled
			if ("true".equals(featureDbApi)) {
				featureMap.add("database.api.enabled", "true");
			} else if ("false".equals(featureDbApi)) {
				featureMap.add("database.api.enabled", "false");
			}

			// restEnabledSql.active
			if ("true".equals(featureRestEnabled)) {
				featureMap.add("restEnabledSql.active", "true");
			} else if ("false".equals(featureRestEnabled)) {
				featureMap.add("restEnabledSql.active", "false");
			}
		}

		return featureMap.build();
	}
	
	private  Map<String, String> getCommandOptions() {
		return this.cmdOptions;
	}
	
	/**
	 * Declares IOException, so callers must handle it even though construction itself does not
	 * throw.
	 */
	public static Builder builder( ) throws IOException  {
		return new Builder();
	}
	
	public static class Builder {

		private Map<String, String> cmdOptions;
		private InstallType installType;

		public SDWInstallNonInteractive build() {
			// The null check ensures later lookups run against an empty map instead of a null one.
			if(this.cmdOptions == null) {
				this.cmdOptions = Maps.empty();
			}	
			return new SDWInstallNonInteractive(this.cmdOptions, this.installType);
		}

		public Builder cmdOptions(Map<String, String> settings) {
			this.cmdOptions = settings;
			return this;
		}
		
		public Builder installType(InstallType installType) {
			this.installType = installType;
			return this;
		}
	}
}
