package oracle.dbtools.http.resources;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.http.errors.NotFoundException;

/**
 * Serves the file that a request's path names below the base path, with the media type of its
 * extension; a path ending in "/" serves that folder's {@value #INDEX}. A missing file is a 404.
 */
public final class HttpResourceHandler {

	static final String INDEX = "index.html";

	HttpResourceHandler(Resources resources, String basePath) {
		this.resources = resources;
		this.basePath = trim(basePath);
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// A request with no path info is taken as the root, so it serves the top-level index.
		String info = request.getPathInfo() == null ? "/" : request.getPathInfo();
		String path = trim(info);
		// The base path is stripped only at a segment boundary. With base "_/jet", "_/jetx/a.js"
		// is left whole and is looked up as it stands.
		if (!basePath.isEmpty()) {
			if (path.equals(basePath)) {
				path = "";
			} else if (path.startsWith(basePath + "/")) {
				path = path.substring(basePath.length() + 1);
			}
		}
		// The raw info, not the trimmed path, tells whether the request ended in "/". For example
		// "/docs/" serves "docs/index.html".
		if (path.isEmpty() || info.endsWith("/")) {
			path = path.isEmpty() ? INDEX : path + "/" + INDEX;
		}
		Resource resource = resources.get(path);
		if (resource == null) {
			throw new NotFoundException();
		}
		// The type comes from the name of the file served, so an index is typed by ".html". An
		// unknown extension falls back to application/octet-stream.
		String type = request.getServletContext().getMimeType(path);
		response.setContentType(type == null ? "application/octet-stream" : type);
		try (InputStream in = resource.inputStream()) {
			in.transferTo(response.getOutputStream());
		}
	}

	/**
	 * @return the path without its leading and trailing "/"
	 */
	private static String trim(String path) {
		int start = path.startsWith("/") ? 1 : 0;
		// The length check keeps "/" from being trimmed twice. It becomes "" rather than throwing.
		int end = path.length() > start && path.endsWith("/") ? path.length() - 1 : path.length();
		return path.substring(start, end);
	}

	private final Resources resources;
	private final String basePath;
}
