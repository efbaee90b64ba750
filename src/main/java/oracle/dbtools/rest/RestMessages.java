/*
 * Gives static access to the message bundle named by BUNDLE_NAME through one private instance,
 * which is built with this class's own class loader. Each static method forwards to the matching
 * Impl method that the instance inherits from MessagesBase. The String constants are bundle keys.
 * They are passed to getString and format by RestHandlerParameter's enums and by the OpenAPI
 * parser's warnings.
 */
package oracle.dbtools.rest;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class RestMessages extends MessagesBase {
	
	/**
	 * Each key's value is the same text as its constant name. Renaming a constant therefore leaves
	 * the lookup text unchanged, but changing a value means the bundle entry must change with it.
	 */
	public static final String SOURCE_FEED = "SOURCE_FEED";
	public static final String DATA_TYPE_BOOLEAN = "DATA_TYPE_BOOLEAN";
	public static final String SOURCE_TYPE_RESPONSE = "SOURCE_TYPE_RESPONSE";
	public static final String SWAGGER_ILLEGAL_CHARACTER_PARAM_URI = "SWAGGER_ILLEGAL_CHARACTER_PARAM_URI";
	public static final String DATA_TYPE_STRING = "DATA_TYPE_STRING";
	public static final String ENTITY_TAG_NONE = "ENTITY_TAG_NONE";
	public static final String SOURCE_MEDIA = "SOURCE_MEDIA";
	public static final String SOURCE_PLSQL = "SOURCE_PLSQL";
	public static final String ACCESS_METHOD_OUT = "ACCESS_METHOD_OUT";
	public static final String ACCESS_METHOD_IN = "ACCESS_METHOD_IN";
	public static final String FORMAT_CSV = "FORMAT_CSV";
	public static final String SOURCE_COLLECTION_QUERY_ITEM = "SOURCE_COLLECTION_QUERY_ITEM";
	public static final String ENTITY_TAG_QUERY = "ENTITY_TAG_QUERY";
	public static final String DATA_TYPE_INTEGER = "DATA_TYPE_INTEGER";
	public static final String SOURCE_TYPE_HEADER = "SOURCE_TYPE_HEADER";
	public static final String SOURCE_TYPE_URI = "SOURCE_TYPE_URI";
	public static final String DATA_TYPE_LONG = "DATA_TYPE_LONG";
	public static final String METHOD_DELETE = "METHOD_DELETE";
	public static final String SOURCE_QUERY_ONE_ROW = "SOURCE_QUERY_ONE_ROW";
	public static final String SOURCE_COLLECTION_QUERY = "SOURCE_COLLECTION_QUERY";
	public static final String METHOD_POST = "METHOD_POST";
	public static final String DATA_TYPE_RESULTSET = "DATA_TYPE_RESULTSET";
	public static final String DATA_TYPE_DOUBLE = "DATA_TYPE_DOUBLE";
	public static final String SWAGGER_PROPERTY_EMPTY = "SWAGGER_PROPERTY_EMPTY";
	public static final String ACCESS_METHOD_INOUT = "ACCESS_METHOD_INOUT";
	public static final String FORMAT_JSON = "FORMAT_JSON";
	public static final String SOURCE_QUERY = "SOURCE_QUERY";
	public static final String METHOD_PUT = "METHOD_PUT";
	public static final String GEN_GROUP_FILE_NOT_FOUND = "GEN_GROUP_FILE_NOT_FOUND";
	public static final String DATA_TYPE_TIMESTAMP = "DATA_TYPE_TIMESTAMP";
	public static final String GEN_TEMPLATE_NOT_FOUND = "GEN_TEMPLATE_NOT_FOUND";
	public static final String METHOD_GET = "METHOD_GET";
	public static final String ENTITY_TAG_HASH = "ENTITY_TAG_HASH";
	
	/**
	 * Messages kept in a properties file
	 */
	private static final String BUNDLE_NAME        = "oracle.dbtools.rest.RestMessages";  
	/**
	 * The instance is created during class initialisation, so the first static call on this class
	 * loads the bundle. RestHandlerParameter's enums call getString while they initialise, so the
	 * bundle must be loadable at that point.
	 */
	private static final RestMessages INSTANCE     = new RestMessages();
	
	/**
	 * The private constructor keeps INSTANCE as the only object, so every static method reads the
	 * same bundle.
	 */
	private RestMessages(){
		super(BUNDLE_NAME, RestMessages.class.getClassLoader());
	}
	
    public static ResourceBundle getBundle(){
	    return INSTANCE.getResourceBundle();
    }
    
    public static String getString(String key){
	    return INSTANCE.getStringImpl(key);
    }
    
    /**
     * Same result as getString; it is only a shorter name for it.
     */
    public static String get(String key){
	    return getString(key);
    }
    
    public static Image getImage(String key){
    	return INSTANCE.getImageImpl(key);
    }
    
    /**
     * The arguments reach formatImpl as one varargs array. The parser passes two of them for
     * SWAGGER_PROPERTY_EMPTY: the property name and the parameter name, which may be null.
     */
    public static String format(String key, Object... arguments) {
    	return INSTANCE.formatImpl(key, arguments);	
    }
    
    public static Icon getIcon(String key){
    	return INSTANCE.getIconImpl(key);
    }
    
    public static Integer getInteger(String key){
    	return INSTANCE.getIntegerImpl(key);
    }
	
}
