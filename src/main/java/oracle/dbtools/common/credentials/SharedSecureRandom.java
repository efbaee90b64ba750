/*
 * Hands out one process-wide SecureRandom, created and drawn from once when the class loads.
 */
package oracle.dbtools.common.credentials;

import java.security.SecureRandom;

public final class SharedSecureRandom {
	public final static SecureRandom get() {
		return secureRandom;
	}
	private final static SecureRandom secureRandom = new SecureRandom();
	
	static {
		byte[] key = new byte[64];
		secureRandom.nextBytes(key);
	}
}
