/*
 * Runs a configured database stored function before a request is dispatched and uses its result to
 * decide whether dispatch goes on. before() gets the web agent and a connection from the request's
 * services and, when a hook name is set and the agent is available, calls invokePreHook.
 * invokePreHook initialises the agent from the request, calls the function and reads its VARCHAR
 * result as a boolean. A false result either lets the agent render its own response or raises a
 * forbidden error.
 */
package oracle.dbtools.rest.resource.jdbc.hooks;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.di.MissingDependencyException;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.http.dispatch.hooks.DispatchHookBase;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.rest.owa.OracleWebAgent;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;

class JDBCDispatchHookImpl extends DispatchHookBase implements JDBCDispatchHook {
    
    /**
     * Reason attached to the forbidden error when the hook returns false and the agent has no
     * response to render.
     */
    private static final TranslatableMessage FORBIDDEN_BY_DISPATCH_HOOK = new TranslatableMessage(ResourceGeneratorMessages.class,
                                                                                                  "ForbiddenByDispatchHook", "");
    /**
     * Name of the stored function to call; when it is null or empty, before() returns the request
     * untouched.
     */
    private final String preHook;
    
    JDBCDispatchHookImpl(String preHook) {
        this.preHook = preHook;
    }


    /**
     * Returns the request to continue dispatch, or null to stop it; null means the agent has
     * already rendered the response.
     */
    @Override
    public HttpServletRequest before(Servlet servlet, HttpServletRequest request, HttpServletResponse response) throws ServletResponseException, IOException {
        if (!NullOrEmpty.nullOrEmpty(preHook)) {
            try { 
                Services services = services(request);
                OracleWebAgent owa = services.acquire(OracleWebAgent.class);
                if (owa.available()) {
                    Connection conn = services.acquire(Connection.class);
                    boolean continueProcessing = invokePreHook(conn, owa, request, response, preHook);
                    if (continueProcessing) {
                        return request;
                    } else {
                        return null;
                    }
                } else {
                    // When the agent is not available the hook is skipped with a warning, and the
                    // request goes on as if no hook were set.
                    services.acquire(Log.class).warning("Pre Hook can only be configured for Oracle connections, ignoring the Pre Hook on this request");
                    return request;
                }
            } catch (MissingDependencyException e) {
                // ignore
            } catch (SQLException e) {
                // Database errors raised by the hook call are turned into servlet response
                // exceptions.
                switch (e.getErrorCode()) {
                    default:
                        throw JDBCServletResponseExceptions.handle(e);
                }
            }
        }
        // Reached when no hook is configured or a dependency could not be acquired.
        return request;
    }


    private boolean invokePreHook(Connection conn, OracleWebAgent owa, HttpServletRequest request, HttpServletResponse response, String storedFunctionName) throws SQLException, IOException {
        // The agent is initialised before the call, and renderResponse reads it afterwards, so
        // this order must be kept.
        owa.init(request);
        // JDBC escape syntax for a function with one return value; a name such as pkg.check gives
        // "{? = call pkg.check}".
        String stmt = "{? = call " + storedFunctionName + "}";
        try (CallableStatement call = conn.prepareCall(stmt)) {
            call.registerOutParameter(1, Types.VARCHAR);
            call.execute();
            String text = call.getString(1);
            boolean continueProcessing = PrimitiveTypes.valueOf(text, Boolean.class);
            if (continueProcessing) {
                return true;
            } else {
                // When renderResponse reports true, a response was written and dispatch stops
                // without an error; otherwise the request is rejected as forbidden.
                if (owa.renderResponse(response)) {
                    return false;
                } else {
                    throw new ForbiddenException(Reason.reason("user", FORBIDDEN_BY_DISPATCH_HOOK));
                }
            }
        }
    }

    @Override
    public String preHook() {
        return preHook;
    }

}
