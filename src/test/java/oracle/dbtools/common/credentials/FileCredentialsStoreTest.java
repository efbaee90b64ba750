/*
 * Creates a user in a credentials file under a temporary folder and checks the line that gets
 * stored. It then rewrites the file with a comment line added and rereads it, checking the
 * password, the roles and the user list.
 */
package oracle.dbtools.common.credentials;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCredentialsStoreTest {

	@Test
	void storedUserIsReadBackAndChecksItsPassword(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("conf/credentials");
		// The conf folder does not exist yet; the file is read back right after, so createUser has
		// to make it.
		FileCredentialsStore.realm("test", file).createUser("alice", "a long password!".toCharArray(), "g1", "g2");

		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		// A stored line is user;{SSHA-512}base64 hash;comma-separated roles, so the password never
		// appears as given; the line itself is passed as the failure message.
		assertTrue(lines.get(0).matches("alice;\\{SSHA-512\\}[A-Za-z0-9+/=]+;g1,g2"), lines.get(0));

		// a comment line, even one holding the field separator, is not a user
		Files.write(file, ("# old;entry\n" + lines.get(0) + "\n").getBytes(StandardCharsets.UTF_8));
		Realm reread = FileCredentialsStore.realm("test", file);
		User alice = reread.user("alice");
		assertTrue(alice.validate("a long password!".toCharArray()));
		assertFalse(alice.validate("a long password?".toCharArray()));
		assertTrue(alice.isInRole("g2"));
		// Only alice is listed: the leading # line is skipped instead of being read as a user.
		assertArrayEquals(new String[] { "alice" }, reread.users().keySet().toArray());
	}
}
