/*
 * Implements a DataSource whose settings live in one string-keyed map holding either String values
 * or char[] credentials. The "subtype" property selects a ConnectionCreator from a static registry
 * of eager or lazy creators. Some lookups fall back to DefaultConnectionCreator, while others
 * throw SQLException. The chosen creator decides which keys are encrypted, saved or prompted for,
 * and it builds the URL, driver class name, JDBC properties and connections from a Properties copy
 * of the map. getReference turns the map into a persistable ConnectionReference, encrypting
 * credentials through a ReferenceWorker. getClassLoader searches a fixed chain of loaders for a
 * driver class.
 */
package oracle.dbtools.connections.db;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.dbtools.connections.ConnectionConstants;
import oracle.dbtools.connections.ConnectionReference;
import oracle.dbtools.connections.ConnectionReferenceable;
import oracle.dbtools.connections.ReferencePair;
import oracle.dbtools.connections.StringReferencePair;
import oracle.dbtools.connections.security.ReferenceWorker;

/**
 * An implementation of <code>javax.sql.DataSource</code> that manages a single logical connection and has the ability to produce a <code>ConnectionReference</code> that may be persisted and later recreated.
 * The database information is persisted in a manner that encrypts any passwords.
 * An instance of this class may be reused.
 *
 */
public class DatabaseProvider implements ConnectionReferenceable, DataSource, ConnectionConstants {
    
    /**
     * PROVIDER_CLASSNAME is stamped into every ConnectionReference built by getReference.
     */
    static final Class PROVIDER_CLASS = DatabaseProvider.class;
    static final String PROVIDER_CLASSNAME = PROVIDER_CLASS.getName();
    public static final String SUBTYPE_CLASS_REFTYPE = "subtype";
	public static final String CUSTOM_URL_CLASS_REFTYPE = "customUrl";
	public static final String DRIVER_CLASS_REFTYPE = "driver";
	public static final String ROLE_CLASS_REFTYPE = "role";
	public static final String SID_CLASS_REFTYPE = "sid";
	public static final String DSN_CLASS_REFTYPE = "dataSourceName";
    @Deprecated
    public static final String INSTANCE_CLASS_REFTYPE = "instanceName";
    public static final String PARAMETERS_CLASS_REFTYPE = "parameters";
	public static final String SERVICENAME_CLASS_REFTYPE = "serviceName";
	public static final String SAVE_PASSWORD_CLASS_REFTYPE = "SavePassword";

	@Deprecated
	public static final String DEPLOY_PASSWORD_CLASS_REFTYPE = "DeployPassword";
	@Deprecated
	public static final String ALL_SCHEMAS_REFTYPE = "allSchemas";

	
	// Public
	public static class Builder {
		
		private final String name;
		private ReferenceWorker worker;
		private final Map<String, String> props = new HashMap<String, String>();
		private final Map<String, char[]> creds = new HashMap<String, char[]>();
		
		public Builder(String name) {
			this.name = name;
		}
		
		public Builder worker(ReferenceWorker worker) {
			this.worker = worker;
			return this;
		}
		
		public Builder property(String key, String value) {
			props.put(key, value);
			return this;
		}
		
		public Builder credential(String key, char[] value) {
			creds.put(key, value);
			return this;
		}
		
		/**
		 * Each setProperty picks its creator from the subtype already stored, and HashMap order is
		 * unspecified, so keys applied before "subtype" may be classified by the default creator.
		 * Credentials are applied after properties, so a key given both ways ends with the
		 * credential value.
		 */
		public DatabaseProvider build() {
			DatabaseProvider provider = new DatabaseProvider(name);
			provider.setReferenceWorker(worker);
			
			for (Map.Entry<String, String> e : props.entrySet()) {
				provider.setProperty(e.getKey(), e.getValue());
			}
			for (Map.Entry<String, char[]> e : creds.entrySet()) {
				provider.setCredential(e.getKey(), e.getValue());
			}
			
			return provider;
		}
	}
	
	public static Builder builder(String name) {
		return new Builder(name);
	}
	
