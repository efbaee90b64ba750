package oracle.dbtools.rest.resource.generator;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves a request from a handler's source of one source type, the {@code @Named} value of the
 * implementing class ({@code json/query}, {@code csv/query}, ...).
 */
public interface ResourceGenerator {
	void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;
}
