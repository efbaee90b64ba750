/*
 * Answers GET requests on the status path with a JSON summary of the cached database pools. After
 * the request passes the instance token constraint, doGet walks the pool cache and counts the
 * entries that are valid and those that are not. It fills a PoolsStatus with both counts plus
 * self, describedby and related links. printResponse then writes that object through the injected
 * ObjectMapper and turns any write failure into an internal server error.
 */
package oracle.dbtools.instanceapi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.DatabasePool;
import oracle.dbtools.common.config.db.DatabasePools;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.hyperlinks.Hyperlink;
import oracle.dbtools.common.hyperlinks.HyperlinkSet;
import oracle.dbtools.common.hyperlinks.Hyperlinks;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.IntroducedSince;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;
import oracle.dbtools.plugin.api.servlet.VersionedPlugins;

/**
 * Status API, returning information about the current instance.
 */
 @Dispatches(@PathTemplate("status"))
 @IntroducedSince("20.2.0")
 @BelongsTo("ords-instance-api")
 @Provides
 public class StatusServlet extends HttpServletBase {

	private final InstanceTokenAuthorizationConstraint constraint;

	private final ObjectMapper jsonMapper;

	private final DatabasePools pools;

	private final VersionedPlugins versionedPlugins; 

	@Inject
	public StatusServlet(InstanceTokenAuthorizationConstraint constraint, DatabasePools pools, ObjectMapper jsonMapper, VersionedPlugins versionedPlugins) {
		this.pools = pools;
		this.jsonMapper = jsonMapper;
		this.constraint = constraint;
		this.versionedPlugins = versionedPlugins;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Runs before any pool data is gathered, so the cache is only read for requests that get
		// past this check.
		constraint.authorize(request);
		PoolsStatus status = new PoolsStatus();
		
		URI uri = URIs.uri(request);
		
		int validPools = 0;
		int invalidPools = 0;
		// Counts each entry returned by cached(); if there are none, both counts stay zero. For
		// example, two valid entries and one invalid give valid_pools_count 2 and
		// invalid_pools_count 1.
		for (Map.Entry<DataSourceIdentifier, ? extends MaybeValid<DatabasePool>> entry : pools.cached()) {
			MaybeValid<DatabasePool> pool = entry.getValue();
			if (pool.isValid()) {
				validPools += 1;
			} else {
				invalidPools += 1;

			}

		}
		status.setValidPoolsCount(validPools);
		status.setInvalidPoolsCount(invalidPools);
		status.addLink("self", uri);
		status.addLink("describedby", versionedPlugins.versionedPlugin(request).metadataCatalogURI());
		// Resolves relative to the request URI, so a request for /x/status gets the related link
		// /x/database-pools-cache/, replacing the last path segment.
		status.addLink("related", uri.resolve("database-pools-cache/"));

		printResponse(response, status);
	}

	private void printResponse(HttpServletResponse response, PoolsStatus status) {
		JsonFactory jsonFactory = new JsonFactory();
		// The generator wraps the response writer and is closed by try-with-resources once the
		// mapper has written the status object.
		try (JsonGenerator json = jsonFactory.createGenerator(response.getWriter())) {
			response.setContentType(ContentTypes.JSON.mediaType());
			jsonMapper.writeValue(json, status);
		} catch (IOException e) {
			throw new InternalServerException(e);
		}
	}


	private static final long serialVersionUID = -1390234767520384729L;

	
	/**
	 * A new instance is created for each request, so counts and links never carry over between
	 * calls; the listed order fixes the order of the JSON fields.
	 */
	@JsonPropertyOrder({"invalid_pools_count","valid_pools_count","links"})
	private class PoolsStatus 
 	{

		public void addLink(String rel, URI href) {
			links.add(rel, href);
		}

		final HyperlinkSet.Builder links = Hyperlinks.setBuilder();

		private int invalidPoolsCount;

		private int validPoolsCount;

		

		@JsonProperty("invalid_pools_count")
		public int getInvalidPoolsCount() {
			return invalidPoolsCount;
		}

		@JsonProperty("links")
		public Collection<Hyperlink> getLinks() {
			// Builds the link set again on every call, so every link added before serialisation
			// appears in the output.
			return links.build().values();
		}

		@JsonProperty("valid_pools_count")
		public int getValidPoolsCount() {
			return validPoolsCount;
		}

		@JsonProperty("invalid_pools_count")
		public void setInvalidPoolsCount(int invalidPoolsCount) {
			this.invalidPoolsCount = invalidPoolsCount;
		}

		@JsonProperty("valid_pools_count")
		public void setValidPoolsCount(int validPoolsCount) {
			this.validPoolsCount = validPoolsCount;
		}	
		
	}
}
