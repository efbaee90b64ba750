/*
 * Gives access to this package's localized messages, kept in the oracle.dbtools.sdw.SDWMessages
 * resource bundle, through one shared instance whose bundle is loaded for the default locale when
 * the class initializes. The string constants are message keys. from wraps a key and its arguments
 * in a TranslatableMessage, while the get, format and getInteger methods read the bundle directly.
 */
package oracle.dbtools.sdw;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class SDWMessages
{
    public static final String DisabledServletNotAvailable = "DisabledServletNotAvailable";
    public static final String INVALID_OFFSET_VALUE = "INVALID_OFFSET_VALUE";
    public static final String INVALID_LIMIT_VALUE = "INVALID_LIMIT_VALUE";
    public static final String BAD_ROW_NUMBER = "BAD_ROW_NUMBER";
    private static final String BUNDLE_NAME = "oracle.dbtools.sdw.SDWMessages";    
    private static final SDWMessages INSTANCE = new SDWMessages();

    private final ResourceBundle  m_bundle = ResourceBundle.getBundle(BUNDLE_NAME,
            Locale.getDefault(),
            SDWMessages.class.getClassLoader());
    
    private SDWMessages()
    {
        super();
    }

    public static TranslatableMessage from(String messageId)
    {
        return from(messageId, new Object[0]);
    }

    public static TranslatableMessage from(String messageId, 
                                           Object... arguments)
    {
        // Nothing is looked up here; the message carries this class, the key and the arguments.
        return new TranslatableMessage(SDWMessages.class, messageId, "", arguments);
    }
    
    protected String getStringImpl(String key)
    {
      try
      {
        return m_bundle.getString(key);
      }
      catch (MissingResourceException e)
      {
        // A missing key yields the key between exclamation marks, e.g. !BAD_ROW_NUMBER!, rather
        // than an exception.
        return '!' + key + '!';
      }
    }

    public static String getString(String key)
    {
       return INSTANCE.getStringImpl(key);
    }
    
    public static String get(String key)
    {
        return getString(key);
    }    
   
    protected String formatImpl(String key, Object... arguments)
    {
      try
      {
        return MessageFormat.format(m_bundle.getString(key), arguments);
      }
      catch (MissingResourceException e)
      {
        return '!' + key + '!';
      }
    }

    public static String format(String key, Object... arguments)
    {
       return INSTANCE.formatImpl(key, arguments);
    }

    
    /////////////// Numbers //////////////////
    
    public final Integer getIntegerImpl(String key)
    {
      // A single-letter value becomes its character code, e.g. A gives 65. Any other value must be
      // a decimal integer, so a missing key's !key! text ends in a NumberFormatException.
      String s = getStringImpl(key);
      if (s.length() == 1 && Character.isLetter(s.charAt(0)))
          return new Integer(s.charAt(0));
      return Integer.valueOf(s);
    }
    
    public static Integer getInteger(String key)
    {
        return INSTANCE.getIntegerImpl(key);
    }

	/**
	 * A null locale falls back to the default locale.
	 */
	public static ResourceBundle getBundle(Locale locale) {
		return ResourceBundle.getBundle(BUNDLE_NAME,
				          locale==null ? Locale.getDefault() :locale,
				          SDWMessages.class.getClassLoader());
	}

	/** get default bundle
	 * @return default bundle
	 */
	public static ResourceBundle getBundle() {
		// This is the bundle loaded when the class initialized, not a fresh lookup.
		return INSTANCE.m_bundle;
	}

}
