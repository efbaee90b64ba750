/*
 * Splits the config command's arguments into a sub-command and its argument count, then writes to
 * a pool's settings, to the global settings or to the users of the credentials file. A pool exists
 * only when its folder holds the pool settings file. Setting a value or secret for a missing pool
 * first creates the folder and an empty settings file. Secrets are stored as "@" followed by their
 * Passwords.goingOut form. Every sub-command needs the configuration folder, and the command fails
 * before any change when it is missing.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.cmdline.io.CommandPrompt;
import oracle.dbtools.common.di.Container;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.PrintTrait;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.jdbc.pools.JDBCPoolMessages;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * The {@code config} command: {@code set <key> <value>}, {@code secret <key> [<value>]} (the value
 * is asked for when not given), {@code delete <key>} change the settings of the pool named by
 * {@code --db-pool} (the default pool when left out) or, with {@code --global}, the global
 * settings; {@code user add|get|delete|list} change the users of the credentials file.
 */
@Provides
@Command(name = "config", description = @TranslatableText(type = JDBCPoolMessages.class, id = "LOCAL_POOL_CONFIG_DESCRIPTION"), options = {
		@Option(name = "db-pool", description = @TranslatableText(type = JDBCPoolMessages.class, id = "LOCAL_POOL_CONFIG_DB_POOL")),
		@Option(name = "global", hasArgument = false, description = @TranslatableText(type = JDBCPoolMessages.class, id = "LOCAL_POOL_CONFIG_GLOBAL")) }, arguments = {
				@Argument(name = "arguments", type = String[].class, description = @TranslatableText(type = JDBCPoolMessages.class, id = "LOCAL_POOL_CONFIG_ARGUMENTS")) })
public class LocalPoolConfig implements CommandProvider {

	@Inject
	LocalPoolConfig(LocalPoolConfigDependencies deps, InstanceLocator container, SystemState system,
			@Optional @Named("conf-folder") Path confFolder) {
		this.deps = deps;
		// Setting definitions come only from a Container, and any other locator leaves this map
		// empty. In that case delete treats db.password as the only secret key.
		this.settings = container instanceof Container ? ((Container) container).settings() : Collections.emptyMap();
		this.system = system;
		this.confFolder = confFolder;
	}

	@Override
	public void execute(Map<String, Object> values) throws Exception {
		final String[] args = (String[]) values.getOrDefault("arguments", new String[0]);
		final String pool = (String) values.get("db-pool");
		final boolean global = Boolean.TRUE.equals(values.get("global"));
		// Checked first, so that no pool path is resolved and no file is written without a
		// configuration folder. The user and global delete paths also resolve from this folder.
		if (confFolder == null) {
			throw new IllegalArgumentException("No configuration folder: give --config <folder>.");
		}
		// A pool name is resolved as a folder under the pools folder, so --db-pool hr gives
		// <pools>/hr.
		final Path poolFolder = pool == null ? deps.defaultPoolFolder() : deps.poolsFolder().resolve(pool);
		final String command = args.length > 0 ? args[0] : "";
		// The switch key joins the sub-command and the count of its arguments: "set db.port 1522"
		// gives "set/2". No arguments gives "/-1", and any unknown shape ends in the usage error.
		switch (command + "/" + (args.length - 1)) {
		case "set/2":
			// With --global, LocalPoolSettings targets the global settings and the pool folder is
			// not created.
			settings(poolFolder, global).updateSetting(args[1], args[2], true);
			break;
		case "secret/1":
		case "secret/2":
			// When only the key is given, the value is asked for at the console.
			final String secret = args.length > 2 ? args[2] : ask(args[1]);
			ensurePool(poolFolder);
			// The global flag is not passed here, so the secret always goes to the pool's settings
			// as "@" plus the Passwords.goingOut form of the clear value.
			settings(poolFolder, false).updateSecret(args[1], "@" + Passwords.goingOut(secret));
			break;
		case "delete/1":
			delete(args[1], pool, poolFolder, global);
			break;
		case "user/1":
		case "user/2":
		case "user/3":
			// Passes the arguments after "user", so "user add name x" reaches user() as {add,
			// name, x}. execute routes only user/1 to user/3 here, so args[0] always exists.
			user(Arrays.copyOfRange(args, 1, args.length));
			break;
		default:
			throw new IllegalArgumentException(JDBCPoolMessages.getString("LOCAL_POOL_CONFIG_USAGE"));
		}
	}

