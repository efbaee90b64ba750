/*
 * Salted SHA-512 password hashing. encode(char[]) makes an 8-byte random salt and hashes the UTF-8
 * password followed by that salt, and verify repeats this with a stored salt. The string encode
 * and decode pair converts salt and hash to and from the text '{SSHA-512}' followed by Base64 of
 * the hash, then the salt. All hashing goes through one shared digest guarded by the class lock.
 */
package oracle.dbtools.common.credentials;

import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import oracle.dbtools.common.util.Base64;

public class SSHA {
    /**
     * 512 bits / 8 = 64 bytes, the size of a SHA-512 digest.
     */
    public static final int HASH_LENGTH = 512 / Byte.SIZE;
    public static byte[] decode(String encoded, final byte[] hashResult) {
        // Drops the first SSHA_TAG.length() characters, Base64-decodes the rest, copies its first
        // 64 bytes into hashResult and returns the remainder as the salt; with the 8-byte salts
        // made here, the decoded bytes number 72.
        String ssha = encoded.substring(SSHA_TAG.length());
        byte[] result = Base64.base64ToByteArray(ssha);
        byte[] salt = new byte[result.length - HASH_LENGTH];
        System.arraycopy(result, 0, hashResult, 0, HASH_LENGTH);
        System.arraycopy(result, HASH_LENGTH, salt, 0, result.length - HASH_LENGTH);
        return salt;
    }

    static String encode(byte[] salt, byte[] hash) {
        assert(hash.length == HASH_LENGTH);
        // The inverse of decode: the hash comes first and the salt after it, for example 64 + 8 =
        // 72 bytes before Base64.
        byte[] res = new byte[HASH_LENGTH + salt.length];
        System.arraycopy(hash, 0, res, 0, HASH_LENGTH);
        System.arraycopy(salt, 0, res, HASH_LENGTH, salt.length);
        String encoded = Base64.byteArrayToBase64(res);
        String out = SSHA_TAG.concat(encoded);
        return out;
    }
    
    static byte[][] encode(char[] credentials) {
    	SecureRandom rng = SharedSecureRandom.get();
    	byte[] salt = new byte[SALT_SIZE];
    	rng.nextBytes(salt);
    	byte[] hash = compute(salt, bytes(credentials));
    	return new byte[][] { salt, hash };
    }
    
    static boolean verify(byte[] salt, byte[] hash, char[] credentials) {
        byte[] newHash = compute(salt, bytes(credentials));
        return Arrays.equals(hash, newHash);
    }
    
    private static byte[] bytes(char[] credentials) {
    	CharBuffer charBuf = CharBuffer.wrap(credentials);
        java.nio.ByteBuffer encoded = UTF8.encode(charBuf);
        // The encoder's backing array can be longer than the encoded text, so only the bytes up to
        // limit are kept.
        byte[] bytes = Arrays.copyOf(encoded.array(), encoded.limit());
        return bytes;
    }
    
	private static byte[] compute(byte[] salt, byte[] password) {
		byte[] buff = new byte[password.length + salt.length];
		System.arraycopy(password, 0, buff, 0, password.length);
		System.arraycopy(salt, 0, buff, password.length, salt.length);
		byte[] hash = null;
		// A MessageDigest keeps internal state and this one is shared by all callers, so digesting
		// is serialized, and reset clears anything left over from an earlier use.
		synchronized(SSHA.class) {
			md.reset();
			hash = md.digest(buff);
		}
		return hash;
	}
    
    private static MessageDigest messageDigest() {
    	MessageDigest md = null;
    	try {
            md = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
           // leaves the digest null
        }
        return md;
    }
    
    public static final Charset UTF8 = Charset.forName("UTF-8");
    private static final MessageDigest md = messageDigest();
    private static final int SALT_SIZE = 8;
    private static final String SSHA_TAG = "{SSHA-512}";
}
