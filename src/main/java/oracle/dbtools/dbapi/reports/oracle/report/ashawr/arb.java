/*
 * Resolves localized text for its own resource bundle through one shared instance, which loads the
 * bundle at class initialization for the default locale of that moment. getString and format
 * return !key! for absent keys, getInteger parses the text, and from wraps a key without reading
 * the bundle.
 */
package oracle.dbtools.dbapi.reports.oracle.report.ashawr;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class arb {
  public static final String NAME_000 = "NAME_000"; //$NON-NLS-1$
  public static final String NAME_001 = "NAME_001"; //$NON-NLS-1$
  private static final String BUNDLE_NAME = "oracle.dbtools.dbapi.reports.oracle.report.ashawr.arb"; //$NON-NLS-1$
  private static final arb INSTANCE = new arb();
  private final ResourceBundle m_bundle;

  private arb() {
    m_bundle =
        ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), arb.class.getClassLoader());
  }

  public static TranslatableMessage from(String messageId) {
    return from(messageId, new Object[0]);
  }

  public static TranslatableMessage from(String messageId, Object... arguments) {
    return new TranslatableMessage(arb.class, messageId, "", arguments);
  }

  /**
   * Unlike formatImpl, this skips MessageFormat, so {0} placeholders stay literal.
   */
  protected String getStringImpl(String key) {
    try {
      return m_bundle.getString(key);
    } catch (MissingResourceException e) {
      return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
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
      return MessageFormat.format(m_bundle.getString(key), arguments);
    } catch (MissingResourceException e) {
      return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  public static String format(String key, Object... arguments) {
    return INSTANCE.formatImpl(key, arguments);
  }

  public final Integer getIntegerImpl(String key) {
    String s = getStringImpl(key);
    // a single letter yields its character code
    if (s.length() == 1 && Character.isLetter(s.charAt(0))) return new Integer(s.charAt(0));
    // Reached for any value other than a single letter. For example, an absent key X returns !X!,
    // which throws NumberFormatException here.
    return Integer.valueOf(s);
  }

  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }

  /**
   * A null locale means the default locale at call time. The result is looked up afresh rather
   * than taken from m_bundle.
   */
  public static ResourceBundle getBundle(Locale locale) {
    return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale,
        arb.class.getClassLoader());
  }

  public static ResourceBundle getBundle() {
    return INSTANCE.m_bundle;
  }
}
