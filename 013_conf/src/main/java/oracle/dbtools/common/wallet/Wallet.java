package oracle.dbtools.common.wallet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Stand-in for the database maker's secure wallet format: this wallet is a plain Java properties
 * file of {@code alias=secret} entries, not encrypted. A wallet folder holds it as
 * {@code cwallet.sso}.
 */
public final class Wallet {

	public static Wallet read(Path folder) throws IOException {
		try (InputStream in = Files.newInputStream(folder.resolve(WALLET_FILE))) {
			return read(in);
		}
	}

	public static Wallet read(InputStream in) throws IOException {
		Properties entries = new Properties();
		entries.load(in);
		return new Wallet(entries);
	}

	/**
	 * @return the secret stored under the alias, or null
	 */
	public char[] getSecret(String alias) {
		String secret = entries.getProperty(alias);
		return null == secret ? null : secret.toCharArray();
	}

	private Wallet(Properties entries) {
		this.entries = entries;
	}

	private final Properties entries;

	private static final String WALLET_FILE = "cwallet.sso";
}