	/**
	 * The creator is chosen once from the subtype in props; string values it marks for encryption
	 * become credentials, char[] values pass through as credentials, and entries with non-String
	 * keys or null values are skipped. The provider is unnamed and has no worker, so getReference
	 * uses the default worker.
	 */
	public static DatabaseProvider createFromProperties(Properties props) {
		Builder builder = builder(null);

		String subtype = props.getProperty("subtype");
		ConnectionCreator cc = getCreatorImpl(subtype, true);
		for (Map.Entry<?, ?> entry : props.entrySet()) {
			Object key = entry.getKey();
			if (key instanceof String) {
				Object val = entry.getValue();
				String propName = (String)key;
				
				// Note:  char[] is assumed to be encrypted
				if (val instanceof char[]) {
					builder.credential(propName, (char[])val);
				} else if (val != null) {
					String s = String.valueOf(val);
					if (cc.shouldEncrypt(propName)) {
						builder.credential(propName, s.toCharArray());
					} else {
						builder.property(propName, s);
					}
				}
			}
		}
		
		return builder.build();
	}
	
	// Private 	
	private final Map<String, Object> m_properties = new ConcurrentHashMap<String, Object>();
	private final String m_name;
	private ReferenceWorker m_worker;
	private PrintWriter m_pw;
	private int m_timeout;
	
	// Private
	private DatabaseProvider(String name) {
		m_name = name;
	}
	
	void setReferenceWorker(ReferenceWorker worker) {
		m_worker = worker;
	}
	
	public String getName() {
		return m_name;
	}

	@Override
	public ConnectionReference getReference() {
		ConnectionCreator cc = getCreatorImpl(this, true);
		
		ReferenceWorker encryptionWorker = m_worker == null ? DatabaseProviderHelper.getDefaultWorker() : m_worker;
		ConnectionReference.ReferenceBuilder builder = new ConnectionReference.ReferenceBuilder(PROVIDER_CLASSNAME);
		boolean cacheWithPrompter = false;
		for (Map.Entry<String, Object> entry : m_properties.entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			
			// Note:  char[] is assumed to be encrypted.  
			boolean isCharArr = value instanceof char[];
			boolean enc = isCharArr || cc.shouldEncrypt(name);
			boolean save = cc.shouldSave(name, this);
			// Guards against values that are neither String nor char[]; such entries are logged
			// and skipped.
			if (!isCharArr && !(value instanceof String)) {
				getLogger().warning(m_name + ": invalid value for property " + name);
				continue;
			}

			if (save) {
				if (enc) {
					char[] pwd = isCharArr ? (char[])value : ((String)value).toCharArray();
					ReferencePair<?> addr;
					if (encryptionWorker == null) {
						addr = new StringReferencePair(name, null);
					} else {
						addr = encryptionWorker.encrypt(name, pwd, m_name);
					}
					if (addr == null) {
						getLogger().info(DBAdapterBundle.format("ERROR_NO_ENCRYPTION", name));
					} else {
						builder.addValue(addr);
					}
				} else {
					builder.addValue(new StringReferencePair(name, (String)value));
				}
			} else if (enc && value != null) {
				cacheWithPrompter = true;
			}
		}
		if (cacheWithPrompter) {
			PasswordPrompter pp = DatabaseProviderHelper.getPasswordPrompter();
			if (pp != null) {
				pp.cache(this);
			}
		}
		return builder.build();
	}
	
	private ReferenceWorker getReferenceWorker() {
		return m_worker;
	}

	@Override
	public Connection getConnection() throws SQLException {
		return getConnection(getProperties());
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		Properties props = getProperties();
		props.setProperty("user", username);
		props.setProperty("password", password);
		return getConnection(props);
	}

