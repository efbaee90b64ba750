/*
 * Checks the command-line entry point: how a command's declared options and arguments are parsed
 * into a map of names to values, and what run returns and prints when the command is unknown or
 * lacks an argument. The two run tests swap System.out for an in-memory stream and put the old
 * stream back in a finally block, so the printed text can be checked without the redirect reaching
 * later tests.
 */
package oracle.dbtools.entrypoint;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.CommonMessages;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

class MainTest {

	/**
	 * Declares one typed option, one flag that takes no value, one single argument and one array
	 * argument, so one parse covers each kind; the body is empty because only the annotation is
	 * read.
	 */
	@Command(name = "sample", description = @TranslatableText(type = CommonMessages.class, id = "sample"), //
			options = { @Option(name = "port", type = Integer.class, description = @TranslatableText(type = CommonMessages.class, id = "port")),
					@Option(name = "force", hasArgument = false, description = @TranslatableText(type = CommonMessages.class, id = "force")) }, //
			arguments = { @Argument(name = "user", description = @TranslatableText(type = CommonMessages.class, id = "user")),
					@Argument(name = "roles", type = String[].class, description = @TranslatableText(type = CommonMessages.class, id = "roles")) })
	static class Sample {
	}

	@Test
	void parsesOptionsAndArguments() {
		Command command = Sample.class.getAnnotation(Command.class);
		// Index 1 skips the command name at position 0. Traced by the assertions: --port 8081
		// becomes the Integer 8081, --force becomes TRUE even though it sits between arguments,
		// the first bare word fills user, and the remaining two words are gathered into the roles
		// array.
		Map<String, Object> values = Main.parse(command,
				new String[] { "sample", "--port", "8081", "bob", "--force", "admin", "dev" }, 1, List.of());
		assertEquals(8081, values.get("port"));
		assertEquals(Boolean.TRUE, values.get("force"));
		assertEquals("bob", values.get("user"));
		assertArrayEquals(new String[] { "admin", "dev" }, (String[]) values.get("roles"));
		// An option the command does not declare makes parse throw instead of being ignored.
		assertThrows(IllegalArgumentException.class,
				() -> Main.parse(command, new String[] { "sample", "--nope", "1" }, 1, List.of()));
	}

	@Test
	void unknownCommandPrintsTheCommands(@TempDir Path conf) {
		PrintStream out = System.out;
		ByteArrayOutputStream help = new ByteArrayOutputStream();
		System.setOut(new PrintStream(help, true));
		try {
			// An unknown command gives exit code 2, and the printed listing shows each command
			// with its argument usage and typed options.
			assertEquals(2, Main.run("--config", conf.toString(), "no-such-command"));
		} finally {
			System.setOut(out);
		}
		String text = help.toString();
		assertTrue(text.contains("  standalone"), text);
		assertTrue(text.contains("  user <user> <roles>..."), text);
		assertTrue(text.contains("--port <Integer>"), text);
	}

	@Test
	void missingArgumentPrintsTheUsage(@TempDir Path conf) {
		PrintStream out = System.out;
		ByteArrayOutputStream usage = new ByteArrayOutputStream();
		System.setOut(new PrintStream(usage, true));
		try {
			// The static command is given without its required location, so run returns 2 and the
			// output begins with that command's usage line.
			assertEquals(2, Main.run("--config", conf.toString(), "static"));
		} finally {
			System.setOut(out);
		}
		String text = usage.toString();
		assertTrue(text.startsWith("  static <location>"), text);
	}
}
