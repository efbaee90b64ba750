/*
 * Defines a response cookie and the Builder that assembles it. Callers set the name, value,
 * domain, path, max age and SameSite, optionally tie the builder to a request, and build. They
 * then call add to put the cookie on a response.
 */
package oracle.dbtools.http.cookies;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.builder.CanBuild;

/**
 * Facilitates adding Set-Cookie headers to a response.
 *
 *
 */
public interface HttpResponseCookie extends HttpCookie {
	/**
	 * The allowable values for the SameSite directive.
	 */
	public static enum SameSite implements CharSequence {
		LAX("Lax"),
		NONE("None"),
		STRICT("Strict");

		private final String text;

		private SameSite(String value) {
			text = value;
		}

		/**
		 * The CharSequence methods all delegate to the directive text, so a constant can be used
		 * wherever text is expected; STRICT has length 6.
		 */
		public char charAt(int index) {
			return text().charAt(index);
		}

		public int length() {
			return text().length();
		}

		public CharSequence subSequence(int start, int end) {
			return text().subSequence(start, end);
		}
		
		public String text() {
			return text;
		}

		public String toString() {
			return text();
		}
	}

	public static interface Builder extends CanBuild<HttpResponseCookie> {
		Builder forRequest(HttpServletRequest request);
		
		Builder maxAge(long value);

		Builder domain(String value);

		Builder path(String value);

		Builder sameSite(SameSite value);

		Builder value(String value);
		
		Builder name(String value);
	}
	
	void add(HttpServletResponse response);

    String domain();

    long maxAge();

    String path();
    
    SameSite sameSite();
}
