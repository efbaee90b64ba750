package oracle.dbtools.dbapi.openservicebroker;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.locale.LocalePreferences;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.common.tash.TashTemplates;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.Lookup;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

/**
 * Creates and managaes Services for different use cases, leveraging common API/plumping.
 */
public abstract class AbstractOpenServiceBroker extends HttpServletBase {
	private Catalog catalog;
	private final ClassLoaderResources classLoaderResources;
	private final Connection conn;
	private final JsonFactory jsonFactory;
	private final ObjectMapper jsonMapper;
	private final Log log;
	private final PathTemplates pathTemplates;
	private final IOStreams streams;
	private final URLMappingTargetIdentifier targetIdentifier;
	private final TashTemplates tashTemplates;
	private static final int ENCODED_POOL_LENGTH = 12;
	private static final String ERROR_REPORT_MARKER = "Error report -";
	private static final String PLAN_ID = "plan_id";
	private static final long serialVersionUID = -7219272602640051445L;
	private static final String SERVICE_ID = "service_id";
	private static final String X_BROKER_API_ORIGINATING_IDENTITY = "X-Broker-API-Originating-Identity";
	private static final String X_BROKER_API_REQUEST_IDENTITY = "X-Broker-API-Request-Identity";
	private static final String X_BROKER_API_VERSION = "X-Broker-API-Version";
	private static final String INVALID_CHARS = " \"'\n";

	AbstractOpenServiceBroker(final Log log,
			final PathTemplates pathTemplates,
			final ClassLoaderResources classLoaderResources,
			final ObjectMapper jsonMapper,
			final URLMappingTargetIdentifier targetIdentifier,
			final TashTemplates tashTemplates,
			final IOStreams streams,
			Connection conn, boolean excludePool){

		this.conn = conn;
		this.log = log;
		this.pathTemplates = pathTemplates;
		jsonFactory = new JsonFactory();
		this.jsonMapper = jsonMapper;
		this.tashTemplates = tashTemplates;
		this.streams = streams;
		this.classLoaderResources = classLoaderResources;
		this.targetIdentifier = targetIdentifier;
		
		// With excludePool set, an empty catalog is fixed up front and the pool-based template is
		// never rendered.
		if (excludePool) {
			catalog = new Catalog();
		}
	}

	protected abstract void provision(ProvisioningRequest provisioningRequest,
			HttpServletResponse resp);
	protected abstract Map<String, String> tokens( String encodedPoolIdentifier);
	protected abstract String staticCatalogPath();

	@Override
	public boolean onError(final HttpServletRequest req,
			final HttpServletResponse resp,
			final int status,
			final Throwable cause) throws ServletException, IOException {
		// Once the response is committed, no JSON error body can be written. Returning false
		// passes handling back to the caller.
		if (!resp.isCommitted()) {
			// The content type is set before the writer is taken, so the writer uses its charset.
			resp.setContentType(ContentTypes.JSON.mediaType());
			try (JsonGenerator json = jsonFactory.createGenerator(resp.getWriter())) {
				resp.setStatus(status);
				jsonMapper.writeValue(json, ServiceBrokerError.from(LocalePreferences.INSTANCE.preference(req), cause));
				return true;
			} catch (IOException e) {
				// A failure while writing the error body is only logged, and the method falls
				// through to return false.
				log.fine(e);
			}

		}
		return false;
	}

	protected Catalog catalog(){

		// The catalog is built once and cached in the field. When excludePool is set, the
		// constructor already holds an empty Catalog and this template path never runs. There is
		// no locking, so concurrent first requests may each build and assign a catalog.
		if (catalog == null) {
			try (InputStream resource = classLoaderResources.get(staticCatalogPath()).inputStream()) {

				final String catalogTash = streams.asString(resource);
				final TashTemplate template = tashTemplates.template(catalogTash, null);
				String encodedPoolIdentifier;
				StringBuilder encodedPoolIdentifierBuilder = new StringBuilder();
				encodedPoolIdentifierBuilder.append(Math.abs(targetIdentifier.poolIdentifier().hashCode()));

				// Math.abs of Integer.MIN_VALUE stays negative, so the digits may start with '-'.
				// A hash has at most 10 digits plus a sign, so padding with 'a' always runs before
				// the cut. For example, a hash of 12345 becomes "12345aaaaaaa".
				while(encodedPoolIdentifierBuilder.length() < ENCODED_POOL_LENGTH )
					encodedPoolIdentifierBuilder.append("a");
				// The substring keeps the identifier at exactly ENCODED_POOL_LENGTH characters, so
				// the same pool always yields the same 12-character token.
				encodedPoolIdentifier = encodedPoolIdentifierBuilder.substring(0, ENCODED_POOL_LENGTH );

				// Subclasses supply the template tokens from the encoded pool identifier. The
				// rendered text must parse as a Catalog.
				Map<String, String> tokens = tokens(encodedPoolIdentifier);
				final String catalogJson = template.render(AssociativeArrays.fromMap(tokens));
				catalog = jsonMapper.readValue(catalogJson, Catalog.class);
			} catch (IOException e) {
				// A missing or unreadable catalog resource, or a failed render or parse, leaves an
				// empty Catalog. Later service_id and plan_id checks then reject every request.
				catalog = new Catalog();
			}
			
			return catalog;

		} else {
			return catalog;
		}
	}

