/*
 * Encrypts secrets for the time the program holds them and decrypts them again, using AES-GCM with
 * a 256-bit key made once, when the class is loaded. encrypt encodes the characters as UTF-8,
 * seals them with a fresh random nonce, and gives the nonce followed by the cipher text and tag as
 * Base64. decrypt reads the nonce back from the first twelve bytes and checks the tag before
 * giving the characters. Since the key lives only in memory, text made by another run of the
 * program can't be decrypted.
 */
package oracle.dbtools.common.secrets;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Keeps secrets, such as passwords typed on the command line, encrypted while the program holds
 * them. AES-GCM with a key made for each run of the program: the text is meant only for the
 * process that made it, and is never stored.
 */
@Provides
public class Secrets {

	@Inject
	public Secrets() {
	}

	public static Secrets getInstance() {
		return INSTANCE;
	}

	/**
	 * @return Base64 of the nonce followed by the cipher text
	 */
	public String encrypt(char[] secret) throws IOException {
		// Wrapping the array avoids building a String of the secret, which could not be wiped
		// afterwards.
		ByteBuffer plain = StandardCharsets.UTF_8.encode(CharBuffer.wrap(secret));
		byte[] bytes = new byte[plain.remaining()];
		plain.get(bytes);
		try {
			byte[] nonce = new byte[NONCE_LENGTH];
			// A new random nonce for each call means that encrypting the same secret twice gives
			// different texts.
			RANDOM.nextBytes(nonce);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, nonce));
			byte[] sealed = cipher.doFinal(bytes);
			// The output is the nonce followed by the sealed bytes, for example 5 UTF-8 bytes seal
			// to 21 bytes with the 16-byte tag, making 33 bytes and 44 Base64 characters.
			byte[] out = Arrays.copyOf(nonce, NONCE_LENGTH + sealed.length);
			System.arraycopy(sealed, 0, out, NONCE_LENGTH, sealed.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		} finally {
			// The plain bytes are wiped whether or not encryption succeeded.
			Arrays.fill(bytes, (byte) 0);
			Arrays.fill(plain.array(), (byte) 0);
		}
	}

	public char[] decrypt(String cipherText) throws IOException {
		try {
			byte[] in = Base64.getDecoder().decode(cipherText);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// The nonce is read from the first NONCE_LENGTH bytes; input shorter than that makes
			// the parameter spec throw IllegalArgumentException, which becomes the IOException
			// below.
			cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, in, 0, NONCE_LENGTH));
			// doFinal checks the GCM tag, so a changed text or one sealed under another key fails
			// here with a GeneralSecurityException.
			byte[] bytes = cipher.doFinal(in, NONCE_LENGTH, in.length - NONCE_LENGTH);
			CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
			Arrays.fill(bytes, (byte) 0);
			char[] secret = new char[chars.remaining()];
			chars.get(secret);
			Arrays.fill(chars.array(), '\0');
			return secret;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			// Bad Base64 also throws IllegalArgumentException, so every malformed input ends in
			// the same IOException.
			throw new IOException("Not a secret made by this program run", e);
		}
	}

	private static SecretKey newKey() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(256, RANDOM);
			return generator.generateKey();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int NONCE_LENGTH = 12;
	private static final int TAG_BITS = 128;
	/**
	 * RANDOM must be declared before KEY: static fields initialise in order, and newKey would
	 * otherwise find it null.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final SecretKey KEY = newKey();
	private static final Secrets INSTANCE = new Secrets();
}
