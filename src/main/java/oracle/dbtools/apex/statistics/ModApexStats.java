/*
 * Serves the statistics held by the shared Statistics instance as JSON: a summary report, the
 * stored error messages and the log messages. Each request reaches one of the three path templates
 * declared below, and each handler asks the injected PathTemplates which template matched, then
 * branches on its name. GET builds the response from the Report returned by getReport(), written
 * through the injected JSONStreams. DELETE clears the errors or the log in that same shared
 * instance, so a later GET of that path reflects the clearing. Callers need the Configurations
 * privilege.
 */
package oracle.dbtools.apex.statistics;

import java.io.IOException;
import java.math.BigDecimal;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Timestamps;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;

@Provides(HttpServlet.class)
@Dispatches( {
    // The names given here are the strings the switch statements in doGet and doDelete compare
    // against, so a renamed template must be renamed there too.
    @PathTemplate(name = "statistics", value = "/_/statistics/", methods = "GET"),
    @PathTemplate(name = "errors", value = "/_/statistics/errors", methods = { "GET", "DELETE" }),
    @PathTemplate(name = "log", value = "/_/statistics/log", methods = { "GET", "DELETE" })
})
@RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.Configurations")
public class ModApexStats extends HttpServlet {

    // Creates the JSON writer that each render method wraps around the response writer.
    private final JSONStreams json;

    // Tells a handler which of the declared templates matched the current request.
    private final PathTemplates routes;

    private static final long serialVersionUID = 2153081302319159066L;

    // Both collaborators come from injection, so the servlet keeps no other state of its own.
    @Inject
    ModApexStats(final PathTemplates routes, final JSONStreams json) {
        this.routes = routes;
        this.json = json;
    }

    @Override
    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final PathTemplateMatch match = routes.matchedTemplate(request);
        // Only "errors" and "log" accept DELETE.
        switch (match.name()) {
            case "errors":
                Statistics.getInstance().clearErrorMessages();
                // 204 No Content is set and no body is written.
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                break;
            case "log":
                Statistics.getInstance().clearLogging();
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                break;
            default:
                // Reached for the "statistics" template, which accepts only GET, so the exception
                // names GET as the one allowed method.
                throw new MethodNotAllowedException(new String[] { "GET" });
        }
        
    }
    
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final PathTemplateMatch match = routes.matchedTemplate(request);
        switch (match.name()) {
        case "errors":
            renderErrors(request, response);
            break;
        case "log":
            renderLog(request, response);
            break;
        // Covers the "statistics" template and any name not matched above.
        default:
            renderStatistics(request, response);
            break;
        }
        
    }

    // Writes {"items":[{"time_stamp":...,"message":...},...]}; an empty error list gives
    // {"items":[]}.
    private void renderErrors(HttpServletRequest request, HttpServletResponse response) throws IOException {
        final Statistics.Report report = Statistics.getInstance().getReport();
        response.setContentType(ContentTypes.JSON.mediaType());
        // Closing the writer at the end of the try block ends the JSON output to the response.
        try (JSONWriter jsonWriter = this.json.jsonWriter(response.getWriter())) {
            jsonWriter.startObject();

            jsonWriter.propertyName("items");
            jsonWriter.startArray();
            // Items come out in the reverse of the order getErrors returns them.
            for (final ErrorMessage error : Iterables.reverse(report.getErrors())) {
                jsonWriter.startObject();
                // getTime() turns the Date into epoch milliseconds, which Timestamps.toString
                // formats as text.
                jsonWriter.property("time_stamp", Timestamps.toString(error.getDate().getTime()));
                jsonWriter.property("message", error.getMessage());            
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
            jsonWriter.endObject();
        }
    }
    
    // Same shape as renderErrors, but each item has only a "message" and no time stamp.
    private void renderLog(HttpServletRequest request, HttpServletResponse response) throws IOException {
        final Statistics.Report report = Statistics.getInstance().getReport();
        response.setContentType(ContentTypes.JSON.mediaType());
        try (JSONWriter jsonwriter = this.json.jsonWriter(response.getWriter())) {
            jsonwriter.startObject();
            jsonwriter.propertyName("items");
            jsonwriter.startArray();
            for (String msg : Iterables.reverse(report.getLogs())) {
                jsonwriter.startObject();
                jsonwriter.property("message", msg);
                jsonwriter.endObject();
            }
            jsonwriter.endArray();
            jsonwriter.endObject();
        }
    }
    
    // Writes one object holding the counters, the optional cache figures, two timing objects, and
    // links to the errors and log resources.
    private void renderStatistics(HttpServletRequest request, HttpServletResponse response) throws IOException {
        final Statistics.Report report = Statistics.getInstance().getReport();
        // Wraps the request so the links written at the end can be resolved against the request
        // URI.
        final UriRequest uri = UriRequest.uriRequest(request);
        response.setContentType(ContentTypes.JSON.mediaType());
        try (JSONWriter jsonWriter = this.json.jsonWriter(response.getWriter())) {
            jsonWriter.startObject();
            jsonWriter.property("report_time", Timestamps.toString(report.getReportTime()));
            jsonWriter.propertyName("uptime").value(report.getUptime());
            jsonWriter.propertyName("pages_served").value(report.getPagesServed());
            jsonWriter.propertyName("bytes_sent").value(report.getBytesSent());
            jsonWriter.propertyName("total_errors").value(report.getTotalErrors());
            jsonWriter.propertyName("total_files").value(report.getTotalFiles());
            jsonWriter.propertyName("security_cache_size").value(report.getSecurityCacheSize());
            jsonWriter.propertyName("security_cache_max_entries").value(report.getSecurityCacheMaxEntries());
            // a cache size of -1 means no cache figures are reported
            if( report.getCacheSize() != -1) {
                // cache_max_entries is written only together with cache_size, so the two are
                // either both present or both absent.
                jsonWriter.propertyName("cache_size").value(report.getCacheSize());
                jsonWriter.propertyName("cache_max_entries").value(report.getCacheMaxEntries());
            }
            jsonWriter.propertyName("active_requests").value(report.getActiveRequests());
            jsonWriter.propertyName("total_times");
            timingsAsJson(jsonWriter, report.getTotalTimes());
            jsonWriter.propertyName("db_times");
            timingsAsJson(jsonWriter, report.getDbTimes());
            // Relative names; resolved against /_/statistics/, they give /_/statistics/errors and
            // /_/statistics/log, the other two templates.
            jsonWriter.property("errors", uri.resolveLocation("errors"));
            jsonWriter.property("log", uri.resolveLocation("log"));
            jsonWriter.endObject();
        }
    }

    // Writes one nested object with total, minimum, average, median and maximum, and must be
    // called right after propertyName so the object becomes that property's value.
    private void timingsAsJson(JSONWriter json, Statistics.Timings timings) {
        json.startObject();
            // total is written as a whole number: BigDecimal.longValue drops any fractional part,
            // so 12.7 would become 12.
            json.propertyName("total").value(new BigDecimal(timings.getTotal()).longValue());
            // minimum and maximum go through BigDecimal and are written as doubles, while average
            // and median are converted to doubles directly.
            json.propertyName("minimum").value(new BigDecimal(timings.getMinimum()).doubleValue());
            json.propertyName("average").value(timings.getAverage().doubleValue());
            json.propertyName("median").value(timings.getMedian().doubleValue());
            json.propertyName("maximum").value(new BigDecimal(timings.getMaximum()).doubleValue());
        json.endObject();
    }

}