	protected ClassLoaderResources classLoaderResources() {
		return classLoaderResources;
	}

	protected Connection connection() {
		return conn;
	}

	/**
	 * Determines whether <code>invalidChars</code>
	 * contains any {@link Character} in <code>secret</code>.
	 *
	 * @param invalidChars {@link String} of invalid SQL characters
	 * @param secret char [] to test for invalid characters
	 *
	 * @return true: secret contains invalid characters; false otherwise
	 *
	 * @see #containsIllegalChars(char[])
	 */
	protected boolean containsIllegalChars(final String invalidChars, final char[] secret){
		// The check returns on the first match. An empty secret or empty invalidChars gives false.
		for (int i = 0; i < secret.length; i++)
			for (int j = 0; j < invalidChars.length(); j++)
				if (invalidChars.charAt(j) == secret[i])
					return true;
		return false;
	}

	/**
	 * Determines whether {@link AbstractOpenServiceBroker#INVALID_CHARS}
	 * contains any {@link Character} in <code>secret</code>.
	 *
	 * @param secret char [] to test for invalid characters
	 *
	 * @return true: secret contains invalid characters; false otherwise
	 *
	 * @see #containsIllegalChars(String, char[])
	 * @see #INVALID_CHARS
	 */
	protected boolean containsIllegalChars(final char[] secret){
		// INVALID_CHARS holds a space, a double quote, a single quote and a newline.
		return containsIllegalChars(INVALID_CHARS, secret);
	}

	protected JsonGenerator createGenerator(final PrintWriter writer) throws IOException {
		return jsonFactory.createGenerator(writer);
	}

	@Override
	protected void doDelete(final HttpServletRequest req,
			final HttpServletResponse resp) throws ServletException, IOException {
		final PathTemplateMatch uriTemplate = pathTemplates.matchedTemplate(req);

		log.fine("OpenServiceBrokerServlet DELETE pathTemplate: " + uriTemplate.name());
		// DELETE only logs the matched template and answers 410 Gone. It does not deprovision
		// anything.
		resp.setStatus(HttpServletResponse.SC_GONE);
	}

	@Override
	protected void doGet(final HttpServletRequest req,
			final HttpServletResponse resp) throws ServletException, IOException {
		final PathTemplateMatch uriTemplate = pathTemplates.matchedTemplate(req);
		final UriRequest uri = UriRequest.uriRequest(req);

		log.fine("OpenServiceBrokerServlet GET pathTemplate: " + uriTemplate.name());
		// Every GET route writes the catalog, whichever template matched.
		writeCatalog(req, resp, uri);
	}

	@Override
	protected void doPut(final HttpServletRequest req,
			final HttpServletResponse resp) throws ServletException, IOException {
		final PathTemplateMatch uriTemplate = pathTemplates.matchedTemplate(req);
		final UriRequest uri = UriRequest.uriRequest(req);
		log.fine("OpenServiceBrokerServlet PUT pathTemplate: " + uriTemplate.name());
		provision(req, resp, uri, uriTemplate);
	}

	protected Log log() {
		return log;
	}

	protected ObjectMapper mapper(){
		return jsonMapper;
	}

	@Override
	protected void service(final HttpServletRequest req,
			final HttpServletResponse resp) throws ServletException, IOException {
		// The request identity is echoed before validation, so even a 400 raised by the checks
		// below carries it. Validation runs before super.service, so no doGet, doPut or doDelete
		// handler sees a request with bad broker headers.
		writeRequestIdentity(req, resp);
		validateAPIVersion(req);
		validateOriginatingIdentity(req);
		validatedRequestIdentity(req);
		super.service(req, resp);
	}

