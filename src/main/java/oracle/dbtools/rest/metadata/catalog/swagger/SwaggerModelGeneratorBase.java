/*
 * Serves the OpenAPI description of one published REST module, built from the database's metadata
 * views. handleMetadata strips the catalog segment from the path and calls transformToOpenAPIUri.
 * That method scans the published modules longest base path first, loads the first match's
 * templates, handlers and parameters, and may narrow the result to one template. writeJSONSwagger
 * then streams the document in one pass: version, server details, media types, paths with
 * parameters, responses and security, and last the definitions that writing the paths collected.
 * The security flag and OAuth URLs are instance fields set while a request is handled, and the
 * protected hooks let a subclass change the version-specific parts.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.json.JSONIOException;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Handler;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Module;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Parameter;
import oracle.dbtools.rest.metadata.catalog.swagger.model.TransformedURIEntity;
import oracle.dbtools.rest.resource.generator.BuiltInResourceGenerators;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

/**
 * Writes the OpenAPI document of a published resource module of the schema, at
 * {@code open-api-catalog/<module's base path>[<template>]}: its templates as paths, each handler
 * as an operation with its parameters (the declared ones, the template's URI binds and the binds
 * that {@link BindExtractor} finds in its source), its response (the columns that
 * {@link SQLParameters} describes) and, where {@link SecurityChecker} finds the module or template
 * protected, its security. The defaults write Swagger 2; the OpenAPI 3 subclass overrides them.
 */
public abstract class SwaggerModelGeneratorBase implements CatalogVerfiable {

	/**
	 * Constructor for generating from the database. conn, jdbc and stmts run the three metadata
	 * queries, and bindExtractor and sqlParams fill in implicit binds and query columns. types
	 * gives parameter patterns and tells simple types from those that need a definition, and
	 * security marks protected modules and templates.
	 */
	protected SwaggerModelGeneratorBase(Connection conn, JDBCStatements jdbc, Statements stmts, JSONStreams json,
			ResourceModulePatterns routes, BindExtractor bindExtractor, SQLParameters sqlParams, ORDSTypes types,
			SecurityChecker security) {
		this.conn = conn;
		this.jdbc = jdbc;
		this.stmts = stmts;
		this.json = json;
		this.routes = routes;
		this.bindExtractor = bindExtractor;
		this.sqlParams = sqlParams;
		this.types = types;
		this.security = security;
	}

	/**
	 * Leaves the database collaborators null, so this instance cannot call transformToOpenAPIUri,
	 * which dereferences jdbc and stmts; only the writing methods fit it. A null secured counts as
	 * false.
	 */
	protected SwaggerModelGeneratorBase(ResourceModulePatterns routes, JSONStreams json, Boolean secured) {
		this(null, null, null, json, routes, null, null, null, null);
		this.containsSecuredEndpoints = Boolean.TRUE.equals(secured);
	}

	/**
	 * Called first by writeJSONSwagger, before response.getWriter(), so that a character encoding
	 * in the content type can still take effect on the writer.
	 */
	protected abstract void setResponseContentType(HttpServletResponse response);

	/**
	 * Called last inside the root object, after the definitions, whether or not any definitions
	 * were written.
	 */
	protected abstract void writeSecurityDefinitions(JSONWriter json);

