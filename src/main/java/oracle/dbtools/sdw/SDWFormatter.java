/*
 * A POST endpoint that accepts SQL text and returns it reformatted. The whole body is read into a
 * string, passed through Format with identifiers upper-cased, and written back as UTF-8 SQL. A
 * failure while writing the reply becomes an InternalServerException.
 */
package oracle.dbtools.sdw;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.app.Format;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;

@Dispatches(value = @PathTemplate(value= "/_sdw/_services/formatter/", requiresPrivilege="oracle.dbtools.auth.privileges.builtin.ResourceModules", accepts="application/sql"))
@EnabledBy("feature.sdw")
@Provides
@Priority(5)
public class SDWFormatter extends HttpServlet {

	private static final long serialVersionUID = 3243217266175217841L;
	
	@Inject
	SDWFormatter() {}

	@Override
	protected void doPost (HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	// The whole body is read into memory before formatting starts.
    	String rawInput = StreamCopy.string(req.getInputStream());
    	Format formatter = new Format();
    	Map<String, Object> options = new HashMap<String, Object>();
    	// Upper-cases identifiers; this is the only Format option set here.
    	options.put("idCase", Format.Case.UPPER);
    	formatter.setOptions(options);
    	String formattedInput =  formatter.format(rawInput);
		try{
			// Content type and encoding are set before the writer is obtained and the body written.
			resp.setContentType(ContentTypes.SQL.toString());
			resp.setCharacterEncoding("UTF-8");
			resp.getWriter().append(formattedInput);
			resp.flushBuffer();
		} catch(IOException e) {
			throw new InternalServerException(e, new Reason[0]);
		}
	}
	
}
