package oracle.dbtools.installer.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.common.install.InstallConstants;
import oracle.dbtools.common.install.InstallerFilePermission;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.common.version.Version;

/**
 * Process ORDS install parameters.
 */
class InstallParams
{
    /**
     * Get install parameters
     *
     * @param war             ORDS web application archive (WAR)
     * @param installType     Type of install (simple / advanced)
     * @param paramFileName   Install parameter file
     * @param logDir          Installer log folder
     * @param silentMode      Is silent mode
     *
     * @return install parameters
     *
     * @throws IOException If the install parameters cannot be retrieved
     */
    static Map<String, String> getInstallParameters(File war, String installType, String paramFileName, String logDir,
        boolean silentMode) throws IOException
    {
        // With a null properties object, parameters come from the given file, or from
        // params/ords_params.properties next to the WAR when no file is named.
        return new InstallParams().getParams(war, installType, paramFileName, null, logDir, silentMode);
    }

    /**
     * Get install parameters
     *
     * @param installType     Type of install (simple / advanced)
     * @param paramFileName   Install parameter file
     * @param logDir          Installer log folder
     * @param silentMode      Is silent mode
     *
     * @return install parameters
     *
     * @throws IOException If the install parameters cannot be retrieved
     */
    static Map<String, String> getInstallParameters(String installType, String paramFileName, String logDir,
        boolean silentMode) throws IOException
    {
        // The WAR is null here, so a caller must name a parameter file. With an empty name there is
        // no default file next to a WAR, so no file is read.
        return new InstallParams().getParams(null, installType, paramFileName, null, logDir, silentMode);
    }

    /**
     * Get install parameters from install properties
     *
     * @param installType     Type of install (simple / advanced)
     * @param installProps    install properties
     * @param logDir          Installer log folder
     * @param silentMode      Is silent mode
     *
     * @return install parameters
     *
     * @throws IOException If the install parameters cannot be retrieved
     */
    static Map<String, String> getInstallParameters(String installType, Properties installProps, String logDir, boolean silentMode) throws IOException
    {
        // Properties given here replace the file lookup entirely, so file.parameter and
        // file.default.parameter are never set on this path.
        return new InstallParams().getParams(null, installType, null, installProps, logDir, silentMode);
    }
    
    /**
     * Constructor
     */
    private InstallParams()
    {
    }

    /**
     * Get install parameters
     *
     * @param war              ORDS web application archive (WAR)
     * @param installType      Type of install (simple / advanced)
     * @param installParamFile Install parameter file
     * @param installProps     Install properties, used instead of the parameter file when present
     * @param logDir           Installer log folder
     * @param silentMode       Is silent mode
     *
     * @return install parameters
     *
     * @throws IOException If the install parameters cannot be retrieved
     */
    private Map<String, String> getParams(File war, String installType, String installParamFile, Properties installProps, String logDir, boolean silentMode)
        throws IOException
    {
        // Order matters: preset values are written first so entries loaded from a file or
        // properties can override them. The password, oraclescript and silent entries are settled
        // after loading.
        Map<String, String> installParams = new HashMap<String, String>();

        /** Preset and wired parameters */
        installParams.put("product.name", Version.INSTANCE.getProductName());
        installParams.put("product.abbreviation", Version.INSTANCE.getProductAbbreviation());

        installParams.put("product.version", Version.INSTANCE.getVersion());

        /** Default Repository Schema/Tablespaces */
        installParams.put("schema.name", "ORDS_METADATA");
        // An unknown install type throws IOException here, before any file is read.
        installParams.put("install.type", getInstallType(installType));
        installParams.put("exclude.user.public", "FALSE");
        if (!NullOrEmpty.nullOrEmpty(logDir)) {
            installParams.put("log.folder", logDir);
        }
        if (installProps != null) {
            loadParams(installParams, installProps);
        } else {
            String paramFile = installParamFile;

            // The default path is recorded for writeInstallProperties whenever a WAR is given;
            // without a WAR there is no default path.
            String defParamFile = (war == null) ? null : Files.file(war.getParentFile(), "params/ords_params.properties").getAbsolutePath();

            installParams.put("file.default.parameter", defParamFile);

            if (NullOrEmpty.nullOrEmpty(paramFile)) {
                paramFile = defParamFile;
                // This only logs. The default file is used for both install types.
                if ("install.simple".equals(installParams.get("install.type"))) {
                    LOG.fine("ORDS parameter file is not specified for silent mode. Using default ords parameter file " + defParamFile);
                }
            }
            installParams.put("file.parameter", paramFile);

            loadParamsFromFile(installParams, paramFile);
        }

        // The schema password is always kept in "@"-prefixed encoded form. A value already
        // starting with "@" and longer than one character is assumed to be encoded and is left as
        // is. A lone "@" is encoded as a plain password.
        if (installParams.containsKey("ords.schema.password")) {
            String schemaPwd = installParams.get("ords.schema.password");
            // A key that is present but empty is left empty, not replaced with the generate
            // marker.
            if (!NullOrEmpty.nullOrEmpty(schemaPwd)) {
                if ((schemaPwd.startsWith("@")) && (schemaPwd.length() > 1)) {
                    installParams.put("ords.schema.password", schemaPwd);
                } else {
                    installParams.put("ords.schema.password", "@" + Passwords.goingOut(schemaPwd));
                }
            }
        } else {
           // A missing password becomes the encoded <<GENERATE>> marker. isFilter keeps that
           // marker out of the written parameter file.
           installParams.put("ords.schema.password", "@" + Passwords.goingOut("<<GENERATE>>"));
        }
        
        if (!installParams.containsKey("use.oraclescript.param")) {
           installParams.put("use.oraclescript.param", "FALSE"); 
        }
        // Silent mode set by the caller always wins over any silent.option value read from the
        // file.
        installParams.put("silent.option", silentMode ? "true" : "false");

        return installParams;
    }

