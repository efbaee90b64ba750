package oracle.dbtools.common.headers;

/**
 * Character classes of the HTTP header grammars.
 */
public enum HttpCharacterClasses {
	/** RFC 6265 cookie-octet: visible US-ASCII except '"', ',', ';' and '\'. */
	COOKIE_OCTET {
		@Override
		public boolean matches(int c) {
			// Excludes space (0x20), control characters, DEL (0x7f) and everything above ASCII, so
			// "é" fails.
			return c > 0x20 && c < 0x7f && c != '"' && c != ',' && c != ';' && c != '\\';
		}
	},
	/** RFC 5987 attr-char: letters, digits and !#$&+-.^_`|~ . */
	ATTR_CHAR {
		@Override
		public boolean matches(int c) {
			// ASCII only: letters outside a to z and A to Z fail.
			return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "!#$&+-.^_`|~".indexOf(c) >= 0;
		}
	};

	public abstract boolean matches(int c);
}
