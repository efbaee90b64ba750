/*
 * Looks up localized text for report folder messages from one resource bundle, shared through a
 * single instance that is built when the class is first loaded. Static methods hand the key to
 * that instance. It returns the raw string, a MessageFormat-filled string, or an Integer parsed
 * from the string. Any key the bundle lacks comes back as the key wrapped in exclamation marks
 * rather than an exception. The from methods do no lookup at all: they package a key and arguments
 * into a TranslatableMessage that names this class, so the text can be resolved later.
 */
package oracle.dbtools.dbapi.reports.folders;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class arb
{
  /**
   * Every key constant's value is spelled exactly like its own name, so NAME_118 looks up the
   * bundle entry NAME_118. The declaration order is not numeric and has no effect on lookup.
   */
  public static final String NAME_118 = "NAME_118";
  public static final String NAME_119 = "NAME_119";
  public static final String NAME_116 = "NAME_116";
  public static final String NAME_117 = "NAME_117";
  public static final String NAME_114 = "NAME_114";
  public static final String NAME_115 = "NAME_115";
  public static final String NAME_002 = "NAME_002";
  public static final String NAME_123 = "NAME_123";
  public static final String NAME_003 = "NAME_003";
  public static final String NAME_124 = "NAME_124";
  public static final String NAME_000 = "NAME_000";
  public static final String NAME_121 = "NAME_121";
  public static final String NAME_001 = "NAME_001";
  public static final String NAME_122 = "NAME_122";
  public static final String NAME_120 = "NAME_120";
  public static final String NAME_109 = "NAME_109";
  public static final String NAME_107 = "NAME_107";
  public static final String NAME_108 = "NAME_108";
  public static final String NAME_105 = "NAME_105";
  public static final String NAME_106 = "NAME_106";
  public static final String NAME_103 = "NAME_103";
  public static final String NAME_104 = "NAME_104";
  public static final String NAME_112 = "NAME_112";
  public static final String NAME_113 = "NAME_113";
  public static final String NAME_110 = "NAME_110";
  public static final String NAME_111 = "NAME_111";
  public static final String NAME_217 = "NAME_217";
  public static final String NAME_215 = "NAME_215";
  public static final String NAME_216 = "NAME_216";
  public static final String NAME_213 = "NAME_213";
  public static final String NAME_214 = "NAME_214";
  public static final String NAME_101 = "NAME_101";
  public static final String NAME_102 = "NAME_102";
  public static final String NAME_100 = "NAME_100";
  public static final String NAME_208 = "NAME_208";
  public static final String NAME_209 = "NAME_209";
  public static final String NAME_206 = "NAME_206";
  public static final String NAME_207 = "NAME_207";
  public static final String NAME_204 = "NAME_204";
  public static final String NAME_205 = "NAME_205";
  public static final String NAME_202 = "NAME_202";
  public static final String NAME_203 = "NAME_203";
  public static final String NAME_211 = "NAME_211";
  public static final String NAME_212 = "NAME_212";
  public static final String NAME_210 = "NAME_210";
  public static final String NAME_039 = "NAME_039";
  public static final String NAME_037 = "NAME_037";
  public static final String NAME_158 = "NAME_158";
  public static final String NAME_038 = "NAME_038";
  public static final String NAME_159 = "NAME_159";
  public static final String NAME_046 = "NAME_046";
  public static final String NAME_167 = "NAME_167";
  public static final String NAME_047 = "NAME_047";
  public static final String NAME_168 = "NAME_168";
  public static final String NAME_044 = "NAME_044";
  public static final String NAME_165 = "NAME_165";
  public static final String NAME_045 = "NAME_045";
  public static final String NAME_166 = "NAME_166";
  public static final String NAME_042 = "NAME_042";
  public static final String NAME_163 = "NAME_163";
  public static final String NAME_043 = "NAME_043";
  public static final String NAME_164 = "NAME_164";
  public static final String NAME_040 = "NAME_040";
  public static final String NAME_161 = "NAME_161";
  public static final String NAME_041 = "NAME_041";
  public static final String NAME_162 = "NAME_162";
  public static final String NAME_160 = "NAME_160";
  public static final String NAME_028 = "NAME_028";
  public static final String NAME_149 = "NAME_149";
  public static final String NAME_029 = "NAME_029";
  public static final String NAME_026 = "NAME_026";
  public static final String NAME_147 = "NAME_147";
  public static final String NAME_027 = "NAME_027";
  public static final String NAME_148 = "NAME_148";
  public static final String NAME_035 = "NAME_035";
  public static final String NAME_156 = "NAME_156";
  public static final String NAME_036 = "NAME_036";
  public static final String NAME_157 = "NAME_157";
  public static final String NAME_033 = "NAME_033";
  public static final String NAME_154 = "NAME_154";
  public static final String NAME_034 = "NAME_034";
  public static final String NAME_155 = "NAME_155";
  public static final String NAME_031 = "NAME_031";
  public static final String NAME_152 = "NAME_152";
  public static final String NAME_032 = "NAME_032";
  public static final String NAME_153 = "NAME_153";
  public static final String NAME_150 = "NAME_150";
  public static final String NAME_030 = "NAME_030";
  public static final String NAME_151 = "NAME_151";
  public static final String NAME_019 = "NAME_019";
  public static final String NAME_017 = "NAME_017";
  public static final String NAME_138 = "NAME_138";
  public static final String NAME_018 = "NAME_018";
  public static final String NAME_139 = "NAME_139";
  public static final String NAME_015 = "NAME_015";
  public static final String NAME_136 = "NAME_136";
  public static final String NAME_016 = "NAME_016";
  public static final String NAME_137 = "NAME_137";
  public static final String NAME_024 = "NAME_024";
  public static final String NAME_145 = "NAME_145";
  public static final String NAME_025 = "NAME_025";
  public static final String NAME_146 = "NAME_146";
  public static final String NAME_022 = "NAME_022";
  public static final String NAME_143 = "NAME_143";
  public static final String NAME_023 = "NAME_023";
  public static final String NAME_144 = "NAME_144";
  public static final String NAME_020 = "NAME_020";
  public static final String NAME_141 = "NAME_141";
  public static final String NAME_021 = "NAME_021";
  public static final String NAME_142 = "NAME_142";
  public static final String NAME_140 = "NAME_140";
  public static final String NAME_008 = "NAME_008";
  public static final String NAME_129 = "NAME_129";
  public static final String NAME_009 = "NAME_009";
  public static final String NAME_006 = "NAME_006";
  public static final String NAME_127 = "NAME_127";
  public static final String NAME_007 = "NAME_007";
  public static final String NAME_128 = "NAME_128";
  public static final String NAME_004 = "NAME_004";
  public static final String NAME_125 = "NAME_125";
  public static final String NAME_005 = "NAME_005";
  public static final String NAME_126 = "NAME_126";
  public static final String NAME_013 = "NAME_013";
  public static final String NAME_134 = "NAME_134";
  public static final String NAME_014 = "NAME_014";
  public static final String NAME_135 = "NAME_135";
  public static final String NAME_011 = "NAME_011";
  public static final String NAME_132 = "NAME_132";
  public static final String NAME_012 = "NAME_012";
  public static final String NAME_133 = "NAME_133";
  public static final String NAME_130 = "NAME_130";
  public static final String NAME_010 = "NAME_010";
  public static final String NAME_131 = "NAME_131";
  public static final String NAME_088 = "NAME_088";
  public static final String NAME_089 = "NAME_089";
  public static final String NAME_086 = "NAME_086";
  public static final String NAME_087 = "NAME_087";
  public static final String NAME_084 = "NAME_084";
  public static final String NAME_085 = "NAME_085";
  public static final String NAME_082 = "NAME_082";
  public static final String NAME_083 = "NAME_083";
  public static final String NAME_080 = "NAME_080";
  public static final String NAME_081 = "NAME_081";
  public static final String NAME_079 = "NAME_079";
  public static final String NAME_077 = "NAME_077";
  public static final String NAME_198 = "NAME_198";
  public static final String NAME_078 = "NAME_078";
  public static final String NAME_199 = "NAME_199";
  public static final String NAME_075 = "NAME_075";
  public static final String NAME_196 = "NAME_196";
  public static final String NAME_076 = "NAME_076";
  public static final String NAME_197 = "NAME_197";
  public static final String NAME_073 = "NAME_073";
  public static final String NAME_194 = "NAME_194";
  public static final String NAME_074 = "NAME_074";
  public static final String NAME_195 = "NAME_195";
  public static final String NAME_071 = "NAME_071";
  public static final String NAME_192 = "NAME_192";
  public static final String NAME_072 = "NAME_072";
  public static final String NAME_193 = "NAME_193";
  public static final String NAME_190 = "NAME_190";
  public static final String NAME_070 = "NAME_070";
  public static final String NAME_191 = "NAME_191";
  public static final String NAME_059 = "NAME_059";
  public static final String NAME_068 = "NAME_068";
  public static final String NAME_189 = "NAME_189";
  public static final String NAME_069 = "NAME_069";
  public static final String NAME_066 = "NAME_066";
  public static final String NAME_187 = "NAME_187";
  public static final String NAME_067 = "NAME_067";
  public static final String NAME_188 = "NAME_188";
  public static final String NAME_064 = "NAME_064";
  public static final String NAME_185 = "NAME_185";
  public static final String NAME_065 = "NAME_065";
  public static final String NAME_186 = "NAME_186";
  public static final String NAME_062 = "NAME_062";
  public static final String NAME_183 = "NAME_183";
  public static final String NAME_063 = "NAME_063";
  public static final String NAME_184 = "NAME_184";
  public static final String NAME_060 = "NAME_060";
  public static final String NAME_181 = "NAME_181";
  public static final String NAME_061 = "NAME_061";
  public static final String NAME_182 = "NAME_182";
  public static final String NAME_180 = "NAME_180";
  public static final String NAME_048 = "NAME_048";
  public static final String NAME_169 = "NAME_169";
  public static final String NAME_049 = "NAME_049";
  public static final String NAME_057 = "NAME_057";
  public static final String NAME_178 = "NAME_178";
  public static final String NAME_058 = "NAME_058";
  public static final String NAME_179 = "NAME_179";
  public static final String NAME_055 = "NAME_055";
  public static final String NAME_176 = "NAME_176";
  public static final String NAME_056 = "NAME_056";
  public static final String NAME_177 = "NAME_177";
  public static final String NAME_053 = "NAME_053";
  public static final String NAME_174 = "NAME_174";
  public static final String NAME_054 = "NAME_054";
  public static final String NAME_175 = "NAME_175";
  public static final String NAME_051 = "NAME_051";
  public static final String NAME_172 = "NAME_172";
  public static final String NAME_052 = "NAME_052";
  public static final String NAME_173 = "NAME_173";
  public static final String NAME_170 = "NAME_170";
  public static final String NAME_050 = "NAME_050";
  public static final String NAME_171 = "NAME_171";
  public static final String NAME_200 = "NAME_200";
  public static final String NAME_201 = "NAME_201";
  public static final String NAME_099 = "NAME_099";
  public static final String NAME_097 = "NAME_097";
  public static final String NAME_098 = "NAME_098";
  public static final String NAME_095 = "NAME_095";
  public static final String NAME_096 = "NAME_096";
  public static final String NAME_093 = "NAME_093";
  public static final String NAME_094 = "NAME_094";
  public static final String NAME_091 = "NAME_091";
  public static final String NAME_092 = "NAME_092";
  public static final String NAME_090 = "NAME_090";
  /**
   * Same base name as the literal passed to ResourceBundle.getBundle in the constructor and in
   * getBundle(Locale).
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.dbapi.reports.folders.arb";
  /**
   * Built during class initialization, so the bundle is loaded the first time any member here is
   * touched. If the bundle cannot be found, ResourceBundle.getBundle throws
   * MissingResourceException inside the static initializer, and Java reports that as
   * ExceptionInInitializerError.
   */
  private static final arb INSTANCE = new arb();
  /**
   * Fixed once in the constructor for the default locale of that moment. Changing
   * Locale.getDefault() afterwards does not change which translations the static lookups return.
   */
  private final ResourceBundle m_bundle;
  
  private arb()
  {
    // Uses this class's own class loader, so the properties or class resources are searched where
    // this class was loaded from.
    this.m_bundle = ResourceBundle.getBundle("oracle.dbtools.dbapi.reports.folders.arb", 
      Locale.getDefault(), arb.class.getClassLoader());
  }
  
  /**
   * Convenience overload that passes an empty argument array, so the message carries no
   * substitution values.
   */
  public static TranslatableMessage from(String messageId)
  {
    return from(messageId, new Object[0]);
  }
  
  public static TranslatableMessage from(String messageId, Object... arguments)
  {
    // Only records the owning class, the key, an empty string and the arguments. An unknown key is
    // not noticed here; any problem shows up only when the message is resolved.
    return new TranslatableMessage(arb.class, messageId, "", arguments);
  }
  
  /**
   * Returns the raw bundle text with no placeholder substitution, so a value such as "{0} rows"
   * comes back with the braces intact.
   */
  protected String getStringImpl(String key)
  {
    try
    {
      // A null key makes ResourceBundle.getString throw NullPointerException, which is not caught
      // here. Only a missing entry is turned into the fallback below.
      return this.m_bundle.getString(key);
    }
    catch (MissingResourceException e) {}
    // Fallback for a missing entry. For example, key NAME_500 with no entry yields "!NAME_500!".
    // This makes absent translations visible in the UI instead of failing.
    return "!" + key + "!";
  }
  
  /**
   * Static entry point that always reads from the shared bundle loaded for the class-load default
   * locale.
   */
  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
  
  /**
   * Shorter alias with identical behaviour to getString.
   */
  public static String get(String key)
  {
    return getString(key);
  }
  
  /**
   * Looks up the pattern and fills it with MessageFormat. For example, a pattern "{0} of {1}" with
   * arguments 3 and 10 gives "3 of 10". A missing key returns "!key!" and the arguments are
   * ignored.
   */
  protected String formatImpl(String key, Object... arguments)
  {
    try
    {
      // MessageFormat treats single quotes as escapes, so bundle text must double them to show
      // one. A malformed pattern throws IllegalArgumentException, which is not caught here.
      return MessageFormat.format(this.m_bundle.getString(key), arguments);
    }
    catch (MissingResourceException e) {}
    return "!" + key + "!";
  }
  
  /**
   * Static entry point for formatted text. It uses the same shared bundle and the same missing-key
   * fallback as getString.
   */
  public static String format(String key, Object... arguments)
  {
    return INSTANCE.formatImpl(key, arguments);
  }
  
  /**
   * Turns a bundle value into a number in one of two ways, depending on its shape. A value of
   * exactly one letter becomes that character's code, so "A" gives 65. Any other value is parsed
   * as a decimal integer, so "42" gives 42.
   */
  public final Integer getIntegerImpl(String key)
  {
    String s = getStringImpl(key);
    // Character.isLetter is Unicode-aware, so a single non-ASCII letter such as "é" also maps to
    // its code, 233. A single digit such as "7" is not a letter and falls through to parsing,
    // giving 7.
    if ((s.length() == 1) && (Character.isLetter(s.charAt(0)))) { return new Integer(s.charAt(0));
    }
    // Throws NumberFormatException for text that is not a plain integer. That includes the "!key!"
    // fallback for a missing key, so an absent entry surfaces here as a parse failure.
    return Integer.valueOf(s);
  }
  
  /**
   * Static entry point that reads and converts the value from the shared bundle.
   */
  public static Integer getInteger(String key) { return INSTANCE.getIntegerImpl(key); }
  
  /**
   * Loads the bundle for a caller-chosen locale instead of the shared one. A null locale falls
   * back to the default locale at the time of this call, not at class load.
   */
  public static ResourceBundle getBundle(Locale locale) {
    // Same base name and class loader as the constructor, so both paths resolve the same family of
    // resources.
    return ResourceBundle.getBundle("oracle.dbtools.dbapi.reports.folders.arb", 
      locale == null ? Locale.getDefault() : locale, arb.class.getClassLoader());
  }
  
  /**
   * Hands out the bundle held by the shared instance, which is tied to the locale that was the
   * default when the class loaded.
   */
  public static ResourceBundle getBundle() { return INSTANCE.m_bundle; }
}
