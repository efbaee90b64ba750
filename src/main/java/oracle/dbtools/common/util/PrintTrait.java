/*
 * Adapts any Appendable into a PrintTrait that passes every append call straight to it.
 */
package oracle.dbtools.common.util;

import java.io.IOException;

/**
 * Where a command writes its output.
 */
public interface PrintTrait extends Appendable {

	/**
	 * @return output written to the appendable
	 */
	static PrintTrait of(Appendable out) {
		return new PrintTrait() {
			@Override
			public PrintTrait append(CharSequence text) throws IOException {
				out.append(text);
				// Returning the wrapper rather than out keeps chained calls typed as PrintTrait.
				return this;
			}

			@Override
			public PrintTrait append(CharSequence text, int start, int end) throws IOException {
				out.append(text, start, end);
				return this;
			}

			@Override
			public PrintTrait append(char c) throws IOException {
				out.append(c);
				return this;
			}
		};
	}
}
