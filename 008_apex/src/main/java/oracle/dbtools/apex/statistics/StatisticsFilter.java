package oracle.dbtools.apex.statistics;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;

import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Counts each request of the web application in {@link Statistics}: its time, the bytes of its
 * body (as the embedded server counted them), its log line, and the error it ended with. It comes
 * first among the filters, so every request is counted.
 */
@Provides(Filter.class)
@ApplicationScoped
@Priority(1)
public class StatisticsFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		final Statistics statistics = Statistics.getInstance();
		final HttpServletRequest http = (HttpServletRequest) request;
		final long start = System.currentTimeMillis();
		int status = 0;
		statistics.requestStarted();
		try {
			chain.doFilter(request, response);
			status = ((HttpServletResponse) response).getStatus();
		} catch (IOException | ServletException | RuntimeException e) {
			status = e instanceof ServletResponseException ? ((ServletResponseException) e).statusCode() : 500;
			statistics.error(http.getMethod() + " " + http.getRequestURI() + " " + status + ": " + e);
			throw e;
		} finally {
			final long millis = System.currentTimeMillis() - start;
			final Request base = Request.getBaseRequest(request);
			statistics.requestEnded(millis, base == null ? 0 : base.getResponse().getContentCount(),
					http.getMethod() + " " + http.getRequestURI() + " " + status + " " + millis + "ms");
		}
	}

	@Override
	public void destroy() {
	}
}