	private Connection getConnection(Properties props) throws SQLException {
		 // Unlike getCreatorImpl, this throws SQLException when the subtype is missing or
		 // unregistered.
		 ConnectionCreator creator = getCreator(this);
			// When the creator asks for a password and a prompter is registered, the prompter
			// supplies the connection; with no prompter the creator connects directly.
			if (creator.shouldPromptForPassword(props)) {
				PasswordPrompter pp = DatabaseProviderHelper.getPasswordPrompter();
				if (pp != null) {
					return pp.promptForPassword(this);
				}
			}
			 
		 Connection retval = creator.getConnection(props);
		 return retval;
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return m_pw;
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		m_pw = out;
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return m_timeout;
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		m_timeout = seconds;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	@Override
	public Logger getParentLogger() {
		return getLogger();
	}


	// public methods
	
	public String getConnectionURL() throws SQLException {
		return getCreator(this).getConnectionURL(getProperties());
	}
	
	public Properties getJDBCProperties() throws SQLException {
		return getCreator(this).getJDBCProperties(getProperties());
	}
	
	public String getDriverClassName() throws SQLException {
		return getCreator(this).getDriverClassName(getProperties());
	}
	
	/**
	 * Uses no default creator, so a missing or unknown subtype yields false instead of throwing.
	 */
	public boolean shouldPromptForCredentials() {
		ConnectionCreator creator = getCreatorImpl(this, false);
		return creator != null && creator.shouldPromptForPassword(getProperties());
	}
	
	/**
	 * Credentials held as char[] are returned as plain Strings; keys that are absent yield null.
	 */
	public String getProperty(String name) {
		Object val = m_properties.get(name);
		String retval;
		if (val instanceof char[]) {
			retval = new String((char[])val);
		} else if (val instanceof String) {
			retval = (String)val;
		} else {
			retval = null;
		}
		return retval;
	}
	
	public Properties getProperties() {
		Properties retval = new Properties();
		for (String prop : m_properties.keySet()) {
			String value = getProperty(prop);
			if (value != null) {
				retval.setProperty(prop, value);
			}
		}
		return retval;
	}
	
	/**
	 * Whether the value is stored as a String or as a char[] credential depends on the creator for
	 * the subtype stored at the time of the call.
	 */
	public void setProperty(String name, String value) {
		if (value == null) {
			m_properties.remove(name);
		} else {
			ConnectionCreator cc = getCreatorImpl(this, true);
			setPropertyImpl(name, value, cc);
		}
	}
	
	private void setPropertyImpl(String name, String value, ConnectionCreator cc) {
		if (cc.shouldEncrypt(name)) {
			setCredential(name, value.toCharArray());
		} else {
			m_properties.put(name,  value);
		}
	}
	
	public void setCredential(String name, char[] value) {
		if (value == null) {
			m_properties.remove(name);
		} else {
			m_properties.put(name,  value);
		}
	}
	
	public void disconnect() {
		PasswordPrompter pp = DatabaseProviderHelper.getPasswordPrompter();
		if (pp != null) {
			pp.disconnect(this);
		}
	}
	
	/**
	 * Summing per-entry values makes the result independent of iteration order, and char[] is
	 * hashed by content to match areEqual. The name is left out, which keeps equal objects
	 * equal-hashed because equals also requires equal properties.
	 */
	public int hashCode() {
		int h = 0;
		for (Map.Entry<String, Object> e : m_properties.entrySet()) {
			Object v = e.getValue();
			h += e.getKey().hashCode() ^ (v instanceof char[] ? Arrays.hashCode((char[])v) : v.hashCode());
		}
		return h;
	}
	
	public boolean equals(Object obj) {
		return (obj instanceof DatabaseProvider) && equalsImpl((DatabaseProvider)obj);
	}
	
	private boolean equalsImpl(DatabaseProvider prov) {
		return areEqual(m_name, prov.m_name) && areEqual(m_properties, prov.m_properties);
	}
	
	/**
	 * Maps are compared over the union of their keys, so a key present in only one map compares a
	 * value against null and fails; char[] values compare by content.
	 */
	private static boolean areEqual(Object o1, Object o2) {
		boolean retval;
		if (o1 == o2) {
			retval = true;
		} else if (o1 == null || o2 == null) {
			retval = false;
		} else if (o1 instanceof Map && o2 instanceof Map) {
			boolean mapsAreEqual = true;
			Map<?, ?> map1 = (Map<?, ?>)o1;
			Map<?, ?> map2 = (Map<?, ?>)o2;
			Set<Object> allKeys = new HashSet<Object>();
			allKeys.addAll(map1.keySet());
			allKeys.addAll(map2.keySet());
			for (Object key : allKeys) {
				Object val1 = map1.get(key);
				Object val2 = map2.get(key);
				if (!areEqual(val1,  val2)) {
					mapsAreEqual = false;
					break;
				}
			}
			retval = mapsAreEqual;
		} else if (o1 instanceof char[] && o2 instanceof char[]) {
			retval = Arrays.equals((char[])o1, (char[])o2);
		} else {
			retval = o1.equals(o2);
		}
		return retval;
	}
	
	
	// Package level methods
	
	static ClassLoader getClassLoader(String driverClass, ClassLoader creatorClassLoader) {
		ClassLoader cl = null;
		if (s_clFactory != null) {
			cl = s_clFactory.getClassLoader(driverClass);
		}
		if (cl == null && creatorClassLoader != null) {
			cl = tryLoad(creatorClassLoader, driverClass);
		}
		if (cl == null) {
			// Fall back to the current thread's context class loader
			cl = tryLoad(Thread.currentThread().getContextClassLoader(), driverClass);
		}
		
		ClassLoader ourClassLoader = PROVIDER_CLASS.getClassLoader();
		if (cl == null && creatorClassLoader != ourClassLoader) {
			cl = tryLoad(ourClassLoader, driverClass);
		}
		
		if (cl == null) {
			// last ditch effort
			cl = tryLoad(ClassLoader.getSystemClassLoader(), driverClass);
		}
		return cl;
	}
	
	/**
	 * Returns the loader only if loadClass succeeds; a ClassNotFoundException yields null so the
	 * caller tries the next loader.
	 */
	private static ClassLoader tryLoad(ClassLoader l, String name) {
		if (l == null) {
			return null;
		}
		try {
			l.loadClass(name);
			return l;
		} catch (ClassNotFoundException ex) {
			return null;
		}
	}
	
	
	public static void setClassLoaderFactory(DatabaseProviderClassLoaderFactory factory) {
		s_clFactory = factory;
	}
	
	public static ConnectionCreator getCreator(String subtype) throws SQLException {
		ConnectionCreator retval = getCreatorImpl(subtype, false);
		if (retval == null) {
			throw new SQLException(DBAdapterBundle.format("ERROR_INVALID_SUBTYPE", subtype));
		}
		return retval;
	}
	
	public static ConnectionCreator getCreator(DatabaseProvider dp) throws SQLException {
		return getCreator(dp.getProperty("subtype"));
	}
	
	private static ConnectionCreator getCreatorImpl(DatabaseProvider dp, boolean useDefault) {
		return getCreatorImpl(dp.getProperty("subtype"), useDefault);
	}
	
	@SuppressWarnings("unchecked")
	private static ConnectionCreator getCreatorImpl(String subtype, boolean useDefault) {
	    ConnectionCreator retval = null;
	    
	    if (subtype != null) { 
	    	Object obj = s_creators.get(subtype);
	    	if (obj instanceof ConnectionCreator) {
	    		retval = (ConnectionCreator)obj;
	    	} else if (obj instanceof Callable) {
	    		try {
	    			retval = ((Callable<ConnectionCreator>)obj).call();
	    		} catch (Exception e) {
				getLogger().log(Level.SEVERE, subtype, e);
	    		}
	    	}
	    }
	    
	    if (retval == null && useDefault) {
	    	retval = new DefaultConnectionCreator();
	    }
	    
	    return retval;
	}
	

	public static synchronized void registerConnectionCreator(String subtype, ConnectionCreator creator) {
		registerCCImpl(subtype, creator);
	}
	
	public static synchronized void registerLazyConnectionCreator(String subtype, Callable<ConnectionCreator> creator) {
		registerCCImpl(subtype, creator);
	}
		 	
	/**
	 * A null creator unregisters the subtype; replacing or removing an existing entry is logged at
	 * fine level.
	 */
	private static void registerCCImpl(String subtype, Object obj) {
		
		Object removed;
		if (obj == null) {
			removed = s_creators.remove(subtype);
		} else {
			removed = s_creators.put(subtype, obj);
		}
		if (removed != null) {
			getLogger().fine("DB Adapter warning: Replacing connection creator  for subtype " + subtype);
		}
	}

	
	// Private 
	
	private static DatabaseProviderClassLoaderFactory s_clFactory;
	/**
	 * Static registry keyed by subtype, shared by all providers; registration is synchronized,
	 * while lookups read the concurrent map without locking.
	 */
	private static Map<String, Object> s_creators = new ConcurrentHashMap<String, Object>();

	private static Logger getLogger() {
		return DatabaseProviderHelper.getLogger();
	}
	

}
