/*
 * Supplies localized strings from the bundle whose base name is BUNDLE_NAME, using one shared
 * instance that loads the bundle once, at class initialization, for the default locale of that
 * moment. Callers pass a key, usually one of the NAME_ constants, to the static methods, which
 * forward to the instance's Impl methods. Absent keys come back as !key! rather than as an
 * exception. from wraps a key and arguments into a TranslatableMessage, and getBundle exposes
 * either the shared bundle or a fresh one for a chosen locale.
 */
package oracle.dbtools.dbapi.reports.oracle.report.databaseadministration;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class arb {
  /**
   * Each constant's value is its own name, and that value is the key that must exist in the
   * bundle; the order of declaration has no effect.
   */
  public static final String NAME_019 = "NAME_019"; //$NON-NLS-1$
  public static final String NAME_017 = "NAME_017"; //$NON-NLS-1$
  public static final String NAME_039 = "NAME_039"; //$NON-NLS-1$
  public static final String NAME_018 = "NAME_018"; //$NON-NLS-1$
  public static final String NAME_015 = "NAME_015"; //$NON-NLS-1$
  public static final String NAME_037 = "NAME_037"; //$NON-NLS-1$
  public static final String NAME_016 = "NAME_016"; //$NON-NLS-1$
  public static final String NAME_038 = "NAME_038"; //$NON-NLS-1$
  public static final String NAME_002 = "NAME_002"; //$NON-NLS-1$
  public static final String NAME_024 = "NAME_024"; //$NON-NLS-1$
  public static final String NAME_003 = "NAME_003"; //$NON-NLS-1$
  public static final String NAME_025 = "NAME_025"; //$NON-NLS-1$
  public static final String NAME_000 = "NAME_000"; //$NON-NLS-1$
  public static final String NAME_022 = "NAME_022"; //$NON-NLS-1$
  public static final String NAME_044 = "NAME_044"; //$NON-NLS-1$
  public static final String NAME_001 = "NAME_001"; //$NON-NLS-1$
  public static final String NAME_023 = "NAME_023"; //$NON-NLS-1$
  public static final String NAME_045 = "NAME_045"; //$NON-NLS-1$
  public static final String NAME_020 = "NAME_020"; //$NON-NLS-1$
  public static final String NAME_042 = "NAME_042"; //$NON-NLS-1$
  public static final String NAME_021 = "NAME_021"; //$NON-NLS-1$
  public static final String NAME_043 = "NAME_043"; //$NON-NLS-1$
  public static final String NAME_040 = "NAME_040"; //$NON-NLS-1$
  public static final String NAME_041 = "NAME_041"; //$NON-NLS-1$
  public static final String NAME_008 = "NAME_008"; //$NON-NLS-1$
  public static final String NAME_009 = "NAME_009"; //$NON-NLS-1$
  public static final String NAME_006 = "NAME_006"; //$NON-NLS-1$
  public static final String NAME_028 = "NAME_028"; //$NON-NLS-1$
  public static final String NAME_007 = "NAME_007"; //$NON-NLS-1$
  public static final String NAME_029 = "NAME_029"; //$NON-NLS-1$
  public static final String NAME_004 = "NAME_004"; //$NON-NLS-1$
  public static final String NAME_026 = "NAME_026"; //$NON-NLS-1$
  public static final String NAME_005 = "NAME_005"; //$NON-NLS-1$
  public static final String NAME_027 = "NAME_027"; //$NON-NLS-1$
  public static final String NAME_013 = "NAME_013"; //$NON-NLS-1$
  public static final String NAME_035 = "NAME_035"; //$NON-NLS-1$
  public static final String NAME_014 = "NAME_014"; //$NON-NLS-1$
  public static final String NAME_036 = "NAME_036"; //$NON-NLS-1$
  public static final String NAME_011 = "NAME_011"; //$NON-NLS-1$
  public static final String NAME_033 = "NAME_033"; //$NON-NLS-1$
  public static final String NAME_012 = "NAME_012"; //$NON-NLS-1$
  public static final String NAME_034 = "NAME_034"; //$NON-NLS-1$
  public static final String NAME_031 = "NAME_031"; //$NON-NLS-1$
  public static final String NAME_010 = "NAME_010"; //$NON-NLS-1$
  public static final String NAME_032 = "NAME_032"; //$NON-NLS-1$
  public static final String NAME_030 = "NAME_030"; //$NON-NLS-1$
  private static final String BUNDLE_NAME =
      "oracle.dbtools.dbapi.reports.oracle.report.databaseadministration.arb"; //$NON-NLS-1$
  /**
   * BUNDLE_NAME is a compile-time constant, so it is already set when this instance's constructor
   * runs during static initialization.
   */
  private static final arb INSTANCE = new arb();
  private final ResourceBundle m_bundle;

  /**
   * A missing bundle makes getBundle throw MissingResourceException here, which surfaces as a
   * failure to initialize the class.
   */
  private arb() {
    m_bundle =
        ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), arb.class.getClassLoader());
  }

  public static TranslatableMessage from(String messageId) {
    return from(messageId, new Object[0]);
  }

  /**
   * Only packages the id and arguments; this method does not consult m_bundle, so an unknown id is
   * not reported at this point.
   */
  public static TranslatableMessage from(String messageId, Object... arguments) {
    return new TranslatableMessage(arb.class, messageId, "", arguments);
  }

  protected String getStringImpl(String key) {
    try {
      return m_bundle.getString(key);
    } catch (MissingResourceException e) {
      // Only a missing key is caught. A null key still throws NullPointerException, and a
      // non-string value throws ClassCastException.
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
      // For example, a stored pattern {0} rows with argument 3 yields 3 rows; with no arguments,
      // the placeholder is left in the output as {0}.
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
    // A number such as 100 parses to 100. Text, surrounding whitespace or the !key! marker of a
    // missing entry throws NumberFormatException.
    return Integer.valueOf(s);
  }

  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }

  /**
   * Each call asks ResourceBundle for the given locale, falling back to the default locale at call
   * time for null, independent of m_bundle.
   */
  public static ResourceBundle getBundle(Locale locale) {
    return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale,
        arb.class.getClassLoader());
  }

  /**
   * Shares the instance's bundle, loaded for the init-time locale.
   */
  public static ResourceBundle getBundle() {
    return INSTANCE.m_bundle;
  }
}
