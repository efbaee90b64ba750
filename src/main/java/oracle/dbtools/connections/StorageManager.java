/*
 * Loads a ConnectionsList from a Location as JSON using jackson-jr, keeps it in memory and writes
 * the whole list back when saved. The Builder gathers a location, environment values and an
 * autosave flag. Setting the location reads the store at once, and build fills in an empty list
 * and an empty environment where none were given. Storage views made by getStorage reach this
 * manager through package-level getters for the shared list, the environment and the change
 * processor. When autosave is on, every reported change rewrites the entire list to the original
 * location.
 */
package oracle.dbtools.connections;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.connections.impl.ConnectionsList;
import oracle.dbtools.util.Logger;

/**
 * A Manager of OracleConnection/Scrap(ConnectionReference) store read from/written to a single store (i.e. a file). This class supplies access
 * to pertinent functions in the descendant and isolates the code that reads from the file and writes the data out again.
 * 
 */
public final class StorageManager {

	public static final String DEFAULT_CONNECTIONS_FILENAME = "connections.json";

	private static final String CONNECTIONS_PROPERTY = "connections";
	static final String NAME_PROPERTY = "name";
	static final String TYPE_PROPERTY = "type";
	static final String INFO_PROPERTY = "info";
	
	/**
	 * Receives ADD, REMOVE or UPDATE notifications; because processChange may throw
	 * StorageException, a failed autosave surfaces to whoever reported the change.
	 */
	interface ChangeProcessor {
		static enum Change {
			ADD,
			REMOVE,
			UPDATE
		}
		void processChange(Change change) throws StorageException;
	}
	
	// Null change processor
	private static final ChangeProcessor NCP = new ChangeProcessor() {
		@Override
		public void processChange(Change change) {
		}
	};
	
	
	private final ConnectionsList mRoot;
	private final Map<String, Object> mEnvironment;
	private final Location mLocation;
	private final ChangeProcessor mChangeProcessor;
	
	public static class Builder {
		private Location mLocation;
		private ConnectionsList mRoot;
		private Map<String, Object> mEnv;
		private boolean mAutosave;

		Builder() { }
		
		public Builder addEnvValue(String key, Object value) {
			if (mEnv == null) {
				mEnv = new HashMap<String, Object>();
			}
			mEnv.put(key, value);
			return this;
		}
		/**
		 * Loading happens here rather than in build, so a read failure throws StorageException
		 * from this call; calling it again replaces the list with one read from the new location.
		 */
		public Builder location(Location location) throws StorageException {
			mLocation = location;
			mRoot = StorageManager.getRoot(mLocation);
			return this;
		}
		public Builder autosave(boolean autosave) {
			mAutosave = autosave;
			return this;
		}
		public StorageManager build() {
			// Without a location the manager starts empty with a null mLocation, so any later
			// save(), including autosave, throws StorageException.
			ConnectionsList root = mRoot != null ? mRoot : new ConnectionsList();
			return new StorageManager(mLocation, root, mAutosave, mEnv != null ? mEnv : Collections.<String, Object>emptyMap());
		}
	}
			
	public static Builder builder() {
		return new Builder();
	}
	
	private  StorageManager(Location location, ConnectionsList root, boolean autoSave, Map<String, Object> env) {
		mLocation = location;
		mRoot = root;
		// Exposed read-only so storages handed this map through getEnv cannot alter the
		// environment.
		mEnvironment = Collections.unmodifiableMap(env);
		// Each change triggers save(), which serializes the whole list to mLocation, not just the
		// changed entry.
		mChangeProcessor = autoSave ? new ChangeProcessor() {
			@Override
			public void processChange(Change change) throws StorageException {
				save();
			}} : NCP;
	}

	/**
	 * Null location gives an empty list with a warning; a location that does not exist, or whose
	 * JSON decodes to null, also gives an empty list; an IOException is logged and rethrown
	 * wrapped.
	 */
	private static ConnectionsList getRoot(Location location) throws StorageException {
		ConnectionsList root = null;
		
		if (location == null) {
			Logger.warn(StorageManager.class, "StorageManager created with null location");
			root = new ConnectionsList();
		} else {
			try {
				if (location.exists()) {
					root = JSON.std.beanFrom(ConnectionsList.class, location.getInputStream());
				}
				if (root == null) {
					root = new ConnectionsList();
				}
			} catch (IOException e) {
				Logger.severe(StorageManager.class, "Unexpected error encountered loading " + location, e);
				throw new StorageException(e);
			} 
		}
		return root;
	}

	public void save() throws StorageException {
		saveImpl(mLocation);
	}

	/**
	 * mLocation is left unchanged, so later save() calls and autosaves still write to the original
	 * location.
	 */
	public void saveAs(Location location) throws StorageException {
		saveImpl(location);
	}

	public <T> Storage<T> getStorage(String type) {
		return Storage.<T>createStorage(type, this);
	}
	
	private void saveImpl(Location location) throws StorageException {
		if (location == null) {
			Logger.warn(StorageManager.class, "Attempt to save to null location");
			throw new StorageException("Storage location is null");
		}
		// The stream is closed by try-with-resources even when the write fails partway.
		try (OutputStream os = location.getOutputStream()) {
			JSON.std.write(mRoot, os);
		} catch (IOException e) {
			Logger.severe(StorageManager.class, e);
			throw new StorageException(e);
		}
	}	

	ConnectionsList getStorageData(String connType) {
		return mRoot;
	}

	Map<String, Object> getEnv() {
		return mEnvironment;
	}

	ChangeProcessor getChangeProcessor() {
		return mChangeProcessor;
	}	
}
