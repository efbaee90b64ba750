/*
 * Writes settings files into a temporary folder and reads them back through ConfigurationContext.
 * The first test covers the current layout: global settings plus an override given to the builder,
 * a pool file merged over the global settings, and changes written through LocalConfiguration that
 * show up after ensureLatest. The second test gives the folder as a config-dir property together
 * with a context path, and the context finds the legacy home named after that path.
 */
package oracle.dbtools.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.conf.fs.LocalConfiguration;
import oracle.dbtools.plugin.api.conf.Configuration;

class ConfigurationContextTest {

	@TempDir
	Path conf;

	@Test
	void readsGlobalAndPoolSettingsAndWritesSetValues() throws Exception {
		write(conf.resolve("global/settings.xml"), "a", "global-a", "b", "global-b");
		write(conf.resolve("databases/default/pool.xml"), "b", "pool-b");

		// The override adds c although no file holds it, and global.get returns it next to the
		// file values.
		ConfigurationContext ctx = ConfigurationContext.builder().using(conf).override("c", "override-c").build();
		Configuration global = ctx.globalSettings();
		assertFalse(ctx.isLegacy());
		assertEquals(conf, ctx.folder());
		// b comes from the global file, not the pool file: globalSettings does not merge in pool
		// values.
		assertEquals("global-b", global.get("b"));
		assertEquals("override-c", global.get("c"));

		// the pool's settings over the global ones, as 019 LocalPoolLocator merges them
		ConfigurationMap pool = ConfigurationMap.read(conf.resolve("databases/default/pool.xml"));
		// clear empties the builder, then global is added and pool after it, so on a clash the
		// later value wins: b becomes pool-b, while a stays global-a.
		ConfigurationMap merged = pool.modify().clear().add(global).add(pool).build();
		assertEquals("global-a", merged.get("a"));
		assertEquals("pool-b", merged.get("b"));

		((LocalConfiguration) global).set("a", "changed");
		((LocalConfiguration) global).remove("b");
		// ensureLatest gives a context that reads the files again, so the new values show that set
		// and remove were saved.
		Configuration reread = ctx.ensureLatest().globalSettings();
		assertEquals("changed", reread.get("a"));
		assertEquals(null, reread.get("b"));
	}

	@Test
	void configDirGivesLegacyHomeUnderContextPath() throws Exception {
		Path home = conf.resolve("ords");
		write(home.resolve("defaults.xml"), "jdbc.MaxLimit", "20");
		Files.createDirectories(home.resolve("standalone"));
		Files.createFile(home.resolve("standalone/standalone.properties"));

		// With /ords as the context path and the config dir as the parent, the home is the ords
		// folder; the test creates defaults.xml and standalone/standalone.properties there and
		// expects a legacy context.
		ConfigurationContext ctx = ConfigurationContext.builder()
				.using("/ords", Map.of(ConfigurationContext.CONFIG_DIR_PROP, conf.toString())).build();
		assertTrue(ctx.isLegacy());
		// Compared with the real path, as the context reports the folder in resolved form.
		assertEquals(home.toRealPath(), ctx.folder());
		assertEquals("20", ctx.globalSettings().get("jdbc.MaxLimit"));
	}

	private static void write(Path file, String... entries) throws IOException {
		ConfigurationMap.Builder b = ConfigurationMap.builder();
		// Entries come as name and value pairs, so an odd count fails on entries[i + 1].
		for (int i = 0; i < entries.length; i += 2) {
			b.add(entries[i], entries[i + 1]);
		}
		Files.createDirectories(file.getParent());
		// Files.copy fails if the target already exists, so each path is written only once per
		// test.
		Files.copy(b.build().asInputStream(), file);
	}
}