	/**
	 * Writes the document of the module that the request's path below {@code open-api-catalog}
	 * names; "true" for pretty gives indented text.
	 */
	public void handleMetadata(HttpServletRequest request, HttpServletResponse response, String pretty)
			throws IOException {
		// A null path info becomes empty; otherwise only a leading "/open-api-catalog" is removed,
		// so "/open-api-catalog/hr/" gives "/hr/", and a path without that segment is left as it
		// is.
		String path = request.getPathInfo() == null ? "" : request.getPathInfo().replaceFirst("^/" + CATALOG, "");
		// The bare catalog path leaves an empty string, which is looked up as "/".
		TransformedURIEntity target = transformToOpenAPIUri(path.isEmpty() ? "/" : path);
		if (target == null) {
			throw new NotFoundException();
		}
		// The full request URL minus the request URI leaves scheme, host and port; the context
		// path, servlet path and a slash are appended, so context /c and servlet /s give that
		// origin plus "/c/s/".
		StringBuffer url = request.getRequestURL();
		url.setLength(url.length() - request.getRequestURI().length());
		String root = url.append(request.getContextPath()).append(request.getServletPath()).append('/').toString();
		// These OAuth endpoint URLs stay on the instance for the security definitions written at
		// the end of the document.
		authorizationURL = root + "oauth/auth";
		tokenURL = root + "oauth/token";
		// parseBoolean is false for null and for anything but "true" in any case, so the document
		// is then streamed straight to the response.
		if (!Boolean.parseBoolean(pretty)) {
			writeJSONSwagger(request, response, target.entity);
			return;
		}
		// For pretty output the whole document is first captured in memory: the wrapper hands
		// writeJSONSwagger a writer on this buffer, while its content type still reaches the real
		// response through the wrapper.
		StringWriter text = new StringWriter();
		writeJSONSwagger(request, new HttpServletResponseWrapper(response) {
			@Override
			public PrintWriter getWriter() {
				return new PrintWriter(text);
			}
		}, target.entity);
		// Jackson parses the compact text and prints it indented; this is the only write to the
		// real response's writer on this path.
		response.getWriter().write(new ObjectMapper().readTree(text.toString()).toPrettyString());
	}

	/**
	 * Finds the published module whose base path the path starts with (the longest), with its
	 * templates, handlers and their parameters; a path below the base path narrows it to the
	 * template of that path.
	 * 
	 * @return null when no module, or no template of it, has the path
	 */
	public TransformedURIEntity transformToOpenAPIUri(String requestURI) {
		// Modules come longest base path first (null prefixes last), so the first one the path
		// starts with is the longest match. For example, with "/hr/emp/" and "/hr/" and path
		// "/hr/emp/x", "/hr/emp/" wins.
		try (BindableQuery query = jdbc.query(conn, stmts.query().append(MODULES).build());
				ResultSet rs = query.executeQuery()) {
			while (rs.next()) {
				Module module = new Module();
				// Matching uses the base path as the route patterns render it, compared with
				// startsWith on the plain string.
				module.prefix = routes.servicePattern(rs.getString("uri_prefix"), "").toString();
				if (!requestURI.startsWith(module.prefix)) {
					continue;
				}
				module.id = rs.getInt("id");
				module.name = rs.getString("name");
				module.items = rs.getInt("items_per_page");
				module.status = rs.getString("status");
				module.comments = rs.getString("comments");
				// The flag is reset to this module's protection here, and templates() can then
				// raise it for any protected template.
				module.isProtected = security.isModuleProtected(module, rs);
				containsSecuredEndpoints = module.isProtected;
				templates(module, rs);
				// An empty remainder means the path named the module itself, so the whole module
				// with all its templates is returned.
				String remaining = requestURI.substring(module.prefix.length());
				if (remaining.isEmpty()) {
					return new TransformedURIEntity(module, remaining);
				}
				// The remainder must equal a template's URI pattern exactly; "emp/7" does not find
				// "emp/:id". On a miss the method returns null at once and does not go on to
				// modules with shorter base paths.
				Template template = module.getTemplates().get(remaining);
				if (template == null) {
					return null;
				}
				// The narrowed module copies the module's fields but holds only the one requested
				// template, so writeJSONSwagger writes just that path.
				Module narrowed = new Module();
				narrowed.id = module.id;
				narrowed.name = module.name;
				narrowed.prefix = module.prefix;
				narrowed.items = module.items;
				narrowed.status = module.status;
				narrowed.comments = module.comments;
				narrowed.isProtected = module.isProtected;
				narrowed.setTemplates(new TreeMap<>(Collections.singletonMap(remaining, template.deepCopy())));
				// For a narrowed module the flag reflects only the module and this template, not
				// the module's other templates.
				containsSecuredEndpoints = module.isProtected || template.isProtected;
				return new TransformedURIEntity(narrowed, remaining);
			}
			// No published module's base path starts the path.
			return null;
		} catch (SQLException e) {
			throw JDBCServletResponseExceptions.handle(e);
		}
	}

