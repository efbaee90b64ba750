package oracle.dbtools.apex;

import java.util.ArrayList;
import java.util.List;

/**
 * The web toolkit of the database (its {@code OWA} packages) as the gateway feeds it.
 */
public final class OWA {

	private OWA() {
	}

	/**
	 * The CGI environment handed to {@code owa.init_cgi_env}: names and values in the order they
	 * were set; a name may hold several values.
	 */
	public static final class Headers {

		/**
		 * Replaces every earlier value of the name; a new name goes last.
		 */
		public void setHeader(String name, String value) {
			// The name keeps its first position. With names A, B, A, setHeader(A, x) leaves A=x,
			// B.
			int at = names.indexOf(name);
			if (at < 0) {
				addHeader(name, value);
				return;
			}
			values.set(at, value);
			// Removing from the end leaves the indexes still to visit unshifted.
			for (int i = names.size() - 1; i > at; i--) {
				if (names.get(i).equals(name)) {
					names.remove(i);
					values.remove(i);
				}
			}
		}

		/**
		 * Adds a value of the name, after those it already has.
		 */
		public void addHeader(String name, String value) {
			names.add(name);
			values.add(value);
		}

		public int getSize() {
			return names.size();
		}

		/**
		 * Names and values line up by index, as init_cgi_env takes them.
		 */
		public String[] getNames() {
			return names.toArray(new String[0]);
		}

		public String[] getValues() {
			return values.toArray(new String[0]);
		}

		private final List<String> names = new ArrayList<>();
		private final List<String> values = new ArrayList<>();
	}
}
