package oracle.dbtools.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleDriver;

/** A cloud wallet archive read into a script's context, and a data source connecting through it. */
class WalletUtilsTest {

    @TempDir
    Path folder;

    @Test
    void connectsToTheServiceThatTheWalletNames() throws Exception {
        String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
        try {
            try (Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/walletdb", "SYS", "sys");
                    Statement stmt = sys.createStatement()) {
                stmt.execute("CREATE USER ADMIN PASSWORD 'pw'");
            }
            Path zip = folder.resolve("Wallet_db.zip");
            try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("tnsnames.ora"));
                z.write(("db_high = (description=(address=(protocol=tcps)(port=1522)(host=cloud.example))"
                        + "(connect_data=(service_name=walletdb)))\n").getBytes(StandardCharsets.UTF_8));
                z.putNextEntry(new ZipEntry("cwallet.sso"));
                z.write(new byte[] { 1 });
            }
            ScriptRunnerContext ctx = new ScriptRunnerContext();
            ByteArrayOutputStream written = new ByteArrayOutputStream();
            ctx.setOutputStreamWrapper(new java.io.BufferedOutputStream(written));
            WalletUtils.setWallet(ctx, zip.toString(), WalletUtils.httpsProxy(ctx, "proxy.example:8080"));

            Properties props = new Properties();
            props.setProperty("user", "ADMIN");
            props.setProperty("password", "pw");
            try (Connection conn = WalletUtils.configureDataSource("db_high", props, ctx).getConnection();
                    ResultSet rs = conn.createStatement().executeQuery("select user from dual")) {
                rs.next();
                assertEquals("ADMIN", rs.getString(1));
            }
            assertEquals("db_high", WalletUtils.getCloudServiceAlias("jdbc:oracle:thin:@db_high", ctx));
            assertNull(WalletUtils.getCloudServiceAlias("db_low", ctx));

            WalletUtils.setWallet(ctx, "missing.zip", null);
            ctx.getOutputStream().flush();
            assertEquals("The wallet archive missing.zip cannot be read.\n", written.toString(StandardCharsets.UTF_8));
        } finally {
            if (before == null) {
                System.clearProperty(OracleDriver.FOLDER_PROPERTY);
            } else {
                System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
            }
        }
    }
}
