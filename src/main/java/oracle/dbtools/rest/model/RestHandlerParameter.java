/*
 * Holds one handler parameter: its name, bind variable, access method, source type, data type and
 * comments. The three nested enums each pair a fixed text code with a display name read from
 * RestMessages. For the enum properties, the String setters turn text codes into constants. If
 * nullOrEmpty reports the text as null or empty, they leave the current value unchanged.
 * Unrecognised text falls back to a default: STRING, IN or HTTP_HEADER. The String constants
 * repeat the enum codes so that the switches can use them as case labels.
 */
package oracle.dbtools.rest.model;

import oracle.dbtools.data.common.NullOrEmpty;
import oracle.dbtools.rest.RestMessages;

public class RestHandlerParameter {

    /**
     * IN_OUT's code is "INOUT" with no underscore. setAccessMethod(String) matches only that
     * spelling, so "IN_OUT" falls through to the default IN.
     */
    public enum ACCESS_METHOD_TYPE {
	
		/**
		 * Each display name is looked up once, when the enum class initialises, and is stored in
		 * nlsName; later calls to getNLS do not consult the bundle again.
		 */
		IN("IN",       RestMessages.getString(RestMessages.ACCESS_METHOD_IN)),	
		OUT("OUT",     RestMessages.getString(RestMessages.ACCESS_METHOD_OUT)), 
		IN_OUT("INOUT",RestMessages.getString(RestMessages.ACCESS_METHOD_INOUT));
		
		private String type;
		private String nlsName;
		
		ACCESS_METHOD_TYPE(String p_type, String p_nlsName){
			this.type   = p_type;
			this.nlsName = p_nlsName;
		}

		public String getType(){
			return this.type;
		}
		
		public String getNLS(){
			return this.nlsName;
		}
	}

	/**
	 * The codes are lowercase because setSourceType(String) lowercases its input before the switch
	 * compares against the matching constants.
	 */
	public enum SOURCE_TYPE {
		HTTP_HEADER("header",     RestMessages.getString(RestMessages.SOURCE_TYPE_HEADER)),	
		URI_TEMPLATE("uri",       RestMessages.getString(RestMessages.SOURCE_TYPE_URI)), 
		RESPONSE("response",      RestMessages.getString(RestMessages.SOURCE_TYPE_RESPONSE));
		
		private String type;
		private String nlsName;
		
		SOURCE_TYPE(String p_type, String p_nlsName){
			this.type   = p_type;
			this.nlsName = p_nlsName;
		}

		public String getType(){
			return this.type;
		}
		
		public String getNLS(){
			return this.nlsName;
		}
	}

	/**
	 * INTEGER and INT share the DATA_TYPE_INTEGER display key. setDataType(String) maps both
	 * "Integer" and "Int" to INT, so only the typed setter can produce INTEGER.
	 */
	public enum DATA_TYPE {
		STRING("String",         RestMessages.getString(RestMessages.DATA_TYPE_STRING)),	
		INTEGER("Integer",       RestMessages.getString(RestMessages.DATA_TYPE_INTEGER)), 
		INT("Int",               RestMessages.getString(RestMessages.DATA_TYPE_INTEGER)), 
		LONG("Long",             RestMessages.getString(RestMessages.DATA_TYPE_LONG)), 
		DOUBLE("Double",         RestMessages.getString(RestMessages.DATA_TYPE_DOUBLE)), 
		BOOLEAN("Boolean",       RestMessages.getString(RestMessages.DATA_TYPE_BOOLEAN)), 		
		TIMESTAMP("Timestamp",   RestMessages.getString(RestMessages.DATA_TYPE_TIMESTAMP)),
		RESULTSET("Resultset",   RestMessages.getString(RestMessages.DATA_TYPE_RESULTSET));
		
		private String type;
		private String nlsName;
		
		DATA_TYPE(String p_type, String p_nlsName){
			this.type    = p_type;
			this.nlsName = p_nlsName;
		}

		public String getType(){
			return this.type;
		}
		
		public String getNLS(){
			return this.nlsName;
		}
	}
	
	/**
	 * No constructor sets these fields, so each stays null until its setter is called. For
	 * example, an implicit parameter in the parser keeps a null source type and access method.
	 */
	private String                     _name;
	private String                     _bindVariable;
	private ACCESS_METHOD_TYPE         _accessMethod;
	private SOURCE_TYPE                _sourceType;
	private DATA_TYPE                  _dataType;
	private String                     _comments;
		
		
	/**
	 * These must be compile-time constants so that they can serve as case labels in the String
	 * switches below.
	 */
	public static final String ACCESS_METHOD_IN    ="IN";
	public static final String ACCESS_METHOD_INOUT ="INOUT";
	public static final String ACCESS_METHOD_OUT   ="OUT";
	
	public static final String SOURCE_TYPE_HEADER   ="header";
    public static final String SOURCE_TYPE_URI      ="uri";
    public static final String SOURCE_TYPE_RESPONSE ="response";
    
    public static final String DATA_TYPE_STRING    ="String";
    public static final String DATA_TYPE_INTEGER   ="Integer";
    public static final String DATA_TYPE_INT       ="Int";
    public static final String DATA_TYPE_LONG      ="Long";
    public static final String DATA_TYPE_DOUBLE    ="Double";
    public static final String DATA_TYPE_BOOLEAN   ="Boolean";
    public static final String DATA_TYPE_TIMESTAMP ="Timestamp";	
    public static final String DATA_TYPE_RESULTSET ="Resultset";	
    
    
    /**
     * @return the name
     */
    public String getName() {
    	return _name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
    	this._name = name;
    }
    
