/*
 * Writes two zip archives into a temporary folder; both hold a tnsnames.ora with two aliases, and
 * only one also holds a wallet file. It loads them through WalletUtils, with the script context's
 * current directory set to that folder. With the wallet archive it checks the alias names, the
 * alias lookup and a data source that connects by alias. With the archive lacking a wallet it
 * checks the message written to the context output and that no archive is recorded on the context.
 * The driver folder property is restored at the end.
 */
package oracle.dbtools.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.jdbc.wallet.OracleWalletArchive;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleDriver;

/**
 * A cloud wallet archive: its service names, and a data source for one of them on the stand-in.
 */
class WalletUtilsTest {

	@Test
	void connectsThroughWalletAlias(@TempDir Path folder) throws Exception {
		// Names such as wallet.zip are relative, resolved against the CD property set on the
		// context below.
		zip(folder.resolve("wallet.zip"), true);
		zip(folder.resolve("nowallet.zip"), false);
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try {
			ScriptRunnerContext ctx = new ScriptRunnerContext();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Context output goes to a byte buffer so the test can read messages; the wrapper is
			// buffered, so it must be flushed before the bytes are read.
			ctx.setOutputStreamWrapper(new BufferedOutputStream(bytes));
			ctx.putProperty(ScriptRunnerContext.CD, folder.toString());
			OracleWalletArchive archive = WalletUtils.setWallet(ctx, "wallet.zip", null);
			assertEquals(Set.of("CLOUD_HIGH", "CLOUD_LOW"), archive.getTNSNames().nsNames());
			// The lower-case name cloud_high still finds the alias; the result is upper-cased
			// before comparing.
			assertEquals("CLOUD_HIGH", WalletUtils.getCloudServiceAlias("cloud_high", ctx).toUpperCase());
			// A full JDBC URL is not taken as an alias, so no alias is returned.
			assertNull(WalletUtils.getCloudServiceAlias("jdbc:oracle:thin:@localhost:1521/x", ctx));
			Properties props = new Properties();
			props.setProperty("user", "SYS");
			props.setProperty("password", "sys");
			// The data source connects through the cloud_high alias, and selecting user confirms
			// the session is SYS.
			try (Connection conn = WalletUtils.configureDataSource("cloud_high", props, ctx).getConnection();
					ResultSet rs = conn.createStatement().executeQuery("select user from dual")) {
				rs.next();
				assertEquals("SYS", rs.getString(1));
			}
			// A name with no file behind it, on a fresh context, must not throw; the test only
			// needs the call to return.
			WalletUtils.setWallet(new ScriptRunnerContext(), "nosuch.zip", null);
			ScriptRunnerContext other = new ScriptRunnerContext();
			ByteArrayOutputStream otherBytes = new ByteArrayOutputStream();
			other.setOutputStreamWrapper(new BufferedOutputStream(otherBytes));
			other.putProperty(ScriptRunnerContext.CD, folder.toString());
			WalletUtils.setWallet(other, "nowallet.zip", null);
			// Flushes the buffered wrapper, or the message might still sit in its buffer when
			// otherBytes is read.
			other.getOutputStream().flush();
			assertTrue(otherBytes.toString(StandardCharsets.UTF_8).contains("holds no tnsnames.ora or no wallet"));
			// No archive property is set when the archive has no wallet.
			assertNull(other.getProperty("script.runner.walletarchive.zip"));
		} finally {
			if (before == null) {
				System.clearProperty(OracleDriver.FOLDER_PROPERTY);
			} else {
				System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
			}
		}
	}

	private static void zip(Path file, boolean withWallet) throws Exception {
		try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
			// Both archives carry the same two aliases, so the wallet entry is the only difference
			// between them.
			zip.putNextEntry(new ZipEntry("tnsnames.ora"));
			zip.write(("cloud_high = (description=(address=(protocol=tcps)(port=1522)(host=db.example))"
					+ "(connect_data=(service_name=cloud)))\ncloud_low = (description=(address=(host=db.example))"
					+ "(connect_data=(service_name=cloud_low)))\n").getBytes(StandardCharsets.UTF_8));
			if (withWallet) {
				zip.putNextEntry(new ZipEntry("cwallet.sso"));
				zip.write(new byte[] { 1, 2, 3 });
			}
		}
	}
}
