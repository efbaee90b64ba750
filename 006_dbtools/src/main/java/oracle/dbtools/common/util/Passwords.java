package oracle.dbtools.common.util;

import oracle.dbtools.common.secrets.Secrets;

/**
 * Hides passwords kept in parameter and configuration files. {@link #goingOut(String)} turns a
 * clear password into stored text, {@link #comingIn(String)} turns that text back. The scheme is
 * the program's own {@link Secrets} encryption.
 */
public final class Passwords {

	private Passwords() {
	}

	/**
	 * @param password The clear password
	 * @return The text to store
	 */
	public static String goingOut(String password) {
		if (password == null) {
			return null;
		}
		try {
			return Secrets.getInstance().encrypt(password.toCharArray());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * @param stored Text made by {@link #goingOut(String)}
	 * @return The clear password
	 */
	public static String comingIn(String stored) {
		if (stored == null) {
			return null;
		}
		try {
			return new String(Secrets.getInstance().decrypt(stored));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
