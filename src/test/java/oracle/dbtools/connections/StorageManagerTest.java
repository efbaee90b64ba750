/*
 * Uses a StorageManager with autosave on to put two connections and remove one, then checks the
 * JSON file it wrote. A second manager reads the file, and only hr remains. Setting a location
 * that points at broken JSON throws StorageException.
 */
package oracle.dbtools.connections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A connection store in connections.json: saved as changes are made, and read back.
 */
class StorageManagerTest {

	@Test
	void savesAndReadsConnections(@TempDir Path folder) throws Exception {
		Location location = new Location(folder.resolve("store").resolve(StorageManager.DEFAULT_CONNECTIONS_FILENAME));
		// With autosave on, each put and remove is written straight away, so the file can be read
		// with no save call.
		StorageManager manager = StorageManager.builder().location(location).autosave(true).build();
		Storage<Map<String, Object>> oracle = manager.getStorage("oracle");
		oracle.put("hr", Map.of("url", "jdbc:oracle:thin:@localhost:1521/xe", "user", "HR"));
		oracle.put("scott", Map.of("user", "SCOTT"));
		oracle.remove("scott");
		String json = Files.readString(folder.resolve("store/connections.json"));
		// Entries are stored with a name field; the whole file content is the failure message.
		assertTrue(json.contains("\"name\":\"hr\""), json);

		// A new manager without autosave reads the same file, so names shows only what was saved.
		Storage<Map<String, Object>> read = StorageManager.builder().location(location).build().getStorage("oracle");
		assertEquals(List.of("hr"), read.names());
		assertEquals("HR", read.get("hr").get("user"));
		assertNull(read.get("scott"));
		Files.writeString(folder.resolve("bad.json"), "{\"connections\": [");
		// location itself throws before build is ever called, so the file is read as soon as the
		// location is set.
		assertThrows(StorageException.class, () -> StorageManager.builder().location(new Location(folder.resolve("bad.json"))));
	}
}
