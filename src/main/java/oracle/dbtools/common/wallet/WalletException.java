package oracle.dbtools.common.wallet;

import java.io.IOException;

/**
 * A wallet that cannot answer a request.
 */
public class WalletException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Being an IOException, it is caught by any handler of IOException.
	 */
	public WalletException(String message) {
		super(message);
	}
}
