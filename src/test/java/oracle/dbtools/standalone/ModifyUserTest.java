/*
 * Runs the user command of Main in two ways. On a terminal, a separate JVM is started under
 * script(1) and the password is typed twice on its input. The resulting credentials file must not
 * hold the password in plain text, yet must validate it and give the user the Administrator role.
 * Without a console, Main.run in this JVM must fail, print the NEEDCONSOLE message to standard
 * error and write no credentials file.
 */
package oracle.dbtools.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.credentials.User;
import oracle.dbtools.entrypoint.Main;

/**
 * The user command, run as a user runs it.
 */
class ModifyUserTest {

	@TempDir
	Path conf;

	/**
	 * The program runs on a real terminal made by script(1); the password is typed twice.
	 */
	@Test
	void createsUserFromPasswordTypedTwice() throws Exception {
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		String command = java + " -cp " + System.getProperty("java.class.path") + " " + Main.class.getName()
				+ " --config " + conf + " user bob Administrator";
		// script -q -e -c runs the command on a pseudo-terminal and sends its typescript to
		// /dev/null; -e passes on the child's exit code, which is checked below. Merging error
		// output into standard output means all of it is read from one stream.
		Process process = new ProcessBuilder("script", "-qec", command, "/dev/null").redirectErrorStream(true).start();
		try (OutputStream in = process.getOutputStream()) {
			// Closing the input after both lines sends end of file, so the child cannot wait for
			// more input.
			in.write("s3cret\ns3cret\n".getBytes(StandardCharsets.UTF_8));
		}
		// The output is read to its end before waitFor, which keeps the child from blocking on a
		// full pipe.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// waitFor returns false if the process is still running after 60 seconds.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue(), output);

		Path credentials = conf.resolve("credentials");
		assertFalse(Files.readString(credentials).contains("s3cret"));
		User bob = ModifyUser.realm(credentials).user("bob");
		assertTrue(bob.validate("s3cret".toCharArray()));
		assertTrue(bob.isInRole("Administrator"));
	}

	@Test
	void needsConsole() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		int code;
		// Standard error is redirected only around the call and restored in finally, so a failure
		// cannot leave later code writing into the buffer.
		System.setErr(new PrintStream(captured, true));
		try {
			code = Main.run("--config", conf.toString(), "user", "bob", "Administrator");
		} finally {
			System.setErr(err);
		}
		assertNotEquals(0, code);
		assertTrue(captured.toString().contains(StandaloneMessages.getString("NEEDCONSOLE")), captured.toString());
		assertFalse(Files.exists(conf.resolve("credentials")));
	}
}