    /**
     * Load install parameters from a file
     *
     * @param installParams Install parameters cumulative collection
     * @param paramFileName Install parameter file name
     *
     * @throws IOException If the install parameters cannot be loaded from the install parameter file
     */
    private void loadParamsFromFile(Map<String, String> installParams, String paramFileName)
        throws IOException
    {

        if (!NullOrEmpty.nullOrEmpty(paramFileName)) {
            File paramFile = Files.file(paramFileName);
            // A missing file is skipped without error, so the defaults stand.
            if (paramFile.exists()) {
                Properties props = new Properties();
                try (InputStream in = Files.inputStream(paramFile)) {
                    props.load(in);
                }
                // Keys with empty values are skipped, so they cannot blank out a preset.
                if (props != null) {
                    Enumeration<?> names = props.propertyNames();
                    while (names.hasMoreElements()) {
                        Object name = names.nextElement();
                        String key = name.toString();
                        String value = props.getProperty(key);

                        if (!NullOrEmpty.nullOrEmpty(value)) {
                            String dKey, dValue;
                            // An "@" prefix marks an encoded key name. The value is decoded only
                            // for sys.user, and only if it also starts with "@". Other encoded-key
                            // values are kept as read.
                            if (key.startsWith("@")) {
                                dKey = key.substring(1);
                                dKey = Passwords.comingIn(dKey);
                                if (dKey.equals("sys.user") && value.startsWith("@")) {
                                    dValue = value.substring(1);
                                    dValue = Passwords.comingIn(dValue);
                                    installParams.put(dKey, dValue);
                                } else {
                                    installParams.put(dKey, value);
                                }
                            } else {
                                installParams.put(key, value);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Initialize install parameters using the loaded install properties
     *
     * @param installParams Install parameters cumulative collection
     * @param installProps Install properties object
     *
     * @throws IOException If the install parameters cannot be loaded from the install parameter file
     */
    private void loadParams(Map<String, String> installParams, Properties installProps)
        throws IOException
    {

        // Same rules as loadParamsFromFile: empty values are skipped, and "@" keys are decoded.
        if (installProps != null) {
            Enumeration<?> names = installProps.propertyNames();
            while (names.hasMoreElements()) {
                Object name = names.nextElement();
                String key = name.toString();
                String value = installProps.getProperty(key);

                if (!NullOrEmpty.nullOrEmpty(value)) {
                    String dKey, dValue;
                    if (key.startsWith("@")) {
                        dKey = key.substring(1);
                        dKey = Passwords.comingIn(dKey);
                        if (dKey.equals("sys.user") && value.startsWith("@")) {
                            dValue = value.substring(1);
                            dValue = Passwords.comingIn(dValue);
                            installParams.put(dKey, dValue);
                        } else {
                            installParams.put(dKey, value);
                        }
                    } else {
                        installParams.put(key, value);
                    }
                }
            }
        }
    }

    /**
     * Get install type
     *
     * @param installType Type of install (simple / advanced)
     *
     * @return 'install.advanced' or 'install.simple'
     *
     * @throws IOException If install type is invalid
     */
    private String getInstallType(String installType) throws IOException
    {
        // A null or empty type falls back to advanced. Matching is case-sensitive, so "Simple" is
        // rejected.
        if (NullOrEmpty.nullOrEmpty(installType) || installType.equals("advanced")) {
            return "install.advanced";
        } else if (installType.equals("simple")) {
            return "install.simple";
        } else {
            throw new IOException(SetupMessages.format("ERR_INVALID_ARGUMENT", SetupMessages.getString("ARG_SIMPLE"), SetupMessages.getString("ARG_ADVANCED")));
        }
    }

    /**
     * Write install parameters to install parameter file
     *
     * @param installParams Install parameters collection
     *
     * @throws IOException If the install parameters file cannot be written
     */
    static void writeInstallProperties(Map<String, String> installParams)
        throws IOException
    {
        if (!NullOrEmpty.nullOrEmpty(installParams)) {
            String paramCreator = installParams.get("file.creator");
            // Parameters created by sqldev are written back to the default file instead of the
            // named one.
            String paramFileName = "sqldev".equals(paramCreator) ? installParams.get("file.default.parameter"): installParams.get("file.parameter");
            if (!NullOrEmpty.nullOrEmpty(paramFileName)) {
                SortedProperties sortedProps = createInstallProperties(installParams);

                if (!NullOrEmpty.nullOrEmpty(sortedProps)) {
                    File paramFile = Files.file(paramFileName);
                    try (OutputStream out = Files.outputStream(paramFile)) {
                        sortedProps.store(out, null);
                        // Permissions are applied while the stream is still open, just after the
                        // content is stored.
                        InstallerFilePermission.parameterFilePermision(paramFile.toPath());
                        out.flush();
                    }
                }
            }
        }
    }
    
    /**
     * Create install properties for writing to the install parameter file
     *
     * @param installParams map containing parameter name and value pairs
     *
     * @return install properties
     */
    private static SortedProperties createInstallProperties(Map<String, String> installParams)
    {
         
        if (!NullOrEmpty.nullOrEmpty(installParams)) {

            SortedProperties props = new SortedProperties();
            
            // Only keys in INSTALL_PARAM_SET are written. Keys missing from the map are skipped.
            for (Iterator<String> iter = InstallConstants.INSTALL_PARAM_SET.iterator(); iter.hasNext();) {
                String key = iter.next();
                String value = installParams.get(key);
                if (!isFilter(key, value)) {
                    // A blank value is written as "" unless the key is optional, in which case it
                    // is dropped.
                    if ((value != null) && (value.trim().isEmpty())) {
                        if (!InstallConstants.INSTALL_PARAM_OPTIONAL.contains(key)) {
                            props.put(key, EMPTY);
                        }
                    } else {
                        // These three passwords are always written in encoded "@" form so they
                        // never reach the file in plain text.
                        if ((value != null) && 
                            ("user.public.password".equals(key) || 
                             "user.apex.listener.password".equals(key) || 
                             "user.apex.restpublic.password".equals(key))) {
                            if (!value.startsWith("@")) {
                                value = "@" + Passwords.goingOut(value);
                            }
                        }
                        
                        if (value != null) {
                            props.put(key, value);
                        }
                    }
                }
            }

            return props;
        }

        return null;
    }
    
    /**
     * Filter out certain parameter name and value pairs from install parameter
     * file
     *
     * @param key   parameter name
     * @param value parameter value
     *
     * @return true -- filter out, and false -- do not filter
     */
    private static boolean isFilter(String key, String value)
    {
        // Null or empty keys and values are never filtered.
        if (NullOrEmpty.nullOrEmpty(key) || NullOrEmpty.nullOrEmpty(value)) {
            return false;
        }

        if ((key.equals("schema.tablespace.default")) || (key.equals("schema.tablespace.temp"))
            || (key.equals("user.tablespace.default")) || (key.equals("user.tablespace.temp"))) {
            if (value.equals("-DEFAULT")) {
                return true;
            }
        } else if (key.equals("ords.schema.password")) {
            String passwd = value;
            // A lone "@" is compared as is, without decoding.
            if (value.startsWith("@") && (value.length() >= 2)) {
                passwd = Passwords.comingIn(value.substring(1));
            }

            if (passwd.equals("<<GENERATE>>")) {
                return true;
            }
        } else if (key.equals("pdb.disable.lockdown") && value.equals("true")) {
            return true;
        } else if (key.equals("use.oraclescript.param")) {
            // use.oraclescript.param is never written to the file.
            return true;
        }

        return false;
    }

    /**
     * A missing install type counts as silent, the same as simple.
     */
    static boolean isSilentMode(Map<String, String> installParams) 
    {
        String installType = installParams.get("install.type");

        if (NullOrEmpty.nullOrEmpty(installType) || "install.simple".equals(installType)) {
            return true;
        } else {
            return false;
        }
    }
    
    /** Logger instance */
    private static final Log LOG = Log.get(InstallParams.class);

    /** Empty string */
    private static final String EMPTY = "";
}
