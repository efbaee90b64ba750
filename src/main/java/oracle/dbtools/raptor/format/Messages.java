/*
 * Gives the format package static access to its localised resources. One instance, built on
 * MessagesBase with the bundle named by BUNDLE_NAME and this class's own class loader, backs every
 * static method, each of which delegates to the matching Impl method of the base class. The
 * constants are bundle keys.
 */
package oracle.dbtools.raptor.format;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class Messages extends MessagesBase {

    /**
     * Each constant holds its own name with the underscore replaced by a dot, e.g. JSONFormatter_0
     * is the key JSONFormatter.0.
     */
    public static final String DelimitedFormatter_4 = "DelimitedFormatter.4";
    public static final String LoaderFormatter_0 = "LoaderFormatter.0";
    public static final String T2Formatter_0= "T2Formatter.0";
    public static final String LoaderFormatter_3 = "LoaderFormatter.3";
    public static final String ResultsFormatter_14  = "ResultsFormatter.14";
    public static final String DataPumpFormatter_0 = "DataPumpFormatter.0";
    public static final String CSVFormatter_0 = "CSVFormatter.0";
    public static final String ResultsFormatter_15 = "ResultsFormatter.15";
    public static final String XMLFormatter_0 = "XMLFormatter.0";
    public static final String CopyFormatter_0 = "CopyFormatter.0";
    public static final String LoaderFormatter_55 = "LoaderFormatter.55";
    public static final String FixedFormatter_1 = "FixedFormatter.1";
    public static final String ExcelFormatter_3 = "ExcelFormatter.3";
    public static final String ResultSetFormatterWrapper_1 = "ResultSetFormatterWrapper.1";
    public static final String TxtFormatter_0 = "TxtFormatter.0";
    public static final String XLSXFormatter_0 = "XLSXFormatter.0";
    public static final String XLSFormatter_NameError = "XLSFormatter.NameError";
    public static final String JSONFormatter_0 = "JSONFormatter.0";
    


  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.format.Messages";
  
  /**
   * Built when the class is initialised and shared by all static methods; the private constructor
   * keeps it the only instance.
   */
  private static final Messages INSTANCE = new Messages();
  
  private Messages() {
    super(BUNDLE_NAME, Messages.class.getClassLoader());
  }
  
  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }
  
  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }
  /**
   * Alias of getString with the same result.
   */
  public static String get(String key) {
    return getString(key);
  }
  public static Image getImage(String key) {
	    return INSTANCE.getImageImpl(key);
  }
  /**
   * Fills the bundle text for key with the given arguments through the base class.
   */
  public static String format(String key, Object... arguments){
    return INSTANCE.formatImpl(key,arguments);
  }
  public static Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }
  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
