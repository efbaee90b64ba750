package oracle.dbtools.common.utils;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class UtilResources extends MessagesBase {
    
    /**
     * Keys are plain strings that must exist in the bundle. The constant names mirror the keys.
     */
    public static final String TNSHelper_0 = "TNSHelper.0";
    public static final String TNSHelper_20 = "TNSHelper.20";
    public static final String TNSHelper_43 = "TNSHelper.43";
    public static final String TNSHelper_24 = "TNSHelper.24";
    public static final String TNSHelper_12 = "TNSHelper.12";    
    public static final String TNSHelper_26 = "TNSHelper.26";
    public static final String ExceptionHandler_3 = "ExceptionHandler.3";    
    public static final String TNSHelper_39 = "TNSHelper.39";
    public static final String TNSHelper_38 = "TNSHelper.38";
    public static final String TNSHelper_29 = "TNSHelper.29";       
    public static final String ExceptionHandler_0 = "ExceptionHandler.0";
    public static final String ExceptionHandler_1 = "ExceptionHandler.1";
    public static final String ExceptionHandler_2 = "ExceptionHandler.2";    
             
    /**
     * The bundle base name must match the properties resource that lives beside this class.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.common.utils.UtilResources";
    private static final UtilResources INSTANCE = new UtilResources();

    private UtilResources() {
        // Loads through this class's loader, so the bundle is found in the same module as the
        // class.
        super(BUNDLE_NAME, UtilResources.class.getClassLoader());
    }
    
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Get the localized string for the specified resource key.
     * 
     * @param key - the key of the resource message
     * @return The localized string.
     */
    public static String getString(final String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Get the localized string for the specified resource key.
     * 
     * @param key - the key of the resource message
     * @return The localized string.
     */
    public static String get(final String key) {
        // Alias for getString.
        return getString(key);
    }
    
    /**
     * Get the localized image for the specified resource key.
     * 
     * @param key -  the key of the resource message
     * @return The localized image.
     */
    public static Image getImage(final String key) {
        return INSTANCE.getImageImpl(key);
    }
  
    /**
     * Get the localized string for the specified resource key, formatted with the given arguments.
     *  
     * @param key -  the key of the resource message
     * @return The localized string.
     */
    public static String format(final String key, final Object... arguments) {
        // The arguments fill the placeholders of the message found under the key.
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Get the localized icon for the specified resource key.
     * 
     * @param key -  the key of the resource message
     * @return The localized icon.
     */
    public static Icon getIcon(final String key) {
        return INSTANCE.getIconImpl(key);
    }
    
    /**
     * Reads the resource under the key as an Integer.
     */
    public static Integer getInteger(final String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
