/*
 * Resolves error-message texts, such as the message, cause and action keys of an error code, from
 * a resource bundle named after this class, which is loaded once for the default locale. The
 * static methods delegate to one private instance. A missing key returns the key wrapped in
 * exclamation marks instead of throwing. from builds TranslatableMessage values holding this
 * class, the id and the arguments for later resolution.
 */
package oracle.dbtools.rest.errors;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class RestServicesErrors {
	public static final String ORDS_25001_ACTION = "ORDS_25001_ACTION";
	public static final String ORDS_25001_MESSAGE = "ORDS_25001_MESSAGE";
	public static final String ORDS_25001_CAUSE = "ORDS_25001_CAUSE";
	
	private static final String BUNDLE_NAME = "oracle.dbtools.rest.errors.RestServicesErrors";
    /**
     * Built at class initialization, so a missing bundle makes the class fail to initialize.
     */
    private static final RestServicesErrors INSTANCE = new RestServicesErrors();
       
	private final ResourceBundle m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), RestServicesErrors.class.getClassLoader());

	private RestServicesErrors()
	{
	}

	public static TranslatableMessage from(String messageId) {
		return from(messageId, new Object[0]);
	}

	public static TranslatableMessage from(String messageId, Object... arguments) {
		return new TranslatableMessage(RestServicesErrors.class, messageId, "", arguments);
	}

	protected String getStringImpl(String key)
	{
		try
		{
			return m_bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key "X" yields "!X!", keeping the gap visible in the output.
			return '!' + key + '!';
		}
	}

    public static String getString(String key)
    {
        return INSTANCE.getStringImpl(key);
    }
    
    public static String get(String key) {
    	return getString(key);
    }

    protected String formatImpl(String key, Object ... arguments) {
      try {
        // Substitutes {n} placeholders from the arguments; a missing key returns the "!key!"
        // marker without formatting.
        return MessageFormat.format(m_bundle.getString(key), arguments);
      }
      catch (MissingResourceException e) {
        return '!' + key + '!';
      }
    }

    public static String format(String key, Object ... arguments) {
      return INSTANCE.formatImpl(key, arguments);
    }
    
    public final Integer getIntegerImpl(String key) {
    	String str = getStringImpl(key);
    	// A one-letter value such as "B" gives its character code, 66. Anything else must parse as
    	// a decimal number, or NumberFormatException is thrown.
    	if ((str.length() == 1) && (Character.isLetter(str.charAt(0)))) {
    		return new Integer(str.charAt(0));
    	}
    	return Integer.valueOf(str);
    }
    
    public static Integer getInteger(String key) {
      return INSTANCE.getIntegerImpl(key);
    }

    /**
     * Returns the resource bundle with the correct locale.
     */
    public static ResourceBundle getBundle(Locale locale) {
    	// Loads a bundle per call, with null meaning the default locale.
    	return ResourceBundle.getBundle(BUNDLE_NAME, 
    			(locale == null) ?
    					Locale.getDefault() :
    						locale, RestServicesErrors.class.getClassLoader());
    }

    /**
     * Returns the resource bundle with the default locale.
     */
    public static ResourceBundle getBundle(){
    	return INSTANCE.m_bundle;
    }

    
}
