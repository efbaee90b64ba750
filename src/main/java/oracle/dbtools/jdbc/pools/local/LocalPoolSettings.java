package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import oracle.dbtools.common.ucp.DatabaseSpecifier;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.common.wallet.WalletException;
import oracle.dbtools.jdbc.pools.JDBCPoolMessages;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;

/**
 * Adds configuration settings into a pool or a global collection of settings
 * locally, if the pool is identified or not.
 *
 * <p> Create an instance of this class by calling {@link #builder(LocalPoolConfigDependencies, Map)}.
 * @see #builder(LocalPoolConfigDependencies, Map)
 */
public class LocalPoolSettings {
    
    private final LocalPoolConfigDependencies deps;
    private final boolean global;
    private final Path poolFolder;    
    private final Map<String, ConfigurationSetting> settings;
    static final String CLI_CONFIG_INFO = "ords config info";
    private static final String CLI_CONFIG_SECRET = "ords config secret ";
    private static final String CLI_CONFIG_SET = "ords config set ";
    private static final String SECRET_VALUE_MASK = "******";

    public LocalPoolSettings(LocalPoolConfigDependencies deps, 
                             Map<String, ConfigurationSetting> settings,
                             Path poolFldr,
                             boolean global) { 
        this.deps = deps;
        this.settings = settings;
        // A null folder falls back to the default pool folder, which is itself null when no
        // configuration folder was given.
        this.poolFolder = poolFldr != null ? poolFldr : deps.defaultPoolFolder();
        this.global = global;
    }
    
    /**
     * Updates the Configuration setting {@code name} with the corresponding {@code value}.
     * Updates will occur within the pool configuration, <code>pool.xml</code>, if not considered
     * to be a setting that is used across pools by definition or preference.
     * <br><br> 
     * In other words, if a global setting, then it will be added to the global
     * settings and will not be registered within the pool.xml file.
     *  
     * @param name a non-{@code null} setting name 
     * @param value a <code>java.lang.String</code> value
     * @param showNoChanges indicates if messaging should occur if there are no changes
     * @throws Exception
     */
    public void updateSetting(String name, String value, boolean showNoChanges) throws Exception{ 
        // An empty name is rejected. An empty value is allowed; only null is refused.
        if (NullOrEmpty.nullOrEmpty(name)) {
            throw new IllegalArgumentException(JDBCPoolMessages.getString("MISSING_KEY_ARGUMENT"));
        }
        if (value == null) {
            throw new IllegalArgumentException(JDBCPoolMessages.getString("MISSING_VALUE_ARGUMENT"));
        }
        
        ConfigurationSetting setting = settings.get(name);
        final boolean isSecret = setting !=null && setting.isSecure();
        // Secure settings must go through the secret command. Example message arguments: "ords
        // config set db.password" and "ords config secret db.password".
        if (isSecret){
            final String arg1 = CLI_CONFIG_SET + name;
            final String arg2 = CLI_CONFIG_SECRET + name;
            throw new IllegalArgumentException(JDBCPoolMessages.from("SET_SECRET_NOT_ALLOWED", arg1, arg2).toString());
        }
        //setting is not existing, warn that it is not part of the known settings
        if(setting == null){ 
            // An unknown name is accepted with a warning only if it starts with a letter and any
            // '.' or '_' appears singly between letters or digits. Example: "my.custom_value1"
            // warns, while "1abc", "a..b" or "a." is rejected.
            final String regEx = "^[a-zA-Z]+((\\.?|_?)[a-zA-Z0-9]+)*$";
            if (name.matches(regEx)) {
                deps.log().warning(JDBCPoolMessages.from("LOCAL_POOL_CONFIG_UKNOWN_SETTING", name, CLI_CONFIG_INFO).toString());
            }
            else {
                throw new IllegalArgumentException(JDBCPoolMessages.format("INVALID_SETTING_NAME", name));
            }           
        }

        // A setting goes to pool.xml unless the builder marked this global or the setting is known
        // to be global. Unknown settings follow the builder flag.
        final boolean isPoolSpecific = !global && (setting == null || !setting.isGlobal());  // is pool specific setting or unknown pool config setting        
        LocalPoolLocator locator;
        // No resource modules are needed, because the locator is used only to read and write
        // pool.xml.
        locator = new LocalPoolLocator(deps.globalSettings(), deps.wallets(), null, poolFolder);

        if (isPoolSpecific) {
            // Compared against the merged configuration, so a value equal to the inherited global
            // value is not written to pool.xml. A missing value (null) never equals, so it is
            // written.
            final String existingVal = locator.conf().get(name);
            if(!value.equals(existingVal)) {
                locator.set(name, value);   
                deps.log().info(JDBCPoolMessages.format("LOCAL_POOL_CONFIG_SET_POOL_SPECIFIC_MESSAGE", name, value, locator.name()));
            }
            else if (showNoChanges){
                deps.log().info(JDBCPoolMessages.format("LOCAL_CONFIG_NO_UPDATES", name, locator.name()));
            }
        }
        else {
            // When the global settings are not a LocalConfiguration, deps.set stores nothing, but
            // the message below is still logged.
            final String existingVal = deps.globalSettings().get(name);
            if(!value.equals(existingVal)) {
                deps.set(name, value);   
                deps.log().info(JDBCPoolMessages.format("LOCAL_POOL_CONFIG_SET_GLOBAL_MESSAGE", name, value));
            }
            else if (showNoChanges){
                deps.log().info(JDBCPoolMessages.format("LOCAL_CONFIG_GLOBAL_NO_UPDATES", name));
            }            
        }
    }
    
