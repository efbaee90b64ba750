/*
 * Renders module metadata as an OpenAPI 3.0.0 JSON document by overriding the writing hooks of
 * SwaggerModelGeneratorBase, each of which emits one fragment through the shared JSONWriter.
 * Handler parameters are split between entries of the operation's parameters array and a request
 * body payload; payload schemas collect in the caller's payloads list and payloadCounter, to be
 * written under components.schemas by writeDefinitions. Security schemes and references use the
 * OAuth URLs and the containsSecuredEndpoints flag held by the base class. Every start call is
 * matched by an end in the same method, except the status content pair, which opens two objects in
 * writeStatusContentStart and closes them in writeStatusContentEnd.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Handler;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Parameter;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

@Provides(OpenAPIModelGenerator.class)
public class OpenAPIModelGeneratorImpl extends SwaggerModelGeneratorBase implements OpenAPIModelGenerator {

	@Inject
	public OpenAPIModelGeneratorImpl(@Named("ords") Connection conn, JDBCStatements jdbc, Statements stmts,
			JSONStreams json, ResourceModulePatterns routes, BindExtractor bindExtractor, SQLParameters sqlParams,
			ORDSTypes types, SecurityChecker security) {
		super(conn, jdbc, stmts, json, routes, bindExtractor, sqlParams, types, security);
	}


	/**
	 * Creates a generator from the given patterns and JSON streams.
	 * 
	 * @param routes
	 * @param json
	 * @param secured
	 */
	public OpenAPIModelGeneratorImpl(ResourceModulePatterns routes, JSONStreams json, Boolean secured) {
		super(routes, json, secured);
	}

	@Override
	protected void addStandardVersion(JSONWriter json) {
		// The version string sits at the document root, where OpenAPI 3 expects it.
		json.property("openapi", "3.0.0");
	}

	@Override
	protected void addServerInformation(JSONWriter json,
			oracle.dbtools.rest.metadata.catalog.swagger.model.Module module, HttpServletRequest request) {
		json.propertyName("info");
		json.startObject();
		json.property("title", "ORDS generated API for " + module.name);
		json.property("version", "1.0.0");
		json.endObject();
		json.propertyName("servers");
		json.startArray();
			json.startObject();
			// The server URL is the request URL with every "/open-api-catalog" segment removed, so
			// ".../ords/hr/open-api-catalog/emp/" becomes ".../ords/hr/emp/".
			String uri = request.getRequestURL().toString();
			String url = uri.replace("/open-api-catalog", "");
			json.property("url", url);
			includeIfExists(json, "description", Text.escapeHtmlKeepMarkdown(module.comments));
			json.endObject();
		json.endArray();
	}

	@Override
	protected boolean shouldWriteProduces() {
		// OpenAPI 3 lists media types under each content map instead of a produces list.
		return false;
	}

	@Override
	protected void writeRequestBodyParameters(JSONWriter json,
			oracle.dbtools.rest.metadata.catalog.swagger.model.Module module, Handler handler,
			TreeSet<String> definitions, List<Payload> payloads, TreeSet<Parameter> payload,
			PayLoadCounter payloadCounter, List<String> consumes) {

		// A request body is only possible for a non-GET method whose handler has body parameters;
		// when it is false, body and query values are written as plain parameters.
		boolean shouldWritePayload = !"GET".equalsIgnoreCase(handler.method) && hasBodyParameters(handler);
		if (!handler.parameters.isEmpty()) {
			// parameters
			json.propertyName("parameters");
			json.startArray();

			List<Parameter> implicit = new ArrayList<>();
			Boolean hasImplicitBodyParams = false;
			Boolean hasExplicitBodyParams = false;
			Boolean hasURIParams = true;

			for (Parameter param : handler.parameters.values()) {
					// Implicit parameters whose source is not "query" are handled here and skipped
					// below; an implicit "query" parameter falls through and, if its access method
					// is IN, joins the implicit list.
					if (param.implicit && !(param.implicit && param.sourceType.equals("query") )) {
						if (param.implicit && "IN".equalsIgnoreCase(param.accessMethod) && "body".equalsIgnoreCase(param.sourceType)) {
							hasImplicitBodyParams = true;
							implicit.add(param);
						} else if (param.implicit && "IN".equalsIgnoreCase(param.accessMethod) && "URI".equalsIgnoreCase(param.sourceType)) {
							hasURIParams = true;
							implicit.add(param);
						}					
						continue;
					}
					
					// Explicit IN parameters form the payload, and a non-simple type is recorded
					// in definitions so its schema gets written.
					if (param.accessMethod.equals("IN")) {
						if (param.implicit) {
							// the implicit params are the ones related to this call that are "IN" that we don't set from the outside
							hasImplicitBodyParams = true;
							implicit.add(param);
						} else {
							// explicit parameter values from Swagger POV
							hasExplicitBodyParams = true;
							// payload is a TreeSet, so parameters equal under Parameter's ordering
							// are kept once.
							payload.add(param);
							if (!types.isSimpleType(param)) {
								definitions.add(param.paramType);
							}
						}
					}
			}

			if (hasImplicitBodyParams || hasExplicitBodyParams || hasURIParams) {

					// add the params
					for (Parameter impl : implicit) {
						if (impl.sourceType.equalsIgnoreCase("body") ||  impl.sourceType.equalsIgnoreCase("uri") || impl.sourceType.equalsIgnoreCase("query") ) {
							// Example: with shouldWritePayload true, an implicit "query" parameter
							// is moved into payload; the next loop then writes it through its
							// final branch as a required parameter, while implicit "body"
							// parameters are skipped there.
							if (shouldWritePayload && !impl.sourceType.equalsIgnoreCase("uri") ) {
								// non-URI implicit params go into the request body payload
								payload.add(impl);
							} else {
								json.startObject();
								String in = getOpenAPIIn(impl, handler);								
								json.property("name", impl.name);
								json.property("in", in);
								// Path parameters must be marked required in OpenAPI 3.
								if ("path".equals(in)) {
									json.propertyName("required");
									json.value(true);
								}
  								json.propertyName("schema");
  								json.startObject();
  								
  								// Implicit values carry no declared type here, so they are
  								// described as strings with an optional pattern.
  								json.property("type", "string");
  								includeIfExists(json, "pattern", impl.pattern);

  								json.endObject();
								if (impl.comments != null && impl.comments.length() > 0) {
									json.property("description", Text.escapeHtml(impl.comments));
								} else {
									json.property("description", "implicit");
								}
								json.endObject();
							}
						}
					}


					for (Parameter expl : payload) {
						if (expl.sourceType.equalsIgnoreCase("body") || expl.sourceType.equalsIgnoreCase("uri")) {
							if (shouldWritePayload) {
								// No object has been opened yet, so skipping also bypasses the
								// shared endObject at the loop's end.
								continue;
							}else if (expl.accessMethod.equalsIgnoreCase("IN") && expl.sourceType.equalsIgnoreCase("URI") ) {
									json.startObject();
									json.property("name", expl.name);
									includeIfExists(json, "in", getOpenAPIIn(expl, handler) );									
		  								json.propertyName("schema");
		  								json.startObject();		  								
		  								includeIfExists(json, "type", getOpenAPIType(expl.paramType) );	
		  								includeIfExists(json, "pattern", types.getSimpleTypePattern(expl.paramType) );
		  								json.endObject();
		  								json.propertyName("required");
		  								json.value(true);
									
							}else if (types.isSimpleType(expl)) {
								json.startObject();
								json.property("name", expl.name);
								includeIfExists(json, "in", getOpenAPIIn(expl, handler) );
  								json.propertyName("schema");
  								json.startObject();
  								
  								includeIfExists(json, "type", getOpenAPIType(expl.paramType) );
  								includeIfExists(json, "pattern", types.getSimpleTypePattern(expl.paramType) );

  								json.endObject();
							} else {
								json.startObject();
								// Complex types become a named object holding a $ref to the
								// component schema.
								json.propertyName(expl.name);
								json.startObject();

								json.property("$ref", getDefinitionsPrefix() + expl.paramType);
								json.endObject();
							}
						} else {
							if (types.isSimpleType(expl)) {
								json.startObject();
								json.property("name", expl.name);
								includeIfExists(json, "in", getOpenAPIIn(expl, handler) );
  								json.propertyName("schema");
  								json.startObject();
  								
  								includeIfExists(json, "type", getOpenAPIType(expl.paramType) );
  								includeIfExists(json, "pattern", types.getSimpleTypePattern(expl.paramType) );

  								json.endObject();
  								json.propertyName("required");
  								json.value(true);
							} else {
								json.startObject();
								json.propertyName(expl.name);
								json.startObject();

								json.property("$ref", getDefinitionsPrefix() + expl.paramType);
								json.endObject();
							}
						}

						// Closes whichever parameter object the branches above opened.
						json.endObject();
					}
			}
			
			json.endArray();

			if (shouldWritePayload  && !handler.parameters.isEmpty()) {
				// The payload schema name is the module name plus "_ITEM" or "_BATCHLOAD", with
				// "_" and the counter appended once it exceeds 1: module "hr" at id 2 gives
				// "hr_ITEM_2".
				StringBuilder payloadName = new StringBuilder(module.name);
				payloadName.append("_");

				boolean isBatchLoad = "object/action;type=batch".contentEquals(handler.sourceType);
				if (isBatchLoad) {
					payloadName.append("BATCHLOAD");
				} else {
					payloadName.append("ITEM");
				}

				if (payloadCounter.payloadId > 1) {
					payloadName.append("_");
					payloadName.append(payloadCounter.payloadId);
				}

				Payload candidate = new Payload(handler, payload, payloadName.toString());

				// If an equal payload was already recorded, its existing name is reused so the
				// $ref points at the schema already collected.
				if (payloads.contains(candidate)) {
					candidate = payloads.get(payloads.indexOf(candidate));
				} else if (!isBatchLoad) {
					payloads.add(candidate);
					payloadCounter.increment();
				}

				json.propertyName("requestBody");
				json.startObject();
				json.propertyName("content");
				json.startObject();

				if (!isBatchLoad) {
						json.propertyName("application/json");
						json.startObject();
						json.propertyName("schema");
						json.startObject();
						json.property("$ref", getDefinitionsPrefix() + candidate.name);
						json.endObject();
						json.endObject();
				} else {
					// A batch load request body offers one entry per consumed media type, each
					// with an empty schema.
					for (String mime : consumes) {
						json.propertyName(mime);
						json.startObject();
						json.propertyName("schema");
						json.startObject();
						json.endObject();
						json.endObject();
					}
				}

				json.endObject(); // content
				json.endObject(); // requestBody
			}
		}
	}

	@Override
	protected void writeDefinitions(JSONWriter json, Set<String> rawOracleTypes, List<Payload> payloads, List<String> consumes) {
		// The components block is still needed when secured endpoints exist, because it carries
		// the security schemes.
		if (skipDefinitions(rawOracleTypes, payloads) && !this.containsSecuredEndpoints) {
			return;
		}

		json.propertyName("components");
		json.startObject();
		writeSecurityDefinitions(json);
		json.propertyName("schemas");
		json.startObject();
		// Type and payload schemas go inside components.schemas; writeBodies then writes after
		// that map, still inside components.
		writeDefinitionsAndPayloads(json, rawOracleTypes, payloads);
		json.endObject();
		writeBodies(json, payloads, consumes);
		json.endObject();
	}

	@Override
	protected void writeSecurityDefinitions(JSONWriter json) {
		// Schemes are written only when some endpoint is secured, matching the early exit in
		// writeDefinitions.
		if (!this.containsSecuredEndpoints) {
			return;
		}
		json.propertyName("securitySchemes");
		json.startObject();
			json.propertyName("BasicAuth");
			json.startObject();
				json.property("type", "http");
				json.property("scheme", "basic");
			json.endObject();

			json.propertyName("BearerAuth");
			json.startObject();
				json.property("type", "http");
				json.property("scheme", "bearer");
			json.endObject();

			// OAuth2 offers the implicit, authorizationCode and clientCredentials flows, each with
			// an empty scopes map, using the base class's authorizationURL and tokenURL.
			json.propertyName("OAuth2");
			json.startObject();
				json.property("type", "oauth2");
				json.propertyName("flows");
				json.startObject();
					json.propertyName("implicit");
					json.startObject();
						json.property("authorizationUrl", authorizationURL);
						json.propertyName("scopes");
						json.startObject();
						json.endObject();
				json.endObject();

					json.propertyName("authorizationCode");
					json.startObject();
						json.property("authorizationUrl", authorizationURL);
						json.property("tokenUrl", tokenURL);
						json.propertyName("scopes");
							json.startObject();
						json.endObject();
				json.endObject();

					json.propertyName("clientCredentials");
					json.startObject();
						json.property("tokenUrl", tokenURL);
						json.propertyName("scopes");
							json.startObject();
						json.endObject();
				json.endObject();

			// These three closes end the flows object, the OAuth2 object and securitySchemes in
			// turn.
			json.endObject();
		json.endObject();

		json.endObject();
	}

	@Override
	protected String getDefinitionsPrefix() {
		// Joined with a schema name to form references such as "#/components/schemas/hr_ITEM".
		return "#/components/schemas/";
	}

	@Override
	protected void writeConsumes(JSONWriter json, List<String> consumes) {
		// do nothing
	}

	@Override
	protected void setResponseContentType(HttpServletResponse response) {
		// The response is labelled with the OpenAPI 3 JSON media type, whichever of the two
		// accepted types the request asked for.
		response.setContentType(ContentTypes.OPEN_API_V3_JSON.mediaType());
	}

	@Override
	public boolean canTransformRequest(HttpServletRequest request) {
		// Either the OpenAPI 3 JSON type or the generic OpenAPI JSON type, as judged by
		// isAccepted, selects this generator.
		return super.isAccepted(request, ContentTypes.OPEN_API_V3_JSON.toString())
				|| super.isAccepted(request, ContentTypes.OPEN_API_JSON.toString());
	}


	@Override
	protected void writeStatusContentEnd(JSONWriter json) {
		// Closes the two objects opened by writeStatusContentStart, innermost first.
		json.endObject(); // application/json

		json.endObject(); // content
	}

	
	@Override
	protected void writeStatusContentStart(JSONWriter json) {
		// Response schemas are wrapped in content."application/json", which writeStatusContentEnd
		// must close.
		json.propertyName("content");
		json.startObject();

		json.propertyName("application/json");
		json.startObject();

	}

	@Override
	protected void writeSecurityReferences(JSONWriter json) {
		// Each array element is an alternative requirement, so any one of the three schemes
		// satisfies it; empty arrays mean no scopes are demanded.
		json.propertyName("security");
		json.startArray();
				json.startObject();
					json.propertyName("BasicAuth");
					json.startArray();
					json.endArray();
				json.endObject();
				json.startObject();
					json.propertyName("BearerAuth");
					json.startArray();
					json.endArray();
				json.endObject();

				json.startObject();
				json.propertyName("OAuth2");
				json.startArray();
				json.endArray();
		// Closes the OAuth2 requirement object before the security array ends.
		json.endObject();
		json.endArray();
	}
}
