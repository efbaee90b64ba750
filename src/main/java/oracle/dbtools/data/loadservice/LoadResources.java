package oracle.dbtools.data.loadservice;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Grab resources used in the loader package.
 */
public class LoadResources extends MessagesBase
{
  public static final String STAT_LAST_COMMITTED = "STAT_LAST_COMMITTED";

  public static final String SCAN_SKIPPED = "SCAN_SKIPPED";

  public static final String COLUMN_NAME = "COLUMN_NAME";

  public static final String TABLE_EXIST = "TABLE_EXIST";

  public static final String LOAD_COMPLETED = "LOAD_COMPLETED";

  public static final String INFO = "INFO";

  public static final String HEADER_NOT_FOUND = "HEADER_NOT_FOUND";

  public static final String STAT_ROWS_PROCESSED = "STAT_ROWS_PROCESSED";

  public static final String STAT_ELAPSED_TIME = "STAT_ELAPSED_TIME";

  public static final String LOAD_PROGRESS_INS_FAIL = "LOAD_PROGRESS_INS_FAIL";

  public static final String READER_START_ERR = "READER_START_ERR";

  public static final String LOAD_PROGRESS_INS_FAIL2 = "LOAD_PROGRESS_INS_FAIL2";

  public static final String TABLE_NOT_EXIST = "TABLE_NOT_EXIST";

  public static final String FMT_ERR = "FMT_ERR";

  public static final String TIMESTAMPTZ_FORMAT_DET = "TIMESTAMPTZ_FORMAT_DET";

  public static final String ERROR = "ERROR";

  public static final String LOAD_PROGRESS_INS = "LOAD_PROGRESS_INS";

  public static final String TIMESTAMP_FORMAT_DET = "TIMESTAMP_FORMAT_DET";

  public static final String OMITTED_COLS = "OMITTED_COLS";

  public static final String EXIT_WARNING = "EXIT_WARNING";

  public static final String INVALID_LOAD_PARM = "INVALID_LOAD_PARM";

  public static final String CREATE_TABLE_ERR = "CREATE_TABLE_ERR";

  public static final String EXIT_ERROR = "EXIT_ERROR";

  public static final String EXIT_SEVERE = "EXIT_SEVERE";

  public static final String STAT_NONE_COMMITTED = "STAT_NONE_COMMITTED";

  public static final String SCAN_ERR = "SCAN_ERR";

  public static final String HEADER_REQUIRED = "HEADER_REQUIRED";

  public static final String CONNECTION_ERR = "CONNECTION_ERR";

  public static final String LOAD_FAILED = "LOAD_FAILED";

  public static final String RESPONSE_START_ERR = "RESPONSE_START_ERR";

  public static final String EXIT_SUCCESS = "EXIT_SUCCESS";

  public static final String LOAD_PROGRESS_INS2 = "LOAD_PROGRESS_INS2";

  public static final String LOAD_CANCELLED = "LOAD_CANCELLED";

  public static final String UNKNOWN_COL = "UNKNOWN_COL";

  public static final String LOAD_START_ERROR = "LOAD_START_ERROR";

  public static final String ROW = "ROW";

  public static final String STAT_ROWS_ERROR = "STAT_ROWS_ERROR";

  public static final String LOAD_START = "LOAD_START";

  public static final String DATE_FORMAT_DET = "DATE_FORMAT_DET";

  public static final String CONNECTION_ERR2 = "CONNECTION_ERR2";

  public static final String LOAD_PROGRESS_GEN = "LOAD_PROGRESS_GEN";

  /**
   * Base name of the properties bundle holding the texts for the keys above.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.data.loadservice.LoadResources"; //$NON-NLS-1$

  /**
   * Single shared instance; every static accessor forwards to it.
   */
  private static final LoadResources INSTANCE = new LoadResources();

  private LoadResources()
  {
    // This class's own class loader is passed so the bundle is found alongside the class.
    super(BUNDLE_NAME, LoadResources.class.getClassLoader());
  }

  public static ResourceBundle getBundle()
  {
    return INSTANCE.getResourceBundle();
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Short alias for getString.
   */
  public static String get(String key)
  {
    return getString(key);
  }

  /**
   * Get the image for the key given.
   *
   * @param key - the key of what image to get.
   * @return the image.
   */
  public static Image getImage(String key)
  {
	return INSTANCE.getImageImpl(key);
  }

  /** Gets string from resource bundle corresponding to key.
   *
   * @param key the key to obtain string from resource bundle
   * @param arguments for string substitution in the string
   * retrieved from the resource bundle
   * @return string from the resource bundle
   */
  public static String format(String key, Object... arguments)
  {
    // Each key's text is a pattern, and the arguments are filled into it.
    return INSTANCE.formatImpl(key, arguments);
  }

  /**
   * Gets icon corresponding to key.
   *
   * @param key the key to obtain the icon
   * @return the icon
   */
  public static Icon getIcon(String key)
  {
    return INSTANCE.getIconImpl(key);
  }

  /**
   * Gets Integer from resource bundle corresponding to key.
   *
   * @param key the key to obtain Integer from resource bundle
   * @return Integer from the resource bundle
   */
  public static Integer getInteger(String key)
  {
    return INSTANCE.getIntegerImpl(key);
  }
}
