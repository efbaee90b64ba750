/*
 * Looks up localized text in one resource bundle through a single shared instance, which loads the
 * bundle once, for the default locale, when the class is first initialized. The public constants
 * are keys into that bundle. The static getString, get, format and getInteger methods forward to
 * the instance's Impl methods, which return the marker !key! for an absent key instead of
 * throwing. from packages a key and its arguments into a TranslatableMessage without reading the
 * bundle, and getBundle hands out either the shared bundle or a fresh lookup for another locale.
 */
package oracle.dbtools.dbapi.reports.oracle.report.applicationexpress;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class arb {
  /**
   * Each key constant holds a string identical to its field name, so the constant and the literal
   * are interchangeable. A key the bundle lacks shows up at runtime as !NAME_xxx!, not as a
   * compile error.
   */
  public static final String NAME_039 = "NAME_039"; //$NON-NLS-1$
  public static final String NAME_037 = "NAME_037"; //$NON-NLS-1$
  public static final String NAME_038 = "NAME_038"; //$NON-NLS-1$
  public static final String NAME_002 = "NAME_002"; //$NON-NLS-1$
  public static final String NAME_046 = "NAME_046"; //$NON-NLS-1$
  public static final String NAME_003 = "NAME_003"; //$NON-NLS-1$
  public static final String NAME_047 = "NAME_047"; //$NON-NLS-1$
  public static final String NAME_000 = "NAME_000"; //$NON-NLS-1$
  public static final String NAME_044 = "NAME_044"; //$NON-NLS-1$
  public static final String NAME_001 = "NAME_001"; //$NON-NLS-1$
  public static final String NAME_045 = "NAME_045"; //$NON-NLS-1$
  public static final String NAME_042 = "NAME_042"; //$NON-NLS-1$
  public static final String NAME_043 = "NAME_043"; //$NON-NLS-1$
  public static final String NAME_040 = "NAME_040"; //$NON-NLS-1$
  public static final String NAME_041 = "NAME_041"; //$NON-NLS-1$
  public static final String NAME_028 = "NAME_028"; //$NON-NLS-1$
  public static final String NAME_029 = "NAME_029"; //$NON-NLS-1$
  public static final String NAME_026 = "NAME_026"; //$NON-NLS-1$
  public static final String NAME_027 = "NAME_027"; //$NON-NLS-1$
  public static final String NAME_035 = "NAME_035"; //$NON-NLS-1$
  public static final String NAME_036 = "NAME_036"; //$NON-NLS-1$
  public static final String NAME_033 = "NAME_033"; //$NON-NLS-1$
  public static final String NAME_034 = "NAME_034"; //$NON-NLS-1$
  public static final String NAME_031 = "NAME_031"; //$NON-NLS-1$
  public static final String NAME_032 = "NAME_032"; //$NON-NLS-1$
  public static final String NAME_030 = "NAME_030"; //$NON-NLS-1$
  public static final String NAME_071 = "NAME_071"; //$NON-NLS-1$
  public static final String NAME_072 = "NAME_072"; //$NON-NLS-1$
  public static final String NAME_070 = "NAME_070"; //$NON-NLS-1$
  public static final String NAME_019 = "NAME_019"; //$NON-NLS-1$
  public static final String NAME_017 = "NAME_017"; //$NON-NLS-1$
  public static final String NAME_018 = "NAME_018"; //$NON-NLS-1$
  public static final String NAME_015 = "NAME_015"; //$NON-NLS-1$
  public static final String NAME_059 = "NAME_059"; //$NON-NLS-1$
  public static final String NAME_016 = "NAME_016"; //$NON-NLS-1$
  public static final String NAME_024 = "NAME_024"; //$NON-NLS-1$
  public static final String NAME_068 = "NAME_068"; //$NON-NLS-1$
  public static final String NAME_025 = "NAME_025"; //$NON-NLS-1$
  public static final String NAME_069 = "NAME_069"; //$NON-NLS-1$
  public static final String NAME_022 = "NAME_022"; //$NON-NLS-1$
  public static final String NAME_066 = "NAME_066"; //$NON-NLS-1$
  public static final String NAME_023 = "NAME_023"; //$NON-NLS-1$
  public static final String NAME_067 = "NAME_067"; //$NON-NLS-1$
  public static final String NAME_020 = "NAME_020"; //$NON-NLS-1$
  public static final String NAME_064 = "NAME_064"; //$NON-NLS-1$
  public static final String NAME_021 = "NAME_021"; //$NON-NLS-1$
  public static final String NAME_065 = "NAME_065"; //$NON-NLS-1$
  public static final String NAME_062 = "NAME_062"; //$NON-NLS-1$
  public static final String NAME_063 = "NAME_063"; //$NON-NLS-1$
  public static final String NAME_060 = "NAME_060"; //$NON-NLS-1$
  public static final String NAME_061 = "NAME_061"; //$NON-NLS-1$
  public static final String NAME_008 = "NAME_008"; //$NON-NLS-1$
  public static final String NAME_009 = "NAME_009"; //$NON-NLS-1$
  public static final String NAME_006 = "NAME_006"; //$NON-NLS-1$
  public static final String NAME_007 = "NAME_007"; //$NON-NLS-1$
  public static final String NAME_004 = "NAME_004"; //$NON-NLS-1$
  public static final String NAME_048 = "NAME_048"; //$NON-NLS-1$
  public static final String NAME_005 = "NAME_005"; //$NON-NLS-1$
  public static final String NAME_049 = "NAME_049"; //$NON-NLS-1$
  public static final String NAME_013 = "NAME_013"; //$NON-NLS-1$
  public static final String NAME_057 = "NAME_057"; //$NON-NLS-1$
  public static final String NAME_014 = "NAME_014"; //$NON-NLS-1$
  public static final String NAME_058 = "NAME_058"; //$NON-NLS-1$
  public static final String NAME_011 = "NAME_011"; //$NON-NLS-1$
  public static final String NAME_055 = "NAME_055"; //$NON-NLS-1$
  public static final String NAME_012 = "NAME_012"; //$NON-NLS-1$
  public static final String NAME_056 = "NAME_056"; //$NON-NLS-1$
  public static final String NAME_053 = "NAME_053"; //$NON-NLS-1$
  public static final String NAME_010 = "NAME_010"; //$NON-NLS-1$
  public static final String NAME_054 = "NAME_054"; //$NON-NLS-1$
  public static final String NAME_051 = "NAME_051"; //$NON-NLS-1$
  public static final String NAME_052 = "NAME_052"; //$NON-NLS-1$
  public static final String NAME_050 = "NAME_050"; //$NON-NLS-1$
  private static final String BUNDLE_NAME = "oracle.dbtools.dbapi.reports.oracle.report.applicationexpress.arb"; //$NON-NLS-1$
  /**
   * Built during class initialization, so the bundle loads on first use of any static member. If
   * no bundle is found, getBundle throws MissingResourceException and the class fails to
   * initialize.
   */
  private static final arb INSTANCE = new arb();
  /**
   * Fixed to the locale that was the default at class initialization; later changes to
   * Locale.getDefault do not reach getString, format or getInteger.
   */
  private final ResourceBundle m_bundle;

  private arb() {
    m_bundle =
        ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), arb.class.getClassLoader());
  }

  public static TranslatableMessage from(String messageId) {
    return from(messageId, new Object[0]);
  }

  /**
   * This method does not read m_bundle and does not check that messageId exists; it only passes
   * arb.class, the id and the arguments along.
   */
  public static TranslatableMessage from(String messageId, Object... arguments) {
    return new TranslatableMessage(arb.class, messageId, "", arguments);
  }

  /**
   * Returns the raw bundle text with no MessageFormat processing, so placeholders such as {0} come
   * back unchanged. A null key is not caught, because ResourceBundle.getString throws
   * NullPointerException for it.
   */
  protected String getStringImpl(String key) {
    try {
      return m_bundle.getString(key);
    } catch (MissingResourceException e) {
      // For example, if the bundle has no key NAME_099, the result is !NAME_099!.
      return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  public static String get(String key) {
    return getString(key);
  }

  /**
   * Looks up the pattern and fills it with MessageFormat; for example, a value Rows: {0} with
   * argument 5 gives Rows: 5. MessageFormat treats a single quote as an escape, so the text can
   * differ from what getString returns for the same key.
   */
  protected String formatImpl(String key, Object... arguments) {
    try {
      return MessageFormat.format(m_bundle.getString(key), arguments);
    } catch (MissingResourceException e) {
      // On a missing key the arguments are dropped and only the marker is returned. A malformed
      // pattern is not caught, so MessageFormat's IllegalArgumentException reaches the caller.
      return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  public static String format(String key, Object... arguments) {
    return INSTANCE.formatImpl(key, arguments);
  }

  /**
   * The text comes from getStringImpl and so from the init-time locale. For example, a value A
   * takes the single-letter branch and yields 65.
   */
  public final Integer getIntegerImpl(String key) {
    String s = getStringImpl(key);
    // a single letter yields its character code
    if (s.length() == 1 && Character.isLetter(s.charAt(0))) return new Integer(s.charAt(0));
    // Any other text must parse as a decimal int; for example, 42 gives 42. A missing key returns
    // the !key! marker, which makes Integer.valueOf throw NumberFormatException, as does any other
    // non-numeric value.
    return Integer.valueOf(s);
  }

  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }

  /**
   * Performs a new lookup for the given locale instead of returning m_bundle. A null locale falls
   * back to the default at call time, which may differ from the locale m_bundle was loaded with.
   */
  public static ResourceBundle getBundle(Locale locale) {
    return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale,
        arb.class.getClassLoader());
  }

  /**
   * Returns the same bundle object that getString, format and getInteger read.
   */
  public static ResourceBundle getBundle() {
    return INSTANCE.m_bundle;
  }
}
