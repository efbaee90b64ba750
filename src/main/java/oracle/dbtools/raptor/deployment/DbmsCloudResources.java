/*
 * Gives static access to the localized message bundle for cloud deployment text. Each string
 * constant is a lookup key whose value equals its own field name. Every static accessor forwards
 * to one private instance, which is built from the class's fully qualified name and this class's
 * class loader. Callers never construct the class; they pass a constant to getString, format or a
 * sibling accessor.
 */
package oracle.dbtools.raptor.deployment;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Singleton wrapper: MessagesBase supplies the lookup implementations, and this class only fixes
 * the bundle name and loader and exposes them statically.
 */
public class DbmsCloudResources extends MessagesBase {
	/**
	 * Every key below has its own name as its value, so a key renamed in code must keep its string
	 * matching the entry name in the bundle, or lookups for it stop matching.
	 */
	public static final String DBMS_CLOUD_FAILED_STATUS = "DBMS_CLOUD_FAILED_STATUS";
	public static final String DBMS_CLOUD_STATEMENT_FAILED = "DBMS_CLOUD_STATEMENT_FAILED";
	public static final String DBMS_CLOUD_STEP_IS_DATA_ROWS = "DBMS_CLOUD_STEP_IS_DATA_ROWS";
	public static final String DBMS_CLOUD_UPLOAD_CRED_ERROR = "DBMS_CLOUD_UPLOAD_CRED_ERROR";
	public static final String DBMS_CLOUD_CANCELLED_MSG = "DBMS_CLOUD_CANCELLED_MSG";
	public static final String DBMS_CLOUD_STEP_END = "DBMS_CLOUD_STEP_END";
	public static final String DBMS_CLOUD_VAL_XTAB_BAD_COUNT = "DBMS_CLOUD_VAL_XTAB_BAD_COUNT";
	public static final String DBMS_CLOUD_STEP_DROP_OPERATION = "DBMS_CLOUD_STEP_DROP_OPERATION";
	public static final String DBMS_CLOUD_DEPLOY_META_ERR = "DBMS_CLOUD_DEPLOY_META_ERR";
	public static final String DBMS_CLOUD_DEPLOY_START_LOAD = "DBMS_CLOUD_DEPLOY_START_LOAD";
	public static final String DBMS_CLOUD_CONNECTION_ERROR = "DBMS_CLOUD_CONNECTION_ERROR";
	public static final String DBMS_CLOUD_DEPLOY_EXIT_ERROR = "DBMS_CLOUD_DEPLOY_EXIT_ERROR";
	public static final String DBMS_CLOUD_START_ERR_DEPLOY = "DBMS_CLOUD_START_ERR_DEPLOY";
	public static final String DBMS_CLOUD_STEP_ENABLE_CREDENTIAL = "DBMS_CLOUD_STEP_ENABLE_CREDENTIAL";
	public static final String DBMS_CLOUD_UPLOAD_OSOS_ERROR = "DBMS_CLOUD_UPLOAD_OSOS_ERROR";
	public static final String DBMS_CLOUD_COPY_BAD_ADVICE = "DBMS_CLOUD_COPY_BAD_ADVICE";
	public static final String DBMS_CLOUD_UPLOAD_DB = "DBMS_CLOUD_UPLOAD_DB";
	public static final String DBMS_CLOUD_UPLOAD_CRED_ERROR2 = "DBMS_CLOUD_UPLOAD_CRED_ERROR2";
	public static final String DBMS_CLOUD_DEPLOY_CART = "DBMS_CLOUD_DEPLOY_CART";
	public static final String DBMS_CLOUD_INSTALL_ERROR = "DBMS_CLOUD_INSTALL_ERROR";
	public static final String DBMS_CLOUD_DEPLOY_START = "DBMS_CLOUD_DEPLOY_START";
	public static final String DBMS_CLOUD_DEPLOY_START_SQL = "DBMS_CLOUD_DEPLOY_START_SQL";
	public static final String DBMS_CLOUD_STEP_CREATE_XTAB = "DBMS_CLOUD_STEP_CREATE_XTAB";
	public static final String DBMS_CLOUD_STEP_EXISTS_CREDENTIAL = "DBMS_CLOUD_STEP_EXISTS_CREDENTIAL";
	public static final String DBMS_CLOUD_ATTEMPTING = "DBMS_CLOUD_ATTEMPTING";
	public static final String DBMS_CLOUD_STEP_DISABLE_CREDENTIAL = "DBMS_CLOUD_STEP_DISABLE_CREDENTIAL";
	public static final String DBMS_CLOUD_UPLOAD_DB_ERROR = "DBMS_CLOUD_UPLOAD_DB_ERROR";
	public static final String DBMS_CLOUD_STEP_GET_LOG = "DBMS_CLOUD_STEP_GET_LOG";
	public static final String DBMS_CLOUD_START_ERR_DEPLOY_UNZIP = "DBMS_CLOUD_START_ERR_DEPLOY_UNZIP";
	public static final String DBMS_CLOUD_STEP_DROP_TABLE = "DBMS_CLOUD_STEP_DROP_TABLE";
	public static final String DBMS_CLOUD_BAD = "DBMS_CLOUD_BAD";
	public static final String DBMS_CLOUD_STEP_NO_DATA_ROWS = "DBMS_CLOUD_STEP_NO_DATA_ROWS";
	public static final String DBMS_CLOUD_STEP_CREATE_DEST_TAB = "DBMS_CLOUD_STEP_CREATE_DEST_TAB";
	public static final String DBMS_CLOUD_UPLOAD_ERROR = "DBMS_CLOUD_UPLOAD_ERROR";
	public static final String DBMS_CLOUD_DEPLOYMENT = "DBMS_CLOUD_DEPLOYMENT";
	public static final String DBMS_CLOUD_FAIL = "DBMS_CLOUD_FAIL";
	public static final String DBMS_CLOUD_DEPLOY_OP_STATUS = "DBMS_CLOUD_DEPLOY_OP_STATUS";
	public static final String DBMS_CLOUD_PKG_ERR = "DBMS_CLOUD_PKG_ERR";
	public static final String DBMS_CLOUD_DEPLOY_EXIT_SUCCESS = "DBMS_CLOUD_DEPLOY_EXIT_SUCCESS";
	public static final String DBMS_CLOUD_DEPLOY_OP_META_ERR = "DBMS_CLOUD_DEPLOY_OP_META_ERR";
	public static final String DBMS_CLOUD_UPLOAD_OPT = "DBMS_CLOUD_UPLOAD_OPT";
	public static final String DBMS_CLOUD_CANCELLED_STATUS = "DBMS_CLOUD_CANCELLED_STATUS";
	public static final String DBMS_CLOUD_STEP_DATA_ROWS = "DBMS_CLOUD_STEP_DATA_ROWS";
	public static final String DBMS_CLOUD_LOG_NO_ROWS = "DBMS_CLOUD_LOG_NO_ROWS";
	public static final String DBMS_CLOUD_STEP_PUT_OBJECT = "DBMS_CLOUD_STEP_PUT_OBJECT";
	public static final String DBMS_CLOUD_STEP_LOG_BAD = "DBMS_CLOUD_STEP_LOG_BAD";
	public static final String DBMS_CLOUD_STEP_TEST_BUCKET = "DBMS_CLOUD_STEP_TEST_BUCKET";
	public static final String DBMS_CLOUD_START_ERR_DEPLOY_NO_ZIP = "DBMS_CLOUD_START_ERR_DEPLOY_NO_ZIP";
	public static final String DBMS_CLOUD_DEPLOY_EXIT_SEVERE = "DBMS_CLOUD_DEPLOY_EXIT_SEVERE";
	public static final String DBMS_CLOUD_SUCCESS = "DBMS_CLOUD_SUCCESS";
	public static final String DBMS_CLOUD_STEP_START = "DBMS_CLOUD_STEP_START";
	public static final String DBMS_CLOUD_STEP_ADD_COMMENTS = "DBMS_CLOUD_STEP_ADD_COMMENTS";
	public static final String DBMS_CLOUD_UPLOAD_OPT_ERROR = "DBMS_CLOUD_UPLOAD_OPT_ERROR";
	public static final String DBMS_CLOUD_STEP_DELETE_OBJECT = "DBMS_CLOUD_STEP_DELETE_OBJECT";
	public static final String DBMS_CLOUD_LOG = "DBMS_CLOUD_LOG";
	public static final String DBMS_CLOUD_STEP_CREATE_CREDENTIAL = "DBMS_CLOUD_STEP_CREATE_CREDENTIAL";
	public static final String DBMS_CLOUD_STEP_UPDATE_CREDENTIAL = "DBMS_CLOUD_STEP_UPDATE_CREDENTIAL";
	public static final String DBMS_CLOUD_DEST_CONN_UNAVAIL = "DBMS_CLOUD_DEST_CONN_UNAVAIL";
	public static final String DBMS_CLOUD_DEPLOY_EXIT_WARNING = "DBMS_CLOUD_DEPLOY_EXIT_WARNING";
	public static final String DBMS_CLOUD_STEP_PUT_DATA = "DBMS_CLOUD_STEP_PUT_DATA";
	public static final String DBMS_CLOUD_RESULT = "DBMS_CLOUD_RESULT";
	public static final String DBMS_CLOUD_FAILED_MSG = "DBMS_CLOUD_FAILED_MSG";
	public static final String DBMS_CLOUD_STEP_DROP_CREDENTIAL = "DBMS_CLOUD_STEP_DROP_CREDENTIAL";
	public static final String DBMS_CLOUD_TESTING = "DBMS_CLOUD_TESTING";
	public static final String DBMS_CLOUD_START_ERR = "DBMS_CLOUD_START_ERR";
	public static final String DBMS_CLOUD_LOCK_CONN_ERR = "DBMS_CLOUD_LOCK_CONN_ERR";
	public static final String DBMS_CLOUD_DEPLOY_FINISH = "DBMS_CLOUD_DEPLOY_FINISH";
	public static final String DBMS_CLOUD_STEP_COPY_DATA = "DBMS_CLOUD_STEP_COPY_DATA";
	public static final String DBMS_CLOUD_END = "DBMS_CLOUD_END";
	public static final String DBMS_CLOUD_STEP_VALIDATE = "DBMS_CLOUD_STEP_VALIDATE";
    /**
     * Resolves to "oracle.dbtools.raptor.deployment.DbmsCloudResources", the base name handed to
     * MessagesBase for loading the bundle.
     */
    private static final String BUNDLE_NAME = DbmsCloudResources.class.getName();
    /**
     * Static initializers run in textual order, and BUNDLE_NAME is computed by a method call
     * rather than being a compile-time constant. It must therefore stay above this line, or the
     * constructor would receive null.
     */
    private static final DbmsCloudResources INSTANCE =  new DbmsCloudResources();
    /**
     * Private so that INSTANCE is the only object, and every accessor shares the one loaded
     * bundle.
     */
    private DbmsCloudResources()  {
        // The class's own loader is passed so the bundle is resolved from wherever this class was
        // loaded.
        super(BUNDLE_NAME, DbmsCloudResources.class.getClassLoader());
    }
    /**
     * Hands out the underlying bundle for callers that need more than single-key lookups.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }
    public static String getString( String key ) {
	    return INSTANCE.getStringImpl( key );
    }
    /**
     * Short alias that gives the same result as getString.
     */
    public static String get( String key ) {
	    return getString( key );
    }
    public static Image getImage( String key ) {
        return INSTANCE.getImageImpl( key );
    }
    /**
     * The varargs are passed through unchanged to formatImpl, which fills them into the message
     * found under key.
     */
    public static String format( String key, Object... arguments) {
	    return INSTANCE.formatImpl(key, arguments);
    }
    /**
     * Like getImage, the key here names an icon entry in the same bundle rather than a message.
     */
    public static Icon getIcon( String key) {
        return INSTANCE.getIconImpl( key );
    }
    /**
     * Reads the entry for key as an Integer through the inherited getIntegerImpl.
     */
    public static Integer getInteger( String key ) {
	    return INSTANCE.getIntegerImpl( key );
    }
}