	// A pool write needs the pool to exist, so it is made first; global writes skip this step.
	private LocalPoolSettings settings(Path poolFolder, boolean global) throws Exception {
		if (!global) {
			ensurePool(poolFolder);
		}
		return LocalPoolSettings.builder(deps, settings).poolFolder(poolFolder).global(global).build();
	}

	/**
	 * A pool is a folder with a {@code pool.xml}; setting a value of a new pool makes it.
	 */
	private static void ensurePool(Path poolFolder) throws Exception {
		if (!LocalPoolLocator.isPoolFolder(poolFolder)) {
			Files.createDirectories(poolFolder);
			// The new settings file holds an empty configuration map. An existing pool folder is
			// left untouched.
			try (InputStream in = ConfigurationMap.empty().asInputStream()) {
				Files.copy(in, poolFolder.resolve(LocalPoolLocator.POOL_CONF_FILE));
			}
		}
	}

	private String ask(String key) throws Exception {
		final char[] secret = CommandConsole.using(Secrets.getInstance(), system.console())
				.get(CommandPrompt.storedPassword(key, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_SECRET_PROMPT", key)))
				.get();
		// A null answer ends the command with RedirectStdinException instead of storing an empty
		// secret.
		if (secret == null) {
			throw new RedirectStdinException();
		}
		return new String(secret);
	}

	private void delete(String key, String pool, Path poolFolder, boolean global) throws Exception {
		// A global delete fails when the global settings lack the key.
		if (global) {
			if (deps.globalSettings().get(key) == null) {
				throw new SettingNotFoundException("delete", key, confFolder.resolve("global"));
			}
			deps.remove(key);
		} else {
			final LocalPoolLocator locator = new LocalPoolLocator(deps.globalSettings(), deps.wallets(), null, poolFolder);
			final ConfigurationSetting setting = settings.get(key);
			// db.password counts as secret even with no definition known. Other keys are secret
			// only when their definition is marked secure.
			final boolean secret = "db.password".equals(key) || (setting != null && setting.isSecure());
			// A secret only needs the pool folder to exist. A plain key must also be present in
			// poolSpecificSettings(), so a value set only globally is reported as not found.
			if (!locator.isPoolFolder() || (!secret && locator.poolSpecificSettings().get(key) == null)) {
				// The message names the pool as given, or the locator's name when the default pool
				// was used.
				throw new SettingNotFoundException("delete", key, pool == null ? locator.name() : pool, poolFolder);
			}
			if (secret) {
				settings(poolFolder, false).removeSecret(key);
			} else {
				locator.remove(key);
			}
		}
		// Reached only after the removal succeeded, because every failure above throws first.
		deps.log().info(JDBCPoolMessages.format("LOCAL_POOL_CONFIG_DELETED", key));
	}

	private void user(String[] args) throws Exception {
		final UserCredential.Builder builder = UserCredential.builder(deps.log(), PrintTrait.of(System.out)).path(confFolder);
		// Uses the same key scheme as execute: add takes a name and one more argument, get and
		// delete take a name, and list takes nothing.
		switch (args[0] + "/" + (args.length - 1)) {
		case "add/2":
			// add reads the password through the console and passes the third argument along with
			// it.
			builder.name(args[1]).build().addUser(CommandConsole.using(Secrets.getInstance(), system.console()), args[2]);
			break;
		case "get/1":
			builder.name(args[1]).build().getUser();
			break;
		case "delete/1":
			builder.name(args[1]).build().removeUser();
			break;
		case "list/0":
			builder.build().listUsers();
			break;
		default:
			throw new IllegalArgumentException(JDBCPoolMessages.getString("LOCAL_POOL_CONFIG_USAGE"));
		}
	}

	private final LocalPoolConfigDependencies deps;
	private final Map<String, ConfigurationSetting> settings;
	private final SystemState system;
	private final Path confFolder;
}