	protected IOStreams streams() {
		return streams;
	}

	protected TashTemplate template(final String text, final Lookup<TashTemplate> partials) {
		return tashTemplates.template(text, partials);
	}

	/**
	 * Strips <code>result</code> of excess information so that only the error report remains.
	 *
	 * @param result error report of error(s)
	 *
	 * @return Stripped <code>result</code>
	 *
	 * @see AbstractOpenServiceBroker#ERROR_REPORT_MARKER
	 */
	String errorReport(final String result) {

		// The text after the first marker is kept, trimmed, and cut to its first line. For
		// example, "x Error report -\n ORA-1 bad\nmore" gives "ORA-1 bad"; with the marker at the
		// very end it gives "".
		if (result.contains(ERROR_REPORT_MARKER))
			return result.split(ERROR_REPORT_MARKER, 2)[1].trim().split("\\r?\\n")[0];
		else
			return result;
	}

	private void provision(final HttpServletRequest req, final HttpServletResponse resp, UriRequest uri,
			PathTemplateMatch uriTemplate) {
		ProvisioningRequest provisioningRequest = null;
		try {
			// Any read or mapping failure, including malformed JSON, becomes a 400 rather than a
			// 500.
			provisioningRequest = jsonMapper.readValue(req.getInputStream(), ProvisioningRequest.class);
		} catch (IOException e) {
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "InvalidFormatException", "Invalid request parameters")));
		}
		// The service must be checked first, because validatePlanID calls service_id.equals and
		// relies on service_id being non-null.
		validateServiceID(provisioningRequest);
		validatePlanID(provisioningRequest);
		provision(provisioningRequest, resp);		
	}

	/**
	 * Validates the {@code X-Broker-API-Version} header and throws an exception
	 * if it is missing or not a valid version (response == HTTP 400 Bad Request).
	 *
	 * @param req request
	 */
	private void validateAPIVersion(final HttpServletRequest req) {
		final String brokerAPIVer = req.getHeader(X_BROKER_API_VERSION);

		// A missing header and an empty header are both rejected with 400.
		if (NullOrEmpty.nullOrEmpty(brokerAPIVer))
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "MISSING_REQUIRED_HEADER", "Invalid request parameters", X_BROKER_API_VERSION)));

		try {
			final Version platformVersion = new Version(brokerAPIVer);
			log.fine("OpenServiceBrokerServlet " + X_BROKER_API_VERSION + " " + platformVersion.toCanonicalString());
		} catch (NumberFormatException e) {
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "INVALID_HEADER", "Invalid request parameters", X_BROKER_API_VERSION)));
		}
	}

	private void validatedRequestIdentity(final HttpServletRequest req) {
		final String requestIdentity = req.getHeader(X_BROKER_API_REQUEST_IDENTITY);

		// An absent header is allowed, but a present empty header is rejected.
		if (requestIdentity != null && requestIdentity.isEmpty()) {
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "INVALID_HEADER", "Invalid request parameters", X_BROKER_API_REQUEST_IDENTITY)));
		}
		
		if (requestIdentity != null)
			log.fine("OpenServiceBrokerServlet " + X_BROKER_API_REQUEST_IDENTITY + " Value: " + requestIdentity);
	}

	/**
	 * Validate <code>req</code> specified <code>X-Broker-API-Originating-Identity</code> header and throw
	 * a {@link BadRequestException} if it is invalid (response == HTTP 400 Bad Request)
	 *
	 * @param req request
	 *
	 * @throws BadRequestException if invalid header (response == HTTP 400 Bad Request)
	 */
	private void validateOriginatingIdentity(final HttpServletRequest req) {
		final String brokerAPIOriginatingIdentity = req.getHeader(X_BROKER_API_ORIGINATING_IDENTITY);

		if (brokerAPIOriginatingIdentity != null) {
			// The header value must be exactly two whitespace-separated parts: a platform name and
			// a Base64-encoded JSON value. Any other count gives 400.
			final String[] originatingIdentity = brokerAPIOriginatingIdentity.trim().split("\\s");

			if (originatingIdentity.length != 2)
				throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "INVALID_HEADER", "Invalid request parameters",X_BROKER_API_ORIGINATING_IDENTITY)));

			try {
				JsonNode value = jsonMapper.readTree(Base64.base64ToByteArray(originatingIdentity[1]));

				log.fine("OpenServiceBrokerServlet " + X_BROKER_API_ORIGINATING_IDENTITY + " Platform: " + originatingIdentity[0] + " Value: " + value);
			} catch (IllegalArgumentException e) {
				log.fine("OpenServiceBrokerServlet " + X_BROKER_API_ORIGINATING_IDENTITY + " Platform: " + originatingIdentity[0] + " Value: is not Base64");
				throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "INVALID_HEADER", "Invalid request parameters", X_BROKER_API_ORIGINATING_IDENTITY)));
			} catch (IOException e) {
				log.fine("OpenServiceBrokerServlet " + X_BROKER_API_ORIGINATING_IDENTITY + " Platform: " + originatingIdentity[0] + " Value: is not json");
				throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "INVALID_HEADER", "Invalid request parameters", X_BROKER_API_ORIGINATING_IDENTITY)));
			}
		}
	}

	/**
	 * Validate <code>provisioningRequest</code> specified plan_id and throw
	 * a {@link BadRequestException} if it is invalid or missing (response == HTTP 400 Bad Request)
	 *
	 * @param provisioningRequest provisioning request
	 *
	 * @throws BadRequestException if invalid or missing plan_id (response == HTTP 400 Bad Request)
	 */
	private void validatePlanID(final ProvisioningRequest provisioningRequest) {
		if (NullOrEmpty.nullOrEmpty(provisioningRequest.plan_id))
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "MISSING_REQUIRED_PARAMETER", "Invalid request parameters",PLAN_ID)));

		boolean planFound = false;

		// A plan only counts when it belongs to the requested service, so a plan_id from another
		// offering is rejected. The labelled break leaves both loops on the first match.
		loop: for (final ServiceOffering serviceOffering : catalog().services)
			if (provisioningRequest.service_id.equals(serviceOffering.id))
				for (final ServicePlan servicePlan : serviceOffering.plans)
					if (provisioningRequest.plan_id.equals(servicePlan.id)) {
						planFound = true;
						break loop;
					}

		if (!planFound)
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "InvalidParameter", "Invalid request parameters", PLAN_ID)));
	}

	/**
	 * Validate <code>provisioningRequest</code> specified service_id and throw
	 * a {@link BadRequestException} if it is invalid or missing (response == HTTP 400 Bad Request)
	 *
	 * @param provisioningRequest provisioning request
	 *
	 * @throws BadRequestException if invalid or missing service_id (response == HTTP 400 Bad Request)
	 */
	private void validateServiceID(final ProvisioningRequest provisioningRequest) {
		if (NullOrEmpty.nullOrEmpty(provisioningRequest.service_id))
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "MISSING_REQUIRED_PARAMETER", "Invalid request parameters",SERVICE_ID)));

		boolean serviceFound = false;

		for (final ServiceOffering serviceOffering : catalog().services)
			if (provisioningRequest.service_id.equals(serviceOffering.id)) {
				serviceFound = true;
				break;
			}

		if (!serviceFound)
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, "InvalidParameter", "Invalid request parameters",SERVICE_ID)));
	}

	/**
	 * Writes the service broker catalog (HTTP status 200) .
	 *
	 * @param req request
	 * @param resp response
	 * @param uri request uri helper.
	 *
	 * @throws InternalServerException if error occurs (response == HTTP 500 Internal Server Error)
	 */
	private void writeCatalog(final HttpServletRequest req,
			final HttpServletResponse resp,
			final UriRequest uri) {
		// The content type is set before the writer is taken, so the writer uses its charset. A
		// write failure becomes a 500.
		resp.setContentType(ContentTypes.JSON.mediaType());
		try (JsonGenerator json = jsonFactory.createGenerator(resp.getWriter())) {
			jsonMapper.writeValue(json, catalog());
		} catch (IOException e) {
			throw new InternalServerException(e);
		}
	}

	/**
	 *
	 * Set the {@code X-Broker-API-Request-Identity} header to the value in the request.
	 */
	private void writeRequestIdentity(final HttpServletRequest req, final HttpServletResponse resp) {

		// The header is copied only when it is non-empty. An empty value is left out here and
		// rejected later by validatedRequestIdentity.
		if (!NullOrEmpty.nullOrEmpty(req.getHeader(X_BROKER_API_REQUEST_IDENTITY)))
			resp.setHeader(X_BROKER_API_REQUEST_IDENTITY, req.getHeader(X_BROKER_API_REQUEST_IDENTITY));

	}

}
