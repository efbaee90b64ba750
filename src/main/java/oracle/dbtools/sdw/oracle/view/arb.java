/*
 * Looks up localized text from one resource bundle, loaded once for the default locale by a
 * private singleton that every static accessor delegates to. A key missing from the bundle comes
 * back as the key wrapped in '!' instead of an exception. The from methods do not read the bundle;
 * they build a TranslatableMessage tagged with this class, the message id and its arguments.
 * getBundle(Locale) loads a separate bundle for another locale.
 */
package oracle.dbtools.sdw.oracle.view;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class arb {

  public static final String NAME_000 = "NAME_000";
  public static final String NAME_001 = "NAME_001";

  private static final String BUNDLE_NAME = "oracle.dbtools.sdw.oracle.view.arb";
  private static final arb INSTANCE = new arb();
  /**
   * Loaded while the class initializes INSTANCE, so if no bundle exists, ResourceBundle.getBundle
   * throws MissingResourceException and the class fails to initialize.
   */
  private final ResourceBundle m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), arb.class.getClassLoader());

  private arb() {}
  
  public static TranslatableMessage from(String messageId) {
    return from(messageId, new Object[]{});
  }
  
  public static TranslatableMessage from(String messageId, Object... arguments) {
    return new TranslatableMessage(arb.class, messageId, "", arguments);
  }

  protected String getStringImpl(String key) {
    try {
      return m_bundle.getString(key);
    } catch (MissingResourceException e) {
      // A missing key yields a visible marker, for example key "X" gives "!X!".
      return '!' + key + '!';
    }
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  public static String get(String key) {
    return getString(key);
  }


  protected String formatImpl(String key, Object... arguments) {
    try {
      // When the key is missing, the marker is returned unformatted and the arguments are ignored.
      return MessageFormat.format(m_bundle.getString(key), arguments);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }

  public static String format(String key, Object... arguments) {
    return INSTANCE.formatImpl(key, arguments);
  }

  public final Integer getIntegerImpl(String key) {
    String s = getStringImpl(key);
    // A single letter is returned as its character code, for example "A" gives 65; any other text
    // goes to Integer.valueOf, which throws NumberFormatException for non-digits, including the
    // "!key!" marker.
    if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
      return new Integer(s.charAt(0));
    }
    return Integer.valueOf(s);
  }

  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
  
  public static ResourceBundle getBundle(Locale locale) {
    // A null locale falls back to the default locale, and a freshly looked-up bundle is returned
    // rather than the cached m_bundle.
    return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, arb.class.getClassLoader());
  }

  public static ResourceBundle getBundle() {
    return INSTANCE.m_bundle;
  }

}
