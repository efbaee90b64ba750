package oracle.dbtools.apex.statistics;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.HttpOutput;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.util.Callback;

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
		// Stays 0 in the log line only when the chain throws something not caught below, such as
		// an Error.
		int status = 0;
		// Counted before the try, so the finally below always reaches an end for it, either
		// directly or through the interceptor.
		statistics.requestStarted();
		try {
			chain.doFilter(request, response);
			status = ((HttpServletResponse) response).getStatus();
		} catch (IOException | ServletException | RuntimeException e) {
			// A ServletResponseException carries its own status; any other exception counts as
			// 500.
			status = e instanceof ServletResponseException ? ((ServletResponseException) e).statusCode() : 500;
			statistics.error(http.getMethod() + " " + http.getRequestURI() + " " + status + ": " + e);
			// Rethrown so the container still handles it; the finally block still records the
			// request's end.
			throw e;
		} finally {
			final String line = http.getMethod() + " " + http.getRequestURI() + " " + status + " ";
			// This is null when the request is not Jetty's own; the request then ends at once with
			// 0 bytes.
			final Request base = Request.getBaseRequest(request);
			final HttpOutput out = base == null ? null : base.getResponse().getHttpOutput();
			// A closed output means the response is already fully written, so the bytes counted
			// now are final.
			if (out == null || out.isClosed()) {
				final long millis = System.currentTimeMillis() - start;
				statistics.requestEnded(millis, out == null ? 0 : out.getWritten(), line + millis + "ms");
			} else {
				// counted as the response ends, once the web application has written its error page too
				final HttpOutput.Interceptor next = out.getInterceptor();
				out.setInterceptor(new HttpOutput.Interceptor() {
					@Override
					public void write(ByteBuffer content, boolean complete, Callback callback) {
						if (complete) {
							final long millis = System.currentTimeMillis() - start;
							statistics.requestEnded(millis, out.getWritten(), line + millis + "ms");
						}
						// Passes the content on to the interceptor that was in place before, so
						// output still reaches the client.
						next.write(content, complete, callback);
					}

					@Override
					public HttpOutput.Interceptor getNextInterceptor() {
						return next;
					}

					@Override
					public boolean isOptimizedForDirectBuffers() {
						return next.isOptimizedForDirectBuffers();
					}
				});
			}
		}
	}

	@Override
	public void destroy() {
	}
}
