/*
 * Defines the three feature option names and, for an INSTALL, registers each of them on a
 * command-line definition as a boolean option with a localized description. OPTIONS exposes the
 * same three names as a set for the installer.
 */
package oracle.dbtools.sdw.util;

import java.util.Set;

import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.OptionArguments;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.sdw.installer.SDWInstallMessages;

public class SDWInstallOptions {
	public static final String FEATURE_SDW = "feature-sdw";
	public static final String FEATURE_DB_API = "feature-db-api";
	public static final String FEATURE_RESTENABLE_SQL = "feature-rest-enabled-sql";
	
	private SDWInstallOptions(InstallType installType) {
		this.installType = installType;
	}
	
	public void getOptions(CommandLineInterface.Definition definition) {
		// Other install types register nothing, even though the caller also checks for INSTALL.
		if(installType == InstallType.INSTALL) {
			definition.option(
						CommandLineInterface.Option.builder(FEATURE_SDW, SDWInstallMessages.from("DESCRIP_FEATURE_SDW"), OptionArguments.BOOLEAN))
		  			.option(
		  				CommandLineInterface.Option.builder(FEATURE_DB_API, SDWInstallMessages.from("DESCRIP_FEATURE_DB_API"), OptionArguments.BOOLEAN))
		  			.option(
		  				CommandLineInterface.Option.builder(FEATURE_RESTENABLE_SQL, SDWInstallMessages.from("DESCRIP_FEATURE_RESTENABLE_SQL"), OptionArguments.BOOLEAN));
	    }
	}

	/**
	 * Static initialization is safe here because the three names are compile-time constants, which
	 * are already in place when the set is built.
	 */
	public static final Set<String> OPTIONS = Immutables.sets().builder()
			.add(Iterables.iterable(FEATURE_SDW, FEATURE_DB_API, FEATURE_RESTENABLE_SQL))
		.build();

	private final InstallType installType;
	 
    public static Builder builder(InstallType installType) {
        return new Builder(installType);
    }
    
    public static class Builder {

    	private final InstallType installType;
    	
        /**
         * The constructor is package-private, so code elsewhere obtains instances through
         * builder(installType).
         */
        Builder(InstallType installType) {
        	this.installType = installType;
        }
    	
        public SDWInstallOptions build() {
          return new SDWInstallOptions(this.installType);
      }
    }
}