	public void writeJSONSwagger(HttpServletRequest request, HttpServletResponse response, Module module)
			throws JSONIOException, IOException {
		setResponseContentType(response);
		// Names of non-simple column types gathered while the responses are written; the TreeSet
		// keeps them unique and sorted for the definitions. payloads keeps request bodies in
		// first-seen order, and the counter numbers their names.
		TreeSet<String> definitions = new TreeSet<>();
		List<Payload> payloads = new ArrayList<>();
		PayLoadCounter counter = new PayLoadCounter();
		List<String> consumes = new ArrayList<>();
		// Media types are gathered before writing because "consumes" comes before "paths". The
		// allowed list splits on commas with optional spaces, so "application/json , text/csv"
		// gives two entries; empty entries and repeats are dropped.
		for (Template template : module.getTemplates().values()) {
			for (Handler handler : template.getHandlers()) {
				for (String mime : handler.mimesAllowed == null ? new String[0] : handler.mimesAllowed.split("\\s*,\\s*")) {
					if (!mime.isEmpty() && !consumes.contains(mime)) {
						consumes.add(mime);
					}
				}
			}
		}
		// Closing the writer ends the document; an UncheckedIOException from it is rethrown as a
		// JSONIOException carrying the underlying IOException.
		try (JSONWriter json = this.json.jsonWriter(response.getWriter())) {
			json.startObject();
			addStandardVersion(json);
			addServerInformation(json, module, request);
			if (shouldWriteProduces()) {
				json.propertyName("produces").startArray().value(ContentTypes.JSON.mediaType()).endArray();
			}
			writeConsumes(json, consumes);
			json.propertyName("paths").startObject();
			for (Template template : module.getTemplates().values()) {
				// The path key is the template's pattern relative to the base path, with each
				// ":name" bind turned into "{name}", so "emp/:id" becomes "emp/{id}".
				json.propertyName(routes.servicePattern("", template.uriTemplate).toString().replaceAll(":(\\w+)", "{$1}"));
				json.startObject();
				for (Handler handler : template.getHandlers()) {
					// Operation keys are the method in lower case, e.g. "GET" becomes "get".
					json.propertyName(handler.method.toLowerCase(Locale.ROOT)).startObject();
					// Comments are HTML-escaped; without them a default is built, e.g. GET on
					// module hr with template "emp/" gives "Retrieve records from hr emp/", and a
					// method missing from DESCRIPTIONS starts with "Serve".
					json.property("description", handler.comments != null ? Text.escapeHtml(handler.comments)
							: DESCRIPTIONS.getOrDefault(handler.method, "Serve") + " " + module.name + " " + template.uriTemplate);
					// A fresh set per handler keeps one handler's body parameters out of the next,
					// while definitions, payloads and the counter are shared across the document
					// so that equal bodies share one schema.
					writeRequestBodyParameters(json, module, handler, definitions, payloads, new TreeSet<>(), counter, consumes);
					writeResponses(json, handler, definitions);
					// Boolean.TRUE.equals treats a null module flag as unprotected.
					if (Boolean.TRUE.equals(module.isProtected) || template.isProtected) {
						writeSecurityReferences(json);
					}
					json.endObject();
				}
				json.endObject();
			}
			json.endObject();
			// Definitions come after the paths because writing the paths is what fills definitions
			// and payloads.
			writeDefinitions(json, definitions, payloads, consumes);
			json.endObject();
		} catch (UncheckedIOException e) {
			throw new JSONIOException(e.getCause());
		}
	}

	protected void addStandardVersion(JSONWriter json) {
		// Swagger 2 marks its version with a top-level "swagger" property.
		json.property("swagger", "2.0");
	}

	protected void addServerInformation(JSONWriter json, Module module, HttpServletRequest request) {
		json.propertyName("info").startObject();
		json.property("title", "ORDS generated API for " + module.name);
		json.property("version", "1.0.0");
		includeIfExists(json, "description", Text.escapeHtmlKeepMarkdown(module.comments));
		json.endObject();
		// The port is always written after the host name, even when it is the scheme's default.
		json.property("host", request.getServerName() + ":" + request.getServerPort());
		// A trailing slash is removed, so context "/c", servlet "/s" and base path "/hr/" give
		// "/c/s/hr".
		json.property("basePath", (request.getContextPath() + request.getServletPath() + module.prefix).replaceFirst("/$", ""));
		json.propertyName("schemes").startArray().value(request.getScheme()).endArray();
	}

