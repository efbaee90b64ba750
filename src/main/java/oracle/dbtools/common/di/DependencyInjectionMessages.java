/*
 * Looks up and formats this module's message texts from one resource bundle, which a single
 * private instance loads for the default locale, and builds translatable messages tied to this
 * class. A key missing from the bundle yields the key between exclamation marks instead of an
 * exception, except where a number is parsed from it.
 */
package oracle.dbtools.common.di;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Messages pertaining to dependency injection in this module.
 */
public class DependencyInjectionMessages
{

  /**
   * Private constructor; only the shared instance is created.
   */
  private DependencyInjectionMessages()
  {
  }

  /**
   * Message ids, which also serve as keys into the bundle.
   */
  public static final String NO_PROVIDERS_FOUND = "NO_PROVIDERS_FOUND";
  public static final String IO_ERROR = "IO_ERROR";

  /**
   * Generate a translatable message for this module.
   * @param messageId the message id
   * @return the translatable message
   */
  public static TranslatableMessage from(String messageId)
  {
    return from(messageId, new Object[0]);
  }
  
  /**
   * Generate a translatable message for this module.
   * @param messageId the message id
   * @param arguments substitution arguments
   * @return the translatable message
   */
  public static TranslatableMessage from(String messageId, Object... arguments)
  {
    return new TranslatableMessage(DependencyInjectionMessages.class, messageId, "", arguments);
  }
  
  
  private static final String BUNDLE_NAME = "oracle.dbtools.common.di.DependencyInjectionMessages";
  private static final DependencyInjectionMessages INSTANCE = new DependencyInjectionMessages();
  /**
   * Loaded once, when INSTANCE is created during class initialization, using the default locale at
   * that moment; getBundle(Locale) loads a bundle separately instead.
   */
  private final ResourceBundle m_bundle = ResourceBundle.getBundle(
    BUNDLE_NAME,
    Locale.getDefault(),
    DependencyInjectionMessages.class.getClassLoader());  

  protected String getStringImpl(String key)
  {
    try
    {
      return m_bundle.getString(key);
    }
    catch (MissingResourceException ex)
    {
      // For example, a missing key FOO returns '!FOO!'.
      return "!" + key + "!";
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
      // MessageFormat substitutes {0}, {1} and so on from the arguments, and quotes or braces in
      // the text follow MessageFormat's rules.
      return MessageFormat.format(m_bundle.getString(key), arguments);
    }
    catch (MissingResourceException ex)
    {
      return "!" + key + "!";
    }
  }

  public static String format(String key, Object... arguments)
  {
    return INSTANCE.formatImpl(key, arguments);
  }

  public final Integer getIntegerImpl(String key)
  {
    String s = getStringImpl(key);
    // A single letter returns its character code, so 'A' gives 65; anything else is parsed as a
    // decimal number, so a missing key ('!KEY!') or other text throws NumberFormatException.
    if (s.length() == 1 && Character.isLetter(s.charAt(0)))
    {
      return new Integer(s.charAt(0));
    }
    return Integer.valueOf(s);
  }

  public static Integer getInteger(String key)
  {
    return INSTANCE.getIntegerImpl(key);
  }

  public static ResourceBundle getBundle(Locale locale)
  {
    // A null locale means the default locale.
    return ResourceBundle.getBundle(BUNDLE_NAME, (locale == null) ? Locale.getDefault() : locale, DependencyInjectionMessages.class.getClassLoader());
  }

  public static ResourceBundle getBundle()
  {
    return INSTANCE.m_bundle;
  }
}