    /**
     * Adds the bind variable <code>encryptedPwd</code> into the Oracle wallet associated with the 
     * local pool if the secret value is prefixed with a '@'.  Will NOT
     * prompt when showing log message about success.
     * 
     * <p> Delegates to {@link #updateSecret(String, String, boolean)}, and assumes that <code>decypt</code> is {@code true}
     * 
     * @param settingName a non-{@code null} secret identifier, e.g. db.password
     * @param encryptedPwd the double-quoted raw password, or the @-prefixed encrypted password from the command line.
     * @throws IOException if there's an error storing the secret within the wallet
     */
    public void updateSecret(String settingName, String encryptedPwd) throws IOException {
        // delegation to updateSecret(String, String, boolean)
        updateSecret(settingName, encryptedPwd, true);
    }    
    
    /**
     * Delegates to updateSecret(String, String, boolean, String) with a null username
     */
    public void updateSecret(String settingName, String encryptedPwd, boolean decrypt) throws IOException {
       updateSecret(settingName, encryptedPwd, decrypt, null);
    }

   /**
    * Adds the bind variable <code>encryptedPwd</code> into the Oracle wallet associated with the 
    * local pool if the secret value is prefixed with a '@'.  Will NOT
    * prompt when showing log message about success.
    * 
    * @param settingName a non-{@code null} secret identifier, e.g. db.password
    * @param encryptedPwd the double-quoted raw password, or the @-prefixed encrypted password from the command line.
    * @param decrypt flag indicating whether to decrypt the secret
    * @throws IOException if there's an error storing the secret within the wallet
    */
   public void updateSecret(String settingName, String encryptedPwd, boolean decrypt, String username) throws IOException {        
        final LocalPoolLocator poolLocator = new LocalPoolLocator(deps.globalSettings(), deps.wallets(), null, poolFolder);
        final String secretName = settingName;
        final Wallet existing = deps.wallets().read(poolFolder);
        // With no wallet yet, a new one is built from scratch.
        final Wallet.Builder modified =  existing == null ? Wallet.builder() : existing.modify();
        // strip the CLI encryption indicator, the '@' prefix
        final String password = encryptedPwd.startsWith("@") ? encryptedPwd.substring(1) : encryptedPwd;
        // Only db.password is keyed by database specifier and user. Every other secret is keyed by
        // its setting name.
        boolean isDatabasePassword = ("db.password".equals(secretName));
        boolean updateWallet = false;
        if (isDatabasePassword){
           Configuration conf = poolLocator.conf();        
           //Get the service name from the conf
            DatabaseSpecifier fromConf = DatabaseSpecifier.from(conf);

            // The specifier comes from the configuration first. Failing that, it comes from the
            // wallet when it holds exactly one service alias; otherwise it is null.
            DatabaseSpecifier specifier = (fromConf != null) ? 
                     fromConf 
                    : (existing != null && existing.serviceAliases().size() == 1) ? 
                            DatabaseSpecifier.from(Iterables.first(existing.serviceAliases())) 
                            : fromConf;

            // With no specifier, db.password is stored as a plain named secret.
            if (specifier == null){
               // no service alias in wallet or conf - as no further info available just put in wallet with secret name
                if (!samePassword(existing, secretName, null, password)) {
                    modified.set(secretName, Passwords.comingIn(password).toCharArray());
                    updateWallet = true;
                }
            }
            else {
               String user;
               if (username != null) {
                   user = username;
               }
               else {
                   // Without a caller-supplied user, the configured db.username is used,
                   // defaulting to ORDS_PUBLIC_USER.
                   user = conf.get("db.username", "ORDS_PUBLIC_USER"); 
               }
               
               // set using specifier and user (user can be supplied by the caller)
               if (!samePassword(existing, specifier.specifier(), user, password)) {
                  modified.set(specifier, user, Passwords.comingIn(password).toCharArray());
                  updateWallet = true;
               }
            }
        }

        else {
            ConfigurationSetting setting = settings.get(settingName);
            if(setting == null){
                deps.log().warning(JDBCPoolMessages.from("LOCAL_POOL_CONFIG_UKNOWN_SETTING", settingName, CLI_CONFIG_INFO).toString());
            } 
            
            // With decrypt, the value goes through Passwords.comingIn before both comparing and
            // storing. Without it, the value is stored as given.
            if(decrypt) {
                // Password is encrypted.  Compare the existing password in the wallet with the decrypt password
                // If different, then update the wallet
                if (!samePassword(existing, secretName, null, password)) {
                    modified.set(secretName, Passwords.comingIn(password).toCharArray());
                    updateWallet = true;
                }
            }
            else {
                if (!samePassword(existing, secretName, null, password, false)) {
                    modified.set(secretName, password.toCharArray());
                    updateWallet = true;
                }           
            }
        }

        // Update the wallet if the password is different
        if (updateWallet) {
            deps.wallets().write(poolFolder, modified.build());
            deps.log().info(JDBCPoolMessages.format("LOCAL_POOL_CONFIG_SET_POOL_SPECIFIC_MESSAGE", secretName, SECRET_VALUE_MASK, poolLocator.name()));
        } 
    }
        
