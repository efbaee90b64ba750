/*
 * Looks up localized message texts in a resource bundle named after this class, loaded once for
 * the default locale when the class initializes. The static accessors all delegate to one private
 * instance that holds that bundle. A missing key comes back as the key wrapped in exclamation
 * marks instead of an exception. getBundle(Locale) loads a separate bundle for a caller-chosen
 * locale. The from methods build TranslatableMessage values that carry this class, the message id
 * and the arguments, leaving the text to be resolved later.
 */
package oracle.dbtools.rest;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class RestServicesMessages {
	public static final String DESCRIP_REST_PREHOOK = "DESCRIP_REST_PREHOOK";
	public static final String DESCRIP_OWA_TRACE_SQL = "DESCRIP_OWA_TRACE_SQL";
	public static final String INVALID_REQUEST_PARAMETER_VALUE = "INVALID_REQUEST_PARAMETER_VALUE";
	public static final String DESCRIP_MAX_ITEMS_PER_PAGE = "DESCRIP_MAX_ITEMS_PER_PAGE";
	public static final String EmptyPayload = "EmptyPayload";
	public static final String InvalidFormatException = "InvalidFormatException";

	private static final String BUNDLE_NAME = "oracle.dbtools.rest.RestServicesMessages";
        /**
         * Created during class initialization, so if the bundle cannot be found, the
         * MissingResourceException from the m_bundle initializer makes the class fail to
         * initialize.
         */
        private static final RestServicesMessages INSTANCE = new RestServicesMessages();
       
	private final ResourceBundle m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), RestServicesMessages.class.getClassLoader());

	private RestServicesMessages()
	{
	}

	public static TranslatableMessage from(String messageId) {
		return from(messageId, new Object[0]);
	}

	public static TranslatableMessage from(String messageId, Object... arguments) {
		return new TranslatableMessage(RestServicesMessages.class, messageId, "", arguments);
	}

	protected String getStringImpl(String key)
	{
		try
		{
			return m_bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// For key "Foo" the result is "!Foo!", so a missing translation shows up in the output
			// instead of aborting the request.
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
        // MessageFormat replaces {0}, {1} and so on with the arguments, and treats single quotes
        // in the stored pattern as escapes. A missing key gives the same "!key!" marker, with the
        // arguments ignored.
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
    	// A single letter gives its character code, so "A" gives 65. Any other value is parsed as
    	// a decimal number, so a missing key's "!key!" marker raises NumberFormatException.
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
    	// A null locale falls back to the JVM default locale at the time of the call.
    	return ResourceBundle.getBundle(BUNDLE_NAME, 
    			(locale == null) ?
    					Locale.getDefault() :
    						locale, RestServicesMessages.class.getClassLoader());
    }

    /**
     * Returns the resource bundle with the default locale.
     */
    public static ResourceBundle getBundle(){
    	// Returns the bundle cached at class initialization, so a later change to the default
    	// locale is not reflected here.
    	return INSTANCE.m_bundle;
    }

    
}