	/**
	 * True here, so Swagger 2 documents declare JSON as the only produced type.
	 */
	protected boolean shouldWriteProduces() {
		return true;
	}

	protected void writeConsumes(JSONWriter json, List<String> consumes) {
		// "consumes" is omitted when no handler lists allowed media types.
		if (!consumes.isEmpty()) {
			json.propertyName("consumes").startArray();
			consumes.forEach(json::value);
			json.endArray();
		}
	}

	/**
	 * Writes the handler's IN parameters; those a request other than GET sends in its body form
	 * one body parameter, whose schema is a payload of the document.
	 */
	protected void writeRequestBodyParameters(JSONWriter json, Module module, Handler handler,
			TreeSet<String> definitions, List<Payload> payloads, TreeSet<Parameter> payload,
			PayLoadCounter payloadCounter, List<String> consumes) {
		// A body parameter is written only for methods other than GET that take at least one IN
		// parameter from the body; for GET such parameters stay separate and go in the query.
		boolean body = !"GET".equalsIgnoreCase(handler.method) && hasBodyParameters(handler);
		json.propertyName("parameters").startArray();
		for (Parameter param : handler.parameters.values()) {
			// Only IN parameters describe the request; OUT and INOUT ones are written with the
			// response instead.
			if (!"IN".equalsIgnoreCase(param.accessMethod)) {
				continue;
			}
			// Body parameters are collected here instead of written one by one, and become the
			// properties of one shared schema below.
			if (body && "body".equalsIgnoreCase(param.sourceType)) {
				payload.add(param);
				continue;
			}
			String in = getOpenAPIIn(param, handler);
			json.startObject().property("name", param.name).property("in", in);
			json.property("type", getOpenAPIType(param.paramType));
			includeIfExists(json, "pattern", types.getSimpleTypePattern(param.paramType));
			// Path parameters are marked required.
			if ("path".equals(in)) {
				json.propertyName("required").value(true);
			}
			includeIfExists(json, "description", Text.escapeHtml(param.comments));
			json.endObject();
		}
		// The first body gets the name module name plus "_ITEM"; once the counter is past 1, "_"
		// and its value are appended, e.g. "hr_ITEM_2". A body equal to an earlier one by its
		// parameter list reuses that earlier name and does not advance the counter.
		if (!payload.isEmpty()) {
			Payload candidate = new Payload(handler, payload, module.name + "_ITEM"
					+ (payloadCounter.payloadId > 1 ? "_" + payloadCounter.payloadId : ""));
			if (payloads.contains(candidate)) {
				candidate = payloads.get(payloads.indexOf(candidate));
			} else {
				payloads.add(candidate);
				payloadCounter.increment();
			}
			// The body parameter refers to the payload's schema by name, e.g.
			// "#/definitions/hr_ITEM" with the Swagger 2 prefix.
			json.startObject().property("name", "payload").property("in", "body").propertyName("schema").startObject();
			json.property("$ref", getDefinitionsPrefix() + candidate.name).endObject().endObject();
		}
		json.endArray();
	}

	protected void writeDefinitions(JSONWriter json, Set<String> rawOracleTypes, List<Payload> payloads,
			List<String> consumes) {
		// The definitions object is left out when there are no types and no payloads, but the
		// security definitions are always written after it.
		if (!skipDefinitions(rawOracleTypes, payloads)) {
			json.propertyName("definitions").startObject();
			writeDefinitionsAndPayloads(json, rawOracleTypes, payloads);
			json.endObject();
		}
		writeSecurityDefinitions(json);
	}

	/**
	 * Where Swagger 2 keeps schemas; every $ref built here starts with this prefix.
	 */
	protected String getDefinitionsPrefix() {
		return "#/definitions/";
	}

