package oracle.dbtools.http;

/**
 * HTTP status codes as written in a status line or a CGI {@code Status} header.
 */
public final class HttpStatusCode {

	private HttpStatusCode() {
	}

	/**
	 * @param status a status such as {@code 404 Not Found} or {@code 302}
	 * @return its code
	 * @throws NumberFormatException when it does not start with one
	 */
	public static int statusCode(String status) {
		final String text = status.trim();
		int end = 0;
		// Only the leading digits are read: "404 Not Found" gives 404, and " 302" gives 302 after
		// trimming. With no leading digit the string is empty, which parseInt rejects.
		while (end < text.length() && Character.isDigit(text.charAt(end))) {
			end++;
		}
		return Integer.parseInt(text.substring(0, end));
	}
}
