package oracle.dbtools.installer.config;

import java.nio.file.Path;
import java.security.SecureRandom;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.ConfigurationsBuilder;
import oracle.dbtools.common.config.MutableConfigurations;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;

/**
 * Class to encapsulate the steps necessary to prepare the configuration and
 * schema installation for an ATP database.
 */
public class SetupATP {

   

    public static void atpConf(Path war, MutableConfigurations confs, Map<String, Object> values, String poolName) {
        (new SetupATP()).atpConfig(war, confs, values, poolName);
    }

    /**
     * Prepares the ATP configuration and installs the schema.
     * 
     * @param war
     * @param confs     Updated with the generated configuration
     * @param values
     * @param poolName
     * @throws InstallerException 
     */
    private void atpConfig(Path war, MutableConfigurations confs, Map<String, Object> values, String poolName) throws InstallerException {

        // A null pool name maps to "apex"; otherwise the name is lower-cased, e.g. "Pool1" becomes
        // "pool1".
        final String confName = (poolName == null ? "apex" : poolName.toLowerCase()); 

        Map<String, String> installParams;
        boolean             silentMode;
       
        installParams = SetupUtils.getInstallerParameters(war, values);

        silentMode = InstallParams.isSilentMode(installParams);

        // Critical default settings for ATP processing
        setAtpDefaultValues(installParams);

        // Whether a bequeath connection is used instead of prompting for database connection details
        boolean oracleCloud   = "true".equals(installParams.get("bequeath.connect"));
       
        // Prepare initial passwords for the schema accounts.
        generatePassword(installParams, "user.public.password");

        // The APEX_PUBLIC_USER password is also used as the connection password
        generatePassword(installParams, "user.apex.public.password");
        // Must follow generation of that key, so the connection password is the same value as
        // APEX_PUBLIC_USER's.
        installParams.put("db.password", installParams.get("user.apex.public.password"));

        generatePassword(installParams, "user.apex.listener.password");
        generatePassword(installParams, "user.apex.restpublic.password");

        // ***************
        // Prepare ATP-specific APEX/ORDS settings
        // ***************

        Configurations existing = confs;
        ConfigurationBuilder defaults = ConfigurationBuilder.defaults(existing);
        // The pool configuration is layered over the defaults, which are themselves derived from
        // the existing configurations.
        ConfigurationBuilder conf     = ConfigurationBuilder.builder(defaults, existing, confName);

        final Console console = Console.instance();

        // setAtpDefaultValues fills bequeath.connect with "true" only when it is absent. An
        // explicit value other than "true" therefore leads to prompting for connection details.
        if (! oracleCloud)
            SetupDBConn.databaseConf(console, installParams, silentMode);

        // Must run before the db.* values are copied below, because it can fill host, port,
        // service and suffix from the database.
        schemaParams(console, installParams);

       // The service name suffix must start with a dot
       String dbServiceNameSuffix = installParams.get("db.serviceNameSuffix");
       // setAtpDefaultValues resets the suffix to "", which is stored unchanged unless
       // schemaParams supplies one. A value like "svc" becomes ".svc".
       if (!NullOrEmpty.nullOrEmpty(dbServiceNameSuffix))
       {
          if  (dbServiceNameSuffix.startsWith(".") == false)
               dbServiceNameSuffix = "." + dbServiceNameSuffix;
       } 
       conf.add("db.serviceNameSuffix", dbServiceNameSuffix);

       conf.add("db.hostname",    installParams.get("db.hostname"));
       conf.add("db.port",        installParams.get("db.port"));
       conf.add("db.servicename", installParams.get("db.servicename"));
       conf.add("conf.use.wallet", "true");
       
       // Enable generation of API tokens
       conf.add("security.generate.token.enabled", "true");
       
       boolean useWallet = true;
         

        ConfigurationsBuilder cb = ConfigurationsBuilder.builder(existing);
        cb.configuration("defaults", defaults.build());
        cb.configuration(confName,   conf.build());
        // Each following step takes the previous step's output, so REST, gateway, APEX REST and
        // feature settings accumulate on top of these.
        Configurations basicConfs = cb.build();

        // Configure REST
        final Configurations ordsConfigs = SetupRest.restfulServicesConf(console, basicConfs, confName, installParams, false, true, silentMode); 

        // Configure the PL/SQL gateway
        final Configurations plsqlGatewayConf = SetupPlSqlGateway.plsqlGatewayConf(console, ordsConfigs, confName, installParams, true, true);

        // Configure the APEX RESTful services and features
        final Configurations apexRestfulServicesConf = SetupApexRest.apexRestfulServicesConf(console, plsqlGatewayConf, confName, installParams, true, true);
        final Configurations fullConf = SetupFeature.featureConf(console, apexRestfulServicesConf, confName, installParams, true);

        // ***************
        // Write update to configurations
        // ***************
        try {
            // The configuration is updated before the schema install, so an install failure leaves
            // the updated configuration in place.
            confs.update(fullConf);
            SchemaSetup.install(war, installParams);
        } catch( Exception e ) {
            // InstallerException is rethrown as is so it is not wrapped twice.
            if (e instanceof InstallerException){
                throw (InstallerException)e;
            }
            throw new InstallerException(e);
        }
               
    }

