/*
 * Round-trips a secret through Values: the cipher text must not contain the plain text, two
 * encryptions of the same secret must differ, and decrypting returns the original characters.
 */
package oracle.dbtools.cmdline.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class ValuesTest {

	@Test
	void secretIsEncryptedAndDecryptedBack() throws Exception {
		Values values = Values.getInstance();
		String cipherText = values.asSecret("s3cret!".toCharArray());

		assertFalse(cipherText.contains("s3cret"));
		assertNotEquals(cipherText, values.asSecret("s3cret!".toCharArray()));
		assertArrayEquals("s3cret!".toCharArray(), values.secret(cipherText.toCharArray()));
	}
}
