/*
 * Converts a parsed Swagger JSON document into a RestModule tree that a generator can later
 * render. read asks the subclass whether the document version is supported. It then takes the
 * module name and URI prefix from the subclass-supplied base path, builds one template per entry
 * under "paths", and gives each template handlers for whichever of get, post, put and delete are
 * present. Each handler gets placeholder SQL chosen by HTTP method plus parameters mapped from the
 * operation's "parameters" array. POST and PUT handlers also get two OUT header parameters whose
 * bind names match the binds used in their placeholder PL/SQL block.
 */
package oracle.dbtools.rest.swagger;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonString;

import oracle.dbtools.rest.RestMessages;
import oracle.dbtools.rest.model.RestHandlerParameter;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestTemplate;

/**
 * Logic for transforming Swagger JSON documents to ORDS Model.
 */
public abstract class ParserBase implements RestParser {

    @Override
    public RestModule read(JsonObject root) {
         // Stays null when the version check fails, so callers of read must handle a null module.
         RestModule module = null;
         if (isValidVersion(root)) {
                module = new RestModule();
                module.setName(getModuleName(root));
                module.setURIPrefix(getModuleBasePath(root));
                module.setTemplates(getTemplates(root));
                module.setPublished(true);
                // The fixed page size of 25 matches the one createHandlerObject gives every
                // handler.
                module.setPaginationSize(25L);
                module.setComments(getModuleComments(root));
         }
         return module;
    }

    /**
     * Subclass hooks for version detection and base path. getModuleName and the URI prefix both
     * depend on getModuleBasePath returning a non-null string.
     */
    protected abstract boolean isValidVersion(JsonObject root);
    protected abstract String getModuleBasePath(JsonObject root);

    /**
     * Uses info.title as the module comment. Yields an empty string when either info or its title
     * is missing.
     */
    protected String getModuleComments(JsonObject root){
    	StringBuilder comments = new StringBuilder();
    	
    	JsonObject  info = getOptionalProperty("info", root);
    	if (info != null && info.containsKey("title")){
    		String title = info.getString("title");
    		comments.append(title);
    	}
    	
    	return comments.toString();
    	
    }

    /**
     * Derives the module name by trimming one leading and one trailing slash from the base path
     * and turning the inner slashes into underscores, so "/api/v1/" becomes "api/v1" and then
     * "api_v1". The length checks keep a bare "/" from being cut to an empty string, so it ends up
     * as "_".
     */
    protected String getModuleName(JsonObject node) {
        String basePath = getModuleBasePath(node);
        if (basePath.startsWith("/") && basePath.length() > 1){
            basePath = basePath.substring(1);
        }
        if (basePath.endsWith("/") && basePath.length() > 1) {
            basePath = basePath.substring(0, basePath.length() - 1);
        }
        return basePath.replace("/", "_");
    }


    /**
     * Collects the entries of the operation's "consumes" array in order. Each entry must be a JSON
     * string, and a missing array gives an empty list.
     */
    protected List<String> getConsumes(JsonObject nodeObject) {
        List<String> mimeTypes = new ArrayList<>();
        JsonArray mimeArray = nodeObject.getJsonArray("consumes");
        if (mimeArray!=null) {
            for (JsonString item : mimeArray.getValuesAs(JsonString.class)) {
                String mimeType = item.getString();
                mimeTypes.add(mimeType);
            }
            
        }
        return mimeTypes;
    }

    /**
     * Builds one template for each key of the "paths" object, in the object's key order, so the
     * document must contain "paths". Every template gets priority 1, the HASH entity tag and an
     * empty comment.
     */
    protected List<RestTemplate> getTemplates(JsonObject rootNode) {
        List<RestTemplate> templates = new ArrayList<>();
        JsonObject pathsObject = rootNode.getJsonObject("paths");
        for (String property: pathsObject.keySet()) {
            JsonObject templateObject = pathsObject.getJsonObject(property);
            RestTemplate template = new RestTemplate();
            template.setURIPattern(transformURIParameters(property));
            template.setPriority(1);
            template.setResourceHandlers(getHandlers(templateObject));
            template.setEntityTag("HASH");
            template.setComments("");
            templates.add(template);
        }
        return templates;
    }

    /**
     * Rewrites Swagger path templates into the colon form by turning each '{' into ':' and
     * dropping each '}'. For example, "/pets/{petId}/toys" becomes "/pets/:petId/toys".
     */
    protected String transformURIParameters(String input) {
        StringBuilder newURI = new StringBuilder();
        boolean inParameter = false;
        for (int i=0; i< input.length(); i++){
            char c = input.charAt(i);
            // Cases for simple parameter e.g {foo}
            if (!inParameter && c == '{') {
                newURI.append(':');
            }
            else if (c == '}') {
                inParameter = false;
            }
            // Case where we encounter { while parsing a parameter
            // We can handle this as a warning
            else if (inParameter && c == '{') {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, RestMessages.format("SWAGGER_ILLEGAL_CHARACTER_PARAM_URI", input));
            }
            else {
                newURI.append(c);
            }
        }

