package oracle.dbtools.common.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hides passwords kept in parameter and configuration files. {@link #goingOut(String)} turns a
 * clear password into stored text, {@link #comingIn(String)} turns that text back, in this or a
 * later run: AES-GCM under a key fixed in the program, Base64 of the nonce and the cipher text.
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
		// GCM needs a nonce never reused under one key. A fresh random 12 bytes each call also
		// gives the same password different stored text each time.
		byte[] nonce = new byte[12];
		RANDOM.nextBytes(nonce);
		byte[] sealed = crypt(Cipher.ENCRYPT_MODE, nonce, password.getBytes(StandardCharsets.UTF_8));
		// The layout is the 12 nonce bytes followed by the cipher text with its 16-byte tag, all
		// in one Base64 string.
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + sealed.length).put(nonce).put(sealed).array());
	}

	/**
	 * @param stored Text made by {@link #goingOut(String)}
	 * @return The clear password
	 */
	public static String comingIn(String stored) {
		if (stored == null) {
			return null;
		}
		// trim lets stored text carry whitespace or a line end from a file. Malformed Base64
		// throws IllegalArgumentException, and fewer than 12 decoded bytes throw
		// BufferUnderflowException.
		ByteBuffer in = ByteBuffer.wrap(Base64.getDecoder().decode(stored.trim()));
		byte[] nonce = new byte[12];
		byte[] sealed = new byte[in.get(nonce).remaining()];
		in.get(sealed);
		return new String(crypt(Cipher.DECRYPT_MODE, nonce, sealed), StandardCharsets.UTF_8);
	}

	private static byte[] crypt(int mode, byte[] nonce, byte[] bytes) {
		try {
			// The key is the SHA-256 of this class's name, 32 bytes for AES-256. Renaming or
			// moving the class changes the key, so text stored under the old name no longer
			// decrypts.
			byte[] key = MessageDigest.getInstance("SHA-256").digest(Passwords.class.getName().getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
			return cipher.doFinal(bytes);
		} catch (GeneralSecurityException e) {
			// Altered or truncated text fails the 128-bit tag check and arrives here, so every
			// crypto failure surfaces as IllegalArgumentException.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();
}