     /**
     * Sets the installer parameters required for ATP processing.
     * 
     * @param installParams
     */
    private void setAtpDefaultValues(Map<String, String> installParams) {

        // Only filled when absent, so a caller's value is kept.
        if (NullOrEmpty.nullOrEmpty(installParams.get("pdb.open.asneeded"))) {
            installParams.put("pdb.open.asneeded", "true");
        }
        
        // Default to bequeath connections
        if (NullOrEmpty.nullOrEmpty(installParams.get("bequeath.connect"))) {
            installParams.put("bequeath.connect", "true");
        }
        
         // Unlike the two settings above, these values override whatever the caller supplied.
         installParams.put("plsql.gateway.add","true");
         installParams.put("rest.services.ords.add","true");
         installParams.put("rest.services.apex.add","true");
    
       // Cleared on every run. Only the database lookup in schemaParams can supply a suffix.
       installParams.put("db.serviceNameSuffix", "");

       installParams.put("db.username", "APEX_PUBLIC_USER");
       installParams.put("feature.sdw","true");
       installParams.put("restEnabledSql.active", "true");
        installParams.put("database.api.enabled", "true");

         installParams.put("service.type", "atp");

          //ATP specific: Set the tablespaces
         installParams.put("schema.tablespace.default", "-DEFAULT");
         installParams.put("schema.tablespace.temp", "-DEFAULT");
                                         

         installParams.put("user.tablespace.default", "-DEFAULT");
         installParams.put("user.tablespace.temp", "-DEFAULT");
         
         installParams.put("conf.use.wallet", "true");
         installParams.put("reset.passwords", "true");
         installParams.put("pdb.exclude", "PDB$SEED");
    }

   

    /**
     * Always 25 characters. Positions 0-4 are uppercase, 5-9 lowercase, 10-14 special and 15-19
     * digits. Positions 20-24 draw from all 89 characters (26+26+10+27). Classes stay at fixed
     * positions, so every class appears at least five times.
     */
    private void generatePassword(Map<String, String> installParams, String key) {
        // Simple iterative generation of pwd with different alphabets.
        // Allocates 5 uppercase, 5 lowercase, 5 specials and 5 digits, followed by 5 from all alphabets
        // Total length is 25
        char[] upperAlphabet   = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        char[] lowerAlphabet   = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        char[] numberAlphabet  = "0123456789".toCharArray();
        char[] specialAlphabet = "~!@#$%^&*()_-+={}[]<>,.;?:|".toCharArray(); // No / \ and "

        int pwdLen = 25;
        char[] pwd = new char[pwdLen];
        Random random = new SecureRandom();

        // First 5 positions is upper case
        for (int i = 0; i < 5; i++) {
            pwd[i] = upperAlphabet[random.nextInt(upperAlphabet.length)];
        }
        // Next 5 positions is lower case
        for (int i = 5; i < 10; i++) {
            pwd[i] = lowerAlphabet[random.nextInt(lowerAlphabet.length)];
        }
        // Next 5 positions is special chars
        for (int i = 10; i < 15; i++) {
            pwd[i] = specialAlphabet[random.nextInt(specialAlphabet.length)];
        }
        // Next 5 positions is digits
        for (int i = 15; i < 20; i++) {
            pwd[i] = numberAlphabet[random.nextInt(numberAlphabet.length)];
        }

        // Rest of the passwords will be a random selection from all alphabets
        StringBuilder allAlphabet  = new StringBuilder(100);
        allAlphabet.append(lowerAlphabet).append(numberAlphabet).append(specialAlphabet).append(upperAlphabet);
        char[] all = allAlphabet.toString().toCharArray();
        for (int i = 20; i < pwdLen; i++) {
            pwd[i] = all[random.nextInt(all.length)];
        }

        // Insert pwd (clear text) into parameters
        installParams.put(key, String.valueOf(pwd));

        // clear out the clear text pwd
        Arrays.fill(pwd, '\0');
    }

    private void schemaParams(final Console console, Map<String, String> installParams) {
        // The connection is closed on exit. A null connection skips the lookups entirely.
        try (final Connection conn = UserConnect.privilegedUserConnect(console, installParams, true)) {
            
            // Lookups are skipped when the installer parameter is "skip", leaving host, port and
            // service as already set.
            if (conn != null && ! "skip".equals( installParams.get("installer"))) {
                
                // Determine whether this is an installation or an upgrade
                String processType =
                        CdbPdbSetup.getInstallOrUpgrade(conn, installParams);
                                                             
                LOG.fine("Processing type is " + processType);
                 
                // Read host, port, service and domain name details from the database
                UserConnect.atpHostPortSrvcDomainName(conn,installParams);
                
                
              }
              
            
        } catch (Exception e) {
            // InstallerException is rethrown as is so it is not wrapped twice.
            if (e instanceof InstallerException){
                throw (InstallerException)e;
            }
            throw new InstallerException(e);
        }

    }

    private static final Log LOG = Log.get(SetupATP.class);

}