    /**
     * Removes the password or secret from the Oracle wallet for the local pool if previously set.
     *
     * @param settingName a non-{@code null} identifier, e.g. db.password.
     */
    public void removeSecret(final String settingName) throws Exception {
        final LocalPoolLocator locator = new LocalPoolLocator(deps.globalSettings(), deps.wallets(), null, poolFolder);
        final String secretName = settingName;
        final boolean isDatabasePassword = ("db.password".equals(secretName));
        Configuration conf = locator.conf();
        final Wallet existing = deps.wallets().read(poolFolder);
        final Wallet.Builder modified =  existing == null ? Wallet.builder() : existing.modify();

        //Database password case
        if (isDatabasePassword){
        	//Get the service name from the conf
            DatabaseSpecifier fromConf = DatabaseSpecifier.from(conf);

            // Same specifier precedence as updateSecret, so removal targets the entry that
            // updateSecret would have written.
            DatabaseSpecifier specifier = (fromConf != null) ? 
                     fromConf 
                    : (existing != null && existing.serviceAliases().size() == 1) ? 
                            DatabaseSpecifier.from(Iterables.first(existing.serviceAliases())) 
                            : fromConf;

            if (specifier == null){
                modified.remove(secretName);
            } else {
                // remove using the db.username for the alias
                String user = conf.get("db.username", "ORDS_PUBLIC_USER");
                modified.remove(specifier, user);
            }
        } else {
           modified.remove(secretName);
        }
        // write out wallet updates
        deps.wallets().write(poolFolder, modified.build());
    }
    
    /**
     * Checks if the existing password stored in the wallet (in cleartext) matches
     * the password (in cleartext) used in the CLI.
     * 
     * Note that if the value of the supplied encrypted password starts with '@', 
     * that is removed before being compared with the password stored in the wallet.  
     * 
     * This method will decrypt the incoming password before it is compared
     * 
     * Delegates to:
     * 
     * <code>
     * samePassword(existing, alias, username, encryptedPwd, true);
     * </code>
     * 
     * @param existing the {@code Wallet} holding the stored secret, may be {@code null}
     * @param alias the specifice of the database
     * @param username the database user, can be null as per Wallet.getPassword(alias) which returns the password for just one user for a service
     * @param encryptedPwd the cleartext password as it comes in through the command line add command.  This value
     * might be prepended by a '@' character to indicate that it is indeed an encrypted password.
     * @see Passwords
     */
    private boolean samePassword(Wallet existing, String alias, String username, final String encryptedPwd) throws WalletException {
        return samePassword(existing, alias, username, encryptedPwd, true);
    }
    
