/*
 * Runs the config command end to end through Main.run against a temporary configuration folder,
 * then reads back the files it writes: plain pool settings in databases/sales/pool.xml, secrets in
 * that pool's wallet and file users in global/credentials. The config helper adds the fixed
 * leading arguments, so each test passes only the pool name, the action and its operands.
 * poolSetting rereads pool.xml on every call, so each assertion sees what the last command stored.
 * Commands that read input get it from a replaced System.in, which finally puts back so later
 * tests keep the real stream.
 */
package oracle.dbtools.jdbc.pools.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.credentials.FileCredentialsStore;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.entrypoint.Main;

/**
 * The {@code config} command as a user runs it.
 */
class LocalPoolConfigTest {

	/**
	 * JUnit gives each test instance a fresh empty folder, so settings written by one test are not
	 * seen by another.
	 */
	@TempDir
	Path conf;

	/**
	 * Builds the line --config <folder> config --db-pool followed by the caller's words, so
	 * config("sales", "set", "k", "v") runs as --config <folder> config --db-pool sales set k v;
	 * the tests treat exit code 0 as success and any other code as refusal.
	 */
	private int config(String... args) {
		String[] line = new String[args.length + 4];
		line[0] = "--config";
		line[1] = conf.toString();
		line[2] = "config";
		line[3] = "--db-pool";
		System.arraycopy(args, 0, line, 4, args.length);
		return Main.run(line);
	}

	/**
	 * Reads the sales pool file afresh; the tests expect get to give null for a key that is
	 * absent, which the delete and refusal checks rely on.
	 */
	private String poolSetting(String name) throws Exception {
		return ConfigurationMap.read(conf.resolve("databases/sales/pool.xml")).get(name);
	}

	@Test
	void setAndDeleteChangePoolXml() throws Exception {
		// Only global is created here; the tests then read databases/sales/pool.xml after the set
		// command has run.
		Files.createDirectories(conf.resolve("global"));
		assertEquals(0, config("sales", "set", "db.hostname", "dbhost"));
		assertEquals("dbhost", poolSetting("db.hostname"));

		assertEquals(0, config("sales", "delete", "db.hostname"));
		assertNull(poolSetting("db.hostname"));
		// A second delete of the same key has nothing to remove and must give a non-zero exit
		// code.
		assertNotEquals(0, config("sales", "delete", "db.hostname"));
	}

	@Test
	void setRefusesSecretsAndBadNames() throws Exception {
		// db.password is refused, and so is a name that starts with a digit and has an empty
		// segment between two dots; a dotted name with an underscore is accepted.
		assertNotEquals(0, config("sales", "set", "db.password", "secret"));
		assertNotEquals(0, config("sales", "set", "1.bad..name", "x"));
		assertEquals(0, config("sales", "set", "my.own_setting", "x"));
		assertNull(poolSetting("db.password"));
		assertEquals("x", poolSetting("my.own_setting"));
	}

	@Test
	void secretIsReadFromStdinIntoTheWallet() throws Exception {
		InputStream in = System.in;
		try {
			// The secret is typed with a trailing newline; the wallet must hold it without that
			// newline.
			System.setIn(new ByteArrayInputStream("s3cret\n".getBytes(StandardCharsets.UTF_8)));
			assertEquals(0, config("sales", "secret", "my.secret"));
		} finally {
			System.setIn(in);
		}
		assertEquals("s3cret", new String(Wallet.read(conf.resolve("databases/sales/wallet")).getSecret("my.secret")));
		// The secret must not also be written as a plain pool setting.
		assertNull(poolSetting("my.secret"));
	}

	@Test
	void fileUsersAreAddedAndDeleted() throws Exception {
		InputStream in = System.in;
		try {
			// The password is supplied on two lines for the user add command to read.
			System.setIn(new ByteArrayInputStream("pw\npw\n".getBytes(StandardCharsets.UTF_8)));
			assertEquals(0, Main.run("--config", conf.toString(), "config", "user", "add", "bob", "SQL Developer"));
		} finally {
			System.setIn(in);
		}
		Path file = conf.resolve("global/credentials");
		assertEquals(true, FileCredentialsStore.realm("users", file).user("bob").validate("pw".toCharArray()));
		assertEquals(0, Main.run("--config", conf.toString(), "config", "user", "list"));
		assertEquals(0, Main.run("--config", conf.toString(), "config", "user", "delete", "bob"));
		// After delete the realm gives null for bob.
		assertNull(FileCredentialsStore.realm("users", file).user("bob"));
	}
}