    /**
     * @return the bindVariable
     */
    public String getBindVariable() {
        return _bindVariable;
    }

    /**
     * @param bindVariable the bindVariable to set
     */
    public void setBindVariable(String bindVariable) {
        this._bindVariable = bindVariable;
    }   
    
    /**
     * @return the dataType
     */
    public DATA_TYPE getDataType() {
        return _dataType;
    }

    /**
     * @param dataType the dataType to set
     */
    public void setDataType(DATA_TYPE dataType) {
        this._dataType = dataType;
    }
    
    /**
     * @param dataType the string dataType to set
     */
    public void setDataType(String dataType) {
        // Input is compared with equalsIgnoreCase and is not trimmed. For example, "timestamp"
        // gives TIMESTAMP, but " Long" with a leading space and "varchar" both reach the else
        // branch and give STRING.
        if(!NullOrEmpty.nullOrEmpty(dataType)){
        	if(dataType.equalsIgnoreCase(DATA_TYPE_STRING)){
        	    this._dataType = DATA_TYPE.STRING;	
        	}else if (dataType.equalsIgnoreCase(DATA_TYPE_INTEGER)){
        		// "Integer" deliberately yields INT rather than INTEGER, the same result as "Int".
        		this._dataType = DATA_TYPE.INT;
        	}else if (dataType.equalsIgnoreCase(DATA_TYPE_INT)){
        		this._dataType = DATA_TYPE.INT;
        	}else if (dataType.equalsIgnoreCase(DATA_TYPE_LONG)){
        		this._dataType = DATA_TYPE.LONG;
        	}else if (dataType.equalsIgnoreCase(DATA_TYPE_DOUBLE)){
        		this._dataType = DATA_TYPE.DOUBLE;
        	}else if (dataType.equalsIgnoreCase(DATA_TYPE_BOOLEAN)){
        		this._dataType = DATA_TYPE.BOOLEAN;
        	}else if (dataType.equalsIgnoreCase(DATA_TYPE_TIMESTAMP)){
        		this._dataType = DATA_TYPE.TIMESTAMP;
        	}else if (dataType.equalsIgnoreCase(DATA_TYPE_RESULTSET)){
        		this._dataType = DATA_TYPE.RESULTSET;
        	}else{
        		// Any unrecognised text, including a type name that the parser did not map,
        		// becomes STRING instead of leaving the field null.
        		this._dataType = DATA_TYPE.STRING;
        	}
        }
    }

    /**
     * @return the accessMethod
     */
    public ACCESS_METHOD_TYPE getAccessMethod() {
        return _accessMethod;
    }

    /**
     * @param accessMethod the accessMethod to set
     */
    public void setAccessMethod(ACCESS_METHOD_TYPE accessMethod) {
        this._accessMethod = accessMethod;
    }
    
    /**
     * @param p_accessMethod the String accessMethod to set
     */
    public void setAccessMethod(String p_accessMethod) {
        if(!NullOrEmpty.nullOrEmpty(p_accessMethod)){
        	// Trimming and uppercasing make matching case- and padding-insensitive. For example, "
        	// inout " becomes "INOUT" and then IN_OUT.
        	String accessMethod = p_accessMethod.trim().toUpperCase();
        	switch (accessMethod) {
			case ACCESS_METHOD_IN:
				this._accessMethod = ACCESS_METHOD_TYPE.IN;				
				break;

			case ACCESS_METHOD_INOUT:
				this._accessMethod = ACCESS_METHOD_TYPE.IN_OUT;				
				break;

			case ACCESS_METHOD_OUT:
				this._accessMethod = ACCESS_METHOD_TYPE.OUT;				
				break;
				
			default:
				// Unknown codes default to IN, which is the same value the parser sets for every
				// non-implicit parameter.
				this._accessMethod = ACCESS_METHOD_TYPE.IN;				
				break;
			}
        }
    }

    /**
     * @return the sourcetype
     */
    public SOURCE_TYPE getSourceType() {
        return _sourceType;
    }

    /**
     * @param sourceType the sourceType to set
     */
    public void setSourceType(SOURCE_TYPE sourceType) {
        this._sourceType = sourceType;
    }
    
    /**
     * @param p_sourceType the String sourceType to set
     */
    public void setSourceType(String p_sourceType) {
        if(!NullOrEmpty.nullOrEmpty(p_sourceType)){

	        	// For example, " Header " becomes "header" and then HTTP_HEADER, and "uri" gives
	        	// URI_TEMPLATE.
	        	String sourceType = p_sourceType.trim().toLowerCase();
	        	
	        	switch (sourceType) {
				case SOURCE_TYPE_HEADER:
					this._sourceType = SOURCE_TYPE.HTTP_HEADER;				
					break;
	
				case SOURCE_TYPE_RESPONSE:
					this._sourceType = SOURCE_TYPE.RESPONSE;				
					break;
					
				case SOURCE_TYPE_URI:
					this._sourceType = SOURCE_TYPE.URI_TEMPLATE;				
					break;					
					
				default:
					// Any other text, such as "query" or "cookie" if it reaches here, becomes
					// HTTP_HEADER.
					this._sourceType = SOURCE_TYPE.HTTP_HEADER;				
					break;
				}
        }
    }
        
    /**
     * @return the comments
     */
    public String getComments() {
        return _comments;
    }

    /**
     * @param comments the comments to set
     */
    public void setComments(String comments) {
        this._comments = comments;
    }   
}