    /**
     * Checks if the existing password stored in the wallet (in cleartext) matches
     * the password (in cleartext) used in the CLI.
     * 
     * Note that if the value of the supplied encrypted password starts with '@', 
     * that is removed before being compared with the password stored in the wallet.  
     * 
     * @param existing the {@code Wallet} holding the stored secret, may be {@code null}
     * @param alias the specifice of the database
     * @param username the database user, or {@code null} to look up a plain secret
     * @param encryptedPwd the cleartext password as it comes in through the command line add command.  This value
     * might be prepended by a '@' character to indicate that it is indeed an encrypted password.
     * @param decrypt flag to indicate that the cleartext password should be decrypted before being compared
     * 
     * @see Passwords
     */
    private boolean samePassword(Wallet existing, String alias, String username, final String encryptedPwd, boolean decrypt) throws WalletException {
        // With no wallet nothing matches, so callers always write.
        if (existing == null){
            return false;
        }
        // strip the CLI encryption indicator, the '@' prefix
        final String password = encryptedPwd.startsWith("@") ? encryptedPwd.substring(1) : encryptedPwd;        
        char[] clearText = null; 
        boolean identicalPwd;
        
        try {
            // Without a user, the alias is looked up as a plain secret. With a user, the per-user
            // password for that service is read.
            if (NullOrEmpty.nullOrEmpty(username)){
                clearText = existing.getSecret(alias);
            }
            else {
                clearText = existing.getPassword(alias, username);
            }
            
            if(clearText != null) {
                // It is a trimmed password in the Oracle wallet 
                final String clearTextStr = String.valueOf(clearText).trim();
                if (NullOrEmpty.nullOrEmpty(clearTextStr)){
                    return false;
                }
                if (decrypt) {
                    identicalPwd = (clearTextStr).equals(Passwords.comingIn(password));     
                } else 
                    identicalPwd = (clearTextStr).equals(password);
                    
                // Clears the copy of the stored secret once compared.
                Arrays.fill(clearText, '\0');
                return identicalPwd;
            } 
        }
        catch(IllegalArgumentException e) {
            // An IllegalArgumentException during lookup or comparison counts as no match.
            return false;
        }
        // Reached when nothing is stored under the alias and user.
        return false;
    }
    
    /**
     * Returns a {@code Builder} for a new {@code LocalPoolSettings} instance that
     * can have its pool folder {@link java.nio.file.Path} set.
     * 
     * @param deps a non-{@code null}, non-empty argument
     * @param settings a non-{@code null}, non-empty argument
     * @return a {@link Builder} instance
     * @throws Exception
     */
    public static Builder builder(final LocalPoolConfigDependencies deps, 
                                  Map<String, ConfigurationSetting> settings) throws Exception {
        // Settings are checked before deps, so with both missing the settings message is the one
        // thrown.
        if (settings == null || settings.isEmpty()) {
            throw new IllegalArgumentException("The configuration settings cannot be null or empty.");
        }
        
        if (deps == null) {
            throw new IllegalArgumentException("The dependencies cannot be null or empty.");
        }
        
        return new Builder(deps, settings);
    }

    public static class Builder {
        
        /**
         * Defaults to false (pool-specific) and a null folder, which falls back to the default
         * pool folder.
         */
        private boolean global;
        private Path poolFldr;
        private final LocalPoolConfigDependencies deps;
        private final Map<String, ConfigurationSetting> settings;
        
        Builder(LocalPoolConfigDependencies deps, 
                Map<String, ConfigurationSetting> settings) {
            this.deps = deps;
            this.settings = settings;
        }
        
        public LocalPoolSettings build() {
            return new LocalPoolSettings(deps, settings, poolFldr, global);
        }
        
        public Builder poolFolder(Path poolFldr) {
            this.poolFldr = poolFldr;
            return this;
        }

        public Builder global(boolean global) {
            this.global = global;
            return this;
        }
    }
}