	/**
	 * No-op here, so the schema goes straight under the status code; an override can write
	 * something around it, paired with writeStatusContentEnd.
	 */
	protected void writeStatusContentStart(JSONWriter json) {
	}

	protected void writeStatusContentEnd(JSONWriter json) {
	}

	protected void writeSecurityReferences(JSONWriter json) {
		json.propertyName("security").startArray();
		// Each of these four objects names one scheme with an empty scope list, so any one of the
		// schemes satisfies the operation. The names must match those that
		// writeSecurityDefinitions defines.
		for (String scheme : new String[] { "BasicAuth", "OAuth2Implicit", "OAuth2Code", "OAuth2ClientCredentials" }) {
			json.startObject().propertyName(scheme).startArray().endArray().endObject();
		}
		json.endArray();
	}

	protected void includeIfExists(JSONWriter json, String name, String value) {
		// Null and empty values leave the property out.
		if (value != null && !value.isEmpty()) {
			json.property(name, value);
		}
	}

	/**
	 * @return true when the handler takes an IN parameter from the request's body
	 */
	protected boolean hasBodyParameters(Handler handler) {
		// Stops at the first IN parameter taken from the body.
		for (Parameter param : handler.parameters.values()) {
			if ("IN".equalsIgnoreCase(param.accessMethod) && "body".equalsIgnoreCase(param.sourceType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return where a request carries the parameter: its path, a header, or (a GET's binds) its
	 *         query string, else its body
	 */
	protected String getOpenAPIIn(Parameter param, Handler handler) {
		// Source types are compared in upper case, so the implicit parameters' "query" and "body"
		// match as well as "QUERY" and "BODY". A body parameter of a GET goes in the query, and an
		// unknown source type gives null.
		switch (param.sourceType.toUpperCase(Locale.ROOT)) {
		case "URI":
			return "path";
		case "HEADER":
			return "header";
		case "QUERY":
			return "query";
		case "BODY":
			return "GET".equalsIgnoreCase(handler.method) ? "query" : "body";
		default:
			return null;
		}
	}

	/**
	 * @return the JSON schema type of a parameter's or column's type
	 */
	protected String getOpenAPIType(String paramType) {
		// Case-insensitive, with null treated as STRING; e.g. "number" gives number, and a type
		// not listed, such as DATE, gives string.
		switch (paramType == null ? "STRING" : paramType.toUpperCase(Locale.ROOT)) {
		case "INT":
		case "INTEGER":
		case "LONG":
			return "integer";
		case "DOUBLE":
		case "NUMBER":
		case "FLOAT":
		case "BINARY_FLOAT":
		case "BINARY_DOUBLE":
			return "number";
		case "BOOLEAN":
			return "boolean";
		case "RESULTSET":
			return "array";
		default:
			return "string";
		}
	}

	/**
	 * Definitions are skipped only when the responses named no non-simple types and no handler had
	 * a body.
	 */
	protected boolean skipDefinitions(Set<String> rawOracleTypes, List<Payload> payloads) {
		return rawOracleTypes.isEmpty() && payloads.isEmpty();
	}

	/**
	 * Writes a schema for each of the database's types that the document names, and one for each
	 * payload.
	 */
	protected void writeDefinitionsAndPayloads(JSONWriter json, Set<String> rawOracleTypes, List<Payload> payloads) {
		// Types come sorted from the TreeSet that writeJSONSwagger filled; each type name is the
		// definition's key.
		for (String type : rawOracleTypes) {
			json.propertyName(type).startObject();
			schemaType(json, type);
			json.endObject();
		}
		for (Payload payload : payloads) {
			json.propertyName(payload.name).startObject().property("type", "object");
			json.propertyName("properties").startObject();
			for (Parameter param : payload.parameters) {
				// Only parameters that the handler takes from the body become properties of the
				// payload's schema.
				if ("body".equals(getOpenAPIIn(param, payload.handler))) {
					json.propertyName(param.name).startObject();
					schemaType(json, param.paramType);
					json.endObject();
				}
			}
			json.endObject().endObject();
		}
	}

	/**
	 * Writes the request bodies that the operations refer to by their payload's name.
	 */
	protected void writeBodies(JSONWriter json, List<Payload> payloads, List<String> consumes) {
		// No payloads means no requestBodies object at all, rather than an empty one.
		if (payloads.isEmpty()) {
			return;
		}
		json.propertyName("requestBodies").startObject();
		for (Payload payload : payloads) {
			// Each request body is keyed by its payload's name and refers, as JSON content, to the
			// schema of the same name.
			json.propertyName(payload.name).startObject().propertyName("content").startObject();
			json.propertyName(ContentTypes.JSON.mediaType()).startObject().propertyName("schema").startObject();
			json.property("$ref", getDefinitionsPrefix() + payload.name).endObject().endObject();
			json.endObject().endObject();
		}
		json.endObject();
	}

	protected boolean isAccepted(HttpServletRequest request, String mediaType) {
		String accept = request.getHeader("Accept");
		return accept != null && accept.toLowerCase(Locale.ROOT).contains(mediaType.toLowerCase(Locale.ROOT));
	}

	/**
	 * Reads the module's templates with their handlers and parameters; the implicit parameters and
	 * the response's columns are added to each handler.
	 */
	private void templates(Module module, ResultSet moduleRow) throws SQLException {
		// The module's id is bound as :id in both the handlers and the parameters queries.
		Map<String, Object> id = Immutables.<String, Object>maps().builder().add("id", module.id).build();
		// Handlers keyed by their row id, so the second query can attach each parameter row to its
		// handler.
		Map<Number, Handler> handlers = new HashMap<>();
		try (BindableQuery query = jdbc.query(conn, stmts.query().append(HANDLERS).<Number>parameter("id", Number.class).build());
				ResultSet rs = query.bind(id).executeQuery()) {
			while (rs.next()) {
				String uriTemplate = rs.getString("uri_template");
				// Rows come ordered by template, and the first row of a template creates it; later
				// rows of the same template only add handlers.
				Template template = module.getTemplates().get(uriTemplate);
				if (template == null) {
					template = new Template();
					template.id = rs.getInt("template_id");
					template.uriTemplate = uriTemplate;
					template.priority = rs.getInt("priority");
					template.etagType = rs.getString("etag_type");
					template.etagQuery = rs.getString("etag_query");
					template.comments = rs.getString("template_comments");
					// The protection check gets the module's row as well as the template and
					// module.
					template.isProtected = security.isTemplateProtected(template, module, moduleRow);
					// Once a protected template is seen the flag stays true for the rest of the
					// module.
					containsSecuredEndpoints = containsSecuredEndpoints || template.isProtected;
					module.getTemplates().put(uriTemplate, template);
				}
				// The left join gives a template without handlers one row with a null handler id,
				// which adds the template but no handler.
				if (rs.getObject("id") != null) {
					Handler handler = new Handler();
					handler.method = rs.getString("method");
					handler.sourceType = rs.getString("source_type");
					handler.source = rs.getString("source");
					handler.mimesAllowed = rs.getString("mimes_allowed");
					handler.comments = rs.getString("comments");
					template.getHandlers().add(handler);
					handlers.put(rs.getInt("id"), handler);
				}
			}
		}
		try (BindableQuery query = jdbc.query(conn, stmts.query().append(PARAMETERS).<Number>parameter("id", Number.class).build());
				ResultSet rs = query.bind(id).executeQuery()) {
			while (rs.next()) {
				Parameter param = new Parameter();
				param.name = rs.getString("name");
				param.bindName = rs.getString("bind_variable_name");
				param.sourceType = rs.getString("source_type");
				param.accessMethod = rs.getString("access_method");
				param.paramType = rs.getString("param_type");
				param.comments = rs.getString("comments");
				// A parameter whose handler id is not in the map is dropped, because add ignores a
				// null handler.
				add(handlers.get(rs.getInt("handler_id")), param);
			}
		}
		// Implicit parameters are added only after every declared parameter is attached, because
		// implicit skips names a declared parameter already binds.
		for (Template template : module.getTemplates().values()) {
			for (Handler handler : template.getHandlers()) {
				implicitParameters(template, handler);
			}
		}
	}

	/**
	 * Adds the template's URI binds and the binds of the handler's source that no declared
	 * parameter binds (a GET's from its query string, another method's from its body), and the
	 * columns of a query's rows.
	 */
	private void implicitParameters(Template template, Handler handler) {
		// Declared bind names in upper case; String.valueOf turns a null bind name into "NULL"
		// rather than failing.
		Set<String> bound = new HashSet<>();
		for (Parameter param : handler.parameters.values()) {
			bound.add(String.valueOf(param.bindName).toUpperCase(Locale.ROOT));
		}
		// Each ":name" in the template becomes an IN parameter from the path unless already bound,
		// e.g. "emp/:id" adds id.
		Matcher uri = URI_BIND.matcher(template.uriTemplate);
		while (uri.find()) {
			implicit(handler, bound, uri.group(1), "URI", Bind.Mode.IN);
		}
		// A handler with no source, or one whose source type is an object generator, gets only the
		// URI binds.
		if (handler.source == null || BuiltInResourceGenerators.isObjectGenerator(handler.sourceType)) {
			return;
		}
		for (Bind bind : bindExtractor.getBinds(handler.source)) {
			// Binds found in the source are read from the query string for GET and from the body
			// for other methods, with the mode the extractor reports.
			implicit(handler, bound, bind.getName(), "GET".equalsIgnoreCase(handler.method) ? "query" : "body", bind.getMode());
		}
		// Only source types starting with "json/query" get the described columns of their query as
		// response fields.
		if (handler.sourceType.startsWith("json/query")) {
			for (Parameter column : sqlParams.getSQLParameters(handler.source)) {
				add(handler, column);
			}
		}
	}

	private static void implicit(Handler handler, Set<String> bound, String name, String sourceType, Bind.Mode mode) {
		// Set.add returns false for a name already bound, compared in upper case, so ":ID" in the
		// source and a declared "id" add nothing.
		if (bound.add(name.toUpperCase(Locale.ROOT))) {
			Parameter param = new Parameter();
			param.implicit = true;
			param.name = name;
			param.bindName = name;
			param.sourceType = sourceType;
			param.accessMethod = mode.name();
			add(handler, param);
		}
	}

	private static void add(Handler handler, Parameter param) {
		if (handler != null) {
			// Keyed by source type and name, e.g. "URI id", in a TreeMap, so parameters and
			// columns are written in key order and a later entry with the same key replaces the
			// earlier one. A null handler adds nothing.
			handler.parameters.put(param.sourceType + " " + param.name, param);
		}
	}

	/**
	 * Writes the answer of a handler: a collection's items, or one object, with the columns (or
	 * OUT parameters) it answers with.
	 */
	private void writeResponses(JSONWriter json, Handler handler, Set<String> definitions) {
		json.propertyName("responses").startObject();
		// POST answers with 201; every other method with 200.
		json.propertyName("POST".equalsIgnoreCase(handler.method) ? "201" : "200").startObject();
		json.property("description", "The " + ("json/query".equals(handler.sourceType)
				|| "json/collection".equals(handler.sourceType) ? "queried records." : "answer."));
		writeStatusContentStart(json);
		json.propertyName("schema").startObject().property("type", "object");
		json.propertyName("properties").startObject();
		// A collection's schema puts its columns in an array under "items"; any other handler's
		// columns are the object's own properties.
		if ("json/query".equals(handler.sourceType) || "json/collection".equals(handler.sourceType)) {
			json.propertyName("items").startObject().property("type", "array");
			json.propertyName("items").startObject().property("type", "object");
			json.propertyName("properties").startObject();
			columns(json, handler, definitions);
			json.endObject().endObject().endObject();
		} else {
			columns(json, handler, definitions);
		}
		json.endObject().endObject();
		writeStatusContentEnd(json);
		json.endObject().endObject();
	}

	private void columns(JSONWriter json, Handler handler, Set<String> definitions) {
		for (Parameter param : handler.parameters.values()) {
			// OUT and INOUT parameters are response fields; a simple type is written inline, and
			// any other type's name goes into definitions and is referred to, e.g. "EMP_T" becomes
			// "#/definitions/EMP_T".
			if ("OUT".equalsIgnoreCase(param.accessMethod) || "INOUT".equalsIgnoreCase(param.accessMethod)) {
				json.propertyName(param.name).startObject();
				if (types.isSimpleType(param)) {
					json.property("type", getOpenAPIType(param.paramType));
				} else {
					definitions.add(param.paramType);
					json.property("$ref", getDefinitionsPrefix() + param.paramType);
				}
				json.endObject();
			}
		}
	}

	private void schemaType(JSONWriter json, String type) {
		String schemaType = getOpenAPIType(type);
		json.property("type", schemaType);
		// Types starting with DATE or TIMESTAMP, such as "TIMESTAMP WITH TIME ZONE", map to a
		// string with date-time format; a result set maps to an array of objects.
		if (type != null && (type.startsWith("DATE") || type.startsWith("TIMESTAMP"))) {
			json.property("format", "date-time");
		} else if ("array".equals(schemaType)) {
			json.propertyName("items").startObject().property("type", "object").endObject();
		}
	}

	/**
	 * Set by transformToOpenAPIUri and templates, or by the second constructor; protected so a
	 * subclass can read it.
	 */
	protected boolean containsSecuredEndpoints;

	/**
	 * Set by handleMetadata for each request from the request's own URL.
	 */
	protected String authorizationURL;

	protected String tokenURL;

	protected final ORDSTypes types;

	private final Connection conn;

	private final JDBCStatements jdbc;

	private final Statements stmts;

	private final JSONStreams json;

	private final ResourceModulePatterns routes;

	private final BindExtractor bindExtractor;

	private final SQLParameters sqlParams;

	private final SecurityChecker security;

	/**
	 * The path segment that handleMetadata strips before looking up a module.
	 */
	private static final String CATALOG = "open-api-catalog";

	/**
	 * The same ":word" form that writeJSONSwagger turns into "{word}" in path keys.
	 */
	private static final Pattern URI_BIND = Pattern.compile(":(\\w+)");

	/**
	 * Default description openings by method; any method not listed uses "Serve".
	 */
	private static final Map<String, String> DESCRIPTIONS = Map.of("GET", "Retrieve records from", "POST",
			"Create a record in", "PUT", "Change a record of", "DELETE", "Remove a record of");

	/**
	 * the schema's published modules (the longest base path first), whether a privilege names each,
	 * and the URL patterns of the schema's privileges
	 */
	private static final String MODULES = "select m.id, m.name, m.uri_prefix, m.items_per_page, m.status, m.comments, "
			+ "(select count(*) from ORDS_METADATA.user_ords_privilege_modules pm where pm.module_id = m.id) module_directly_protected, "
			+ "cursor(select pattern from ORDS_METADATA.user_ords_privilege_mappings) patterns "
			+ "from ORDS_METADATA.user_ords_modules m where m.status = 'PUBLISHED' order by length(m.uri_prefix) desc nulls last";

	/**
	 * Templates left-joined to their handlers for one module, ordered by template and method; the
	 * module id is bound as :id.
	 */
	private static final String HANDLERS = "select t.id template_id, t.uri_template, t.priority, t.etag_type, t.etag_query, "
			+ "t.comments template_comments, h.id, h.method, h.source_type, h.source, h.mimes_allowed, h.comments "
			+ "from ORDS_METADATA.user_ords_templates t left join ORDS_METADATA.user_ords_handlers h on h.template_id = t.id "
			+ "where t.module_id = :id order by t.uri_template, h.method";

	/**
	 * All parameters of the module's handlers in one query, joined through handlers and templates
	 * to the module bound as :id.
	 */
	private static final String PARAMETERS = "select p.handler_id, p.name, p.bind_variable_name, p.source_type, "
			+ "p.access_method, p.param_type, p.comments from ORDS_METADATA.user_ords_parameters p, "
			+ "ORDS_METADATA.user_ords_handlers h, ORDS_METADATA.user_ords_templates t "
			+ "where p.handler_id = h.id and h.template_id = t.id and t.module_id = :id";
}
