package oracle.dbtools.conf.wallets;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Reads and writes the wallets of configuration folders: the wallet of folder {@code f} is
 * {@code f/wallet/cwallet.sso}, as for the global folder.
 */
@Provides
public class Wallets {

	/**
	 * @return the folder's wallet, null when it has none
	 */
	public Wallet read(Path folder) throws IOException {
		Path walletFolder = folder.resolve(WALLET_FOLDER);
		// Only the presence of cwallet.sso decides. A wallet folder without that file counts as no
		// wallet, and the method returns null.
		return Files.isRegularFile(walletFolder.resolve(WALLET_FILE)) ? Wallet.read(walletFolder) : null;
	}

	/**
	 * Replaces the folder's wallet.
	 */
	public void write(Path folder, Wallet wallet) throws IOException {
		// createDirectories returns the wallet folder. newOutputStream truncates an existing
		// cwallet.sso, so the wallet is replaced in place.
		Path walletFolder = Files.createDirectories(folder.resolve(WALLET_FOLDER));
		try (OutputStream out = Files.newOutputStream(walletFolder.resolve(WALLET_FILE))) {
			wallet.write(out);
		}
	}

	private static final String WALLET_FILE = "cwallet.sso";
	private static final String WALLET_FOLDER = "wallet";
}
