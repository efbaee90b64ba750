/*
 * Exposes an authenticated GET route that returns a Tableau data source (.tds) XML file describing
 * a named analytic view. doGet matches the route and sets the XML content type and an attachment
 * filename built from the view name. The private overload then obtains the response writer and
 * calls the public overload. That overload fills a Tables model from the injected connection and
 * hands it, with the same connection, to a Generate instance created once per servlet, which
 * writes the XML to the writer. The injected connection and that Generate instance are held in
 * fields and shared by every request.
 */
package oracle.analytics.tableau.connector;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.analytics.tableau.connector.generate.Generate;
import oracle.analytics.tableau.connector.generate.model.Tables;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;

@Provides
@Dispatches(
    value = { // route for downloading a Tableau data source file
       @PathTemplate(name = "downloadTDS"
                     , value = "_tableau/connector/v1/:avname"
                     , methods = "GET"
       )
   }
)
@RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.Authenticated")
@EnabledBy("feature.sdw")
public class ConnectorService extends HttpServlet {

    @Inject
    public ConnectorService ( Connection conn
                            , Log log
                            , PathTemplates pathTemplates ) {
        this.conn = conn;
        this.log = log;
        this.pathTemplates = pathTemplates;
        this.generate = new Generate();
    }

    // Any exception while building the tables or writing the XML is logged and rethrown unchecked,
    // leaving whatever was already written in the writer.
    public void generateTableauDataSource(Connection conn, String avName, PrintWriter writer) {
        try {
            // Generate iterates the views held in tables, so generateTables must fill them before
            // generate is called.
            Tables tables = new Tables();
            tables.generateTables(conn, avName);

            generate.generate( tables, avName, conn, writer );
        } catch (Exception e) {
            log.severe(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        PathTemplateMatch uriTemplate = this.pathTemplates.matchedTemplate(req);
        switch (uriTemplate.name()) {
            case "downloadTDS":
                // The avname path segment becomes both the analytic view looked up in the database
                // and the download filename, e.g. SALES_AV gives SALES_AV.tds.
                String avName = uriTemplate.parameters(true).get("avname");
                log.finest(String.format("Generating Tableau Data Source for view [%1$s]", avName));
                // Content type and disposition are set before the body writer is obtained. A
                // failure before the response is committed resets them along with the status.
                resp.setContentType("application/xml");
                resp.setHeader("Content-Disposition", "attachment; filename=\"" + avName + ".tds\"");
                generateTableauDataSource(avName, resp);
                break;
            default:
                break;
        }
    }

    // Failures are logged rather than rethrown; if the response is not yet committed it is reset
    // and given an error status, otherwise the client may receive a truncated body.
    private void generateTableauDataSource(String avName, HttpServletResponse resp) {
        try {
            generateTableauDataSource(conn, avName, resp.getWriter());
        } catch (Exception e) {
            log.severe(e);
            if (!resp.isCommitted()) {
                resp.reset();
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    private final Connection conn;
    private final Log log;
    private final PathTemplates pathTemplates;
    private final Generate generate;

    private static final long serialVersionUID = -3628106786624709583L;

}