        return newURI.toString();
    }

    /**
     * The TreeMap orders handlers by the HTTP_METHOD_TYPE enum rather than by document order.
     * Operations other than these four verbs are not mapped.
     */
    protected TreeMap<RestResourceHandler.HTTP_METHOD_TYPE, RestResourceHandler> getHandlers(JsonObject templateObject) {
        TreeMap<RestResourceHandler.HTTP_METHOD_TYPE, RestResourceHandler> handlers = new TreeMap<>();
        // Matches only the all-lower or all-upper key, so "get" and "GET" are found but "Get" is
        // not.
        JsonObject get = getObjectAbsoluteCase(templateObject, "get");
        JsonObject post = getObjectAbsoluteCase(templateObject, "post");
        JsonObject put = getObjectAbsoluteCase(templateObject, "put");
        JsonObject delete = getObjectAbsoluteCase(templateObject, "delete");
        if (get != null) {
            handlers.put(RestResourceHandler.HTTP_METHOD_TYPE.GET, createHandlerObject(get, "GET"));
        }
        if (post != null) {
            handlers.put(RestResourceHandler.HTTP_METHOD_TYPE.POST, createHandlerObject(post, "POST"));
        }
        if (put != null) {
            handlers.put(RestResourceHandler.HTTP_METHOD_TYPE.PUT, createHandlerObject(put, "PUT"));
        }
        if (delete != null) {
            handlers.put(RestResourceHandler.HTTP_METHOD_TYPE.DELETE, createHandlerObject(delete, "DELETE"));
        }
        return handlers;
    }

    /**
     * The method string must name a HTTP_METHOD_TYPE constant exactly, because valueOf rejects any
     * other spelling.
     */
    protected RestResourceHandler createHandlerObject(JsonObject jsonObject, String method) {
        RestResourceHandler h = new RestResourceHandler();
        h.setMethodType(RestResourceHandler.HTTP_METHOD_TYPE.valueOf(method));
        h.setComments("");
        h.setSQL(getGenericSource(method));
        h.setPaginationSize(25L);
        // Replaces the empty comment set above with the operation description, or with an empty
        // string when there is none.
        h.setComments(getHandlerComments(jsonObject));
        List<String> mimesConsumed = getConsumes(jsonObject);
        // Mime types are attached only for methods that carry a request body and only when
        // "consumes" lists at least one type. Otherwise the handler's mime types are never set.
        boolean shouldAddConsumes = "POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method) || "PATCH".equalsIgnoreCase(method);
        if (mimesConsumed.size() > 0 && shouldAddConsumes) {
        	h.setMimeTypes(mimesConsumed);
        } 
        h.setParameters(getParameters(jsonObject,method));
        return h;
    }


    /**
     * Returns the operation's "description" text, or an empty string when the key is absent.
     */
    protected String getHandlerComments(JsonObject root) {
    	StringBuilder comments = new StringBuilder("");
    	if (root.containsKey("description")){
    		String title = root.getString("description");
    		comments.append(title);
    	}
    	 
    	return comments.toString();
    	
    }
    /**
     * Maps each element of the operation's "parameters" array to a handler parameter and then
     * appends the method's default OUT parameters. A missing array still yields the defaults for
     * POST and PUT.
     */
    protected List<RestHandlerParameter> getParameters(JsonObject object, String method) {

        List<RestHandlerParameter> parameters = new ArrayList<>();
        JsonArray array = object.getJsonArray("parameters");
        if (array!=null) {
            for (JsonObject jsonParameter: array.getValuesAs(JsonObject.class)) {
                String name = getOptionalStringProperty("name", jsonParameter);
                String in = getOptionalStringProperty("in", jsonParameter);
                String type = getOptionalStringProperty("type", jsonParameter);
                String format = getOptionalStringProperty("format", jsonParameter);
                JsonObject schema = getOptionalProperty("schema", jsonParameter);
                // A missing name or "in" only logs a warning; the parameter is still built and
                // kept, with null fields.
                if (name == null || "".equals(name)) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, RestMessages.format("SWAGGER_PROPERTY_EMPTY", "name", name));
                }
                if (in==null||"".equals(in)) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, RestMessages.format("SWAGGER_PROPERTY_EMPTY", "in", name));
                }
                RestHandlerParameter param = new RestHandlerParameter();
                param.setName(name);
                // The bind variable reuses the Swagger name unchanged.
                param.setBindVariable(name);
                param.setDataType(transformSwaggerType(type, format));
                param.setComments("");
                String sourceType = transformSwaggerIN(in);
                // Parameters that are neither in the path nor in a header are marked by the
                // comment "implicit" and get no source type or access method.
                if ("implicit".equals(sourceType)) {
                	param.setComments("implicit");
                } else {
                	param.setSourceType(sourceType);
                    param.setAccessMethod("IN");
                }
                // The check comes after the parameter is built, so a parameter with a schema (such
                // as a body parameter) is built and then dropped.
                if (schema != null) {
                    // Parameters described by a schema are not mapped
                    continue;
                }
                parameters.add(param);
            }
        }
        addDefaultOUTParameters(parameters, method);
        return parameters;
    }

    /**
     * Adds the X-ORDS-FORWARD and X-ORDS-STATUS-CODE header parameters, bound as forward_location
     * and status. These match the :forward_location and :status assignments in the POST/PUT source
     * from getGenericSource. The later setAccessMethod("OUT") call is the one that takes effect.
     */
    protected void addDefaultOUTParameters(List<RestHandlerParameter> parameterList, String method) {
        // We only add the OUT parameters when the method is POST or PUT
        // For delete and get there is no Forward location
        if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)) {
            RestHandlerParameter forwardLocation = new RestHandlerParameter();
            forwardLocation.setAccessMethod(method);
            forwardLocation.setName("X-ORDS-FORWARD");
            forwardLocation.setBindVariable("forward_location");
            forwardLocation.setSourceType("HEADER");
            forwardLocation.setDataType("STRING");
            forwardLocation.setAccessMethod("OUT");
            forwardLocation.setComments("");

            parameterList.add(forwardLocation);
            
            
            RestHandlerParameter statusCode = new RestHandlerParameter();
            statusCode.setAccessMethod(method);
            statusCode.setName("X-ORDS-STATUS-CODE");
            statusCode.setBindVariable("status");
            statusCode.setSourceType(RestHandlerParameter.SOURCE_TYPE.HTTP_HEADER);
            statusCode.setDataType(RestHandlerParameter.DATA_TYPE.INT);
            statusCode.setAccessMethod("OUT");
            statusCode.setComments("");

            parameterList.add(statusCode);
        }
    }

    /**
     * Returns null when the key is absent. When the key is present, its value must be a JSON
     * object.
     */
    protected JsonObject getOptionalProperty(String propertyName, JsonObject object) {
        JsonObject result = null;
        if (object.containsKey(propertyName)) {
            result = object.getJsonObject(propertyName);
        }
        return result;
    }

    /**
     * Returns null when the key is absent. When the key is present, its value must be a JSON
     * string.
     */
    protected String getOptionalStringProperty(String propertyName, JsonObject object) {
        String result = null;
        if (object.containsKey(propertyName)) {
            result = object.getString(propertyName);
        }
        return result;
    }

    /**
     * Compares case-insensitively: "path" maps to "uri" and "header" to "header". Anything else,
     * including query, formData and null, becomes "implicit".
     */
    protected String transformSwaggerIN(String swaggerIn) {
        if ("path".equalsIgnoreCase(swaggerIn)) {
            return "uri";
        }
        else if ("header".equalsIgnoreCase(swaggerIn)) {
            return "header";
        }
        return "implicit";
    }

    /**
     * Types are matched case-insensitively. For example, ("integer", anything) gives INT,
     * ("string", "date-time") gives TIMESTAMP, and an unknown or null type falls back to STRING.
     */
    protected String transformSwaggerType(String swaggerType, String format) {
        if ("number".equalsIgnoreCase(swaggerType)|| "double".equalsIgnoreCase(swaggerType)) {
            return "Double";
        }
        else if ("integer".equalsIgnoreCase(swaggerType)|| "long".equalsIgnoreCase(swaggerType)) {
            return "INT";
        }
        else if ("boolean".equalsIgnoreCase(swaggerType)) {
            return "BOOLEAN";
        }
        else if ("string".equalsIgnoreCase(swaggerType)) {
            if (format == null || "".equals(format)) {
                return "STRING";
            }
            else if ("date".equalsIgnoreCase(format)|| "date-time".equalsIgnoreCase(format)) {
                return "TIMESTAMP";
            }
            else{
                return "STRING";
            }
        }
    return "STRING";
    }


    /**
     * Picks a placeholder source by method: DELETE gets a PL/SQL block, POST and PUT get an insert
     * block that sets both OUT binds, and every other method gets a query. Quotes are already
     * doubled because the generator embeds this text in a SQL literal without escaping it again.
     */
    protected String getGenericSource(String method) {
    	String result= "select ''example'' from dual";
    	if ("DELETE".equalsIgnoreCase(method)) {
    		result = "begin /*source goes here*/ HTP.P(''example''); end;";
    	} else if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method) ) {
    		result = "\n" +
    				"declare\n " +
    				"next_id integer;\n" + 
    				"begin\n " +
    				"select (max(id)+1) into next_id from my_table;\n " +
    				"insert into my_table (id, val) values (next_id, ''val'');\n " +
    				"commit;\n " +
    				" :forward_location := ''./'' || next_id;\n " +
    				" :status := 201;\n" +
    				"end;";
    	}
    	
        return result;
    }

    /**
     * Tries the lower-case key first and then the upper-case key, returning null when neither is
     * present.
     */
    protected JsonObject getObjectAbsoluteCase(JsonObject object, String propertyName) {
        JsonObject result = null;
        result = object.getJsonObject(propertyName.toLowerCase());
        if (result == null) {
            result = object.getJsonObject(propertyName.toUpperCase());
        }
        return result;
    }
}
