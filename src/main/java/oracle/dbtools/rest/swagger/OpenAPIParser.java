/*
 * Builds a RestModule from an OpenAPI 3.0 JSON document. read first checks the "openapi" version;
 * if the check passes, it takes the module name and URI prefix from the first server URL and the
 * comments from info.title. It builds one template per key under "paths", and the handlers come
 * from the inherited getHandlers. getParameters turns a "parameters" array into
 * RestHandlerParameter objects and then lets addDefaultOUTParameters extend the list for the given
 * method.
 */
package oracle.dbtools.rest.swagger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonArray;
import javax.json.JsonObject;

import oracle.dbtools.rest.RestMessages;
import oracle.dbtools.rest.model.RestHandlerParameter;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestTemplate;

/**
 * OpenAPI 3.0 parser
 */
public class OpenAPIParser extends ParserBase {
 
    

	/**
	 * The check is a prefix test, so "3.0.3" passes while "3.1.0" and "2.0" fail.
	 */
	private static final String SUPPORTED_VERSION_PREFIX = "3.0";
	

	@Override
	public RestModule read(JsonObject root) {
		
		RestModule module = null;
		
		// When the version check fails, read returns null, so callers must handle a null module.
		if(isValidVersion(root)){
			module = new RestModule();
			module.setName(getModuleName(root));
			module.setURIPrefix(getModuleBasePath(root));
			module.setTemplates(getTemplates(root));
			module.setPublished(true);
			// Publication and a page size of 25 are fixed here and are not read from the document.
			module.setPaginationSize(25L);
			module.setComments(getModuleComments(root));
		}		
		return module;
	}

	@Override
	protected String getModuleBasePath(JsonObject object) {
		// "servers" must be present and non-empty. getJsonArray returns null for a missing key,
		// and get(0) throws on an empty array.
		JsonArray servers = object.getJsonArray("servers");
		JsonObject firstServer = (JsonObject) servers.get(0);
		String basePath = firstServer.getString("url");
		int lastSlash = basePath.lastIndexOf("/");
		int length = basePath.length();
		if (lastSlash == basePath.length() -1 && length > 2){
			lastSlash = basePath.substring(0, length - 1).lastIndexOf("/");			
		} 
		return basePath.substring(lastSlash+1, length);
	}

	@Override
	protected String getModuleComments(JsonObject root) {
		StringBuilder comments = new StringBuilder();
		JsonObject info = getOptionalProperty("info", root);
		if (info != null && info.containsKey("title")) {
			String title = info.getString("title");
			comments.append(title);
		}
		return comments.toString();
	}

	@Override
	protected String getModuleName(JsonObject node) {
		// Strips one leading and one trailing slash and then joins the remaining segments with
		// underscores. For example, "hr/" becomes "hr" and "a/b/" becomes "a_b".
		String  basePath= getModuleBasePath(node);
		if(basePath.startsWith("/") && basePath.length()>1){
			basePath = basePath.substring(1);
		}
		if(basePath.endsWith("/") && basePath.length()>1){
			basePath = basePath.substring(0,basePath.length()-1);
		}
		return basePath.replace("/", "_");
	}
	
	@Override
	protected List<RestTemplate> getTemplates(JsonObject rootNode) {

		List<RestTemplate> templates = new ArrayList<>();

		// "paths" is required. Every key becomes a template whose URI pattern comes from
		// transformURIParameters, with fixed priority 1, entity tag "HASH" and empty comments.
		JsonObject pathsObject = rootNode.getJsonObject("paths");
		for (String property : pathsObject.keySet()) {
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

	@Override
	protected List<RestHandlerParameter> getParameters(JsonObject object, String method) {
		List<RestHandlerParameter> parameters = new ArrayList<>();

		// A missing "parameters" array is allowed; the result then holds only what
		// addDefaultOUTParameters adds.
		JsonArray array = object.getJsonArray("parameters");
		if (array != null) {
			for (JsonObject jsonParameter : array.getValuesAs(JsonObject.class)) {

				String name = getOptionalStringProperty("name", jsonParameter);
				String in = getOptionalStringProperty("in", jsonParameter);
				JsonObject schema = getOptionalProperty("schema", jsonParameter);
				String type = null;
				String format = null;
				String reference = null;
				if (schema != null) {
					type = getOptionalStringProperty("type", schema);
					format = getOptionalStringProperty("format", schema);
					reference =  getOptionalStringProperty("$ref", schema);
				}

				// An empty name or "in" is only logged as a warning; the parameter is still built
				// and added.
				if (name == null || "".equals(name)) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING,
							RestMessages.format(RestMessages.SWAGGER_PROPERTY_EMPTY, "name", name));
				}

				if (in == null || "".equals(in)) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING,
							RestMessages.format(RestMessages.SWAGGER_PROPERTY_EMPTY, "in", name));
				}

				RestHandlerParameter param = new RestHandlerParameter();

				param.setName(name);
				
				param.setBindVariable(name);
				

				/*
				 * Non-implicit parameters get the source type derived from "in"
				 * and the access method IN.
				 * Implicit parameters are only marked in their comments.
				 */
				param.setDataType(transformSwaggerType(type, format));
				
				param.setComments("");

				// The source type text comes from transformSwaggerIN, and setSourceType(String)
				// maps any code it does not know to HTTP_HEADER.
				String sourceType = transformSwaggerIN(in);
				if ("implicit".equals(sourceType)) {
					param.setComments("implicit");
				} else {
					
					param.setSourceType(sourceType);
					
					param.setAccessMethod(RestHandlerParameter.ACCESS_METHOD_IN);						
				}
				if(reference!= null){
					// parameters whose schema is a reference are skipped
				}else{
					parameters.add(param);	
				}					
			}
		}

		// This call runs even when no parameters were read, and it receives the same list and
		// method.
		addDefaultOUTParameters(parameters, method);
		return parameters;
	}

	@Override
	protected boolean isValidVersion(JsonObject node) {
		// getString throws if "openapi" is absent or is not a string, so a document without it
		// fails here rather than returning null.
		String version = node.getString("openapi");
		return version.startsWith(SUPPORTED_VERSION_PREFIX);

	}

}
