/*
 * Holds settings as an unmodifiable, name-sorted map, made from a map, a Builder, or a properties
 * XML stream or file. asInputStream writes them back as properties XML in name order, in the form
 * read parses. Each modify and build copies the map, so a Builder never changes an existing
 * ConfigurationMap and one Builder can build several independent maps.
 */
package oracle.dbtools.conf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Settings held in memory, read from and written as a settings file in the Java properties XML
 * format ({@code <properties><entry key="name">value</entry></properties>}). Immutable: change a
 * copy through {@link #modify()}.
 */
public final class ConfigurationMap implements Configuration {

	public static Builder builder() {
		return new Builder(new TreeMap<>());
	}

	public static ConfigurationMap empty() {
		return EMPTY;
	}

	public static ConfigurationMap from(Map<String, String> values) {
		return new ConfigurationMap(new TreeMap<>(values));
	}

	public static ConfigurationMap read(Path file) throws IOException {
		try (InputStream in = Files.newInputStream(file)) {
			return read(in);
		}
	}

	public static ConfigurationMap read(InputStream in) throws IOException {
		Properties props = new Properties();
		props.loadFromXML(in);
		SortedMap<String, String> values = new TreeMap<>();
		// Copying into a TreeMap sorts the names, so propertyNames and toString list them in
		// order.
		for (String name : props.stringPropertyNames()) {
			values.put(name, props.getProperty(name));
		}
		return new ConfigurationMap(values);
	}

	/**
	 * @return the settings file contents
	 */
	public InputStream asInputStream() throws IOException {
		// Entries are written in name order.
		Properties props = new Properties() {
			@Override
			public Set<Map.Entry<Object, Object>> entrySet() {
				// Overriding entrySet is how the order reaches storeToXML; a new TreeMap is made
				// from values on each call.
				return Collections.unmodifiableSet(new TreeMap<Object, Object>(values).entrySet());
			}

			private static final long serialVersionUID = 1L;
		};
		props.putAll(values);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The encoding named here is the one the XML declaration states, which loadFromXML follows
		// when reading it back.
		props.storeToXML(out, null, "UTF-8");
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public String get(String name) {
		return values.get(name);
	}

	public Builder modify() {
		return new Builder(new TreeMap<>(values));
	}

	@Override
	public Iterable<String> propertyNames() {
		// The key set is a view of the unmodifiable map, so callers cannot remove names through
		// it.
		return values.keySet();
	}

	@Override
	public String toString() {
		return values.toString();
	}

	public static final class Builder {

		/**
		 * Adds or replaces a setting; a null value removes it.
		 */
		public Builder add(String name, String value) {
			if (null == value) {
				values.remove(name);
			} else {
				values.put(name, value);
			}
			return this;
		}

		/**
		 * Adds all settings of {@code conf}, replacing those of the same name.
		 */
		public Builder add(Configuration conf) {
			for (String name : conf.propertyNames()) {
				// Goes through add(name, value), so a null from conf.get removes the name instead
				// of storing null.
				add(name, conf.get(name));
			}
			return this;
		}

		public ConfigurationMap build() {
			// Copying keeps later changes to this builder out of the built map.
			return new ConfigurationMap(new TreeMap<>(values));
		}

		public Builder clear() {
			values.clear();
			return this;
		}

		public Builder remove(String name) {
			values.remove(name);
			return this;
		}

		private Builder(SortedMap<String, String> values) {
			this.values = values;
		}

		private final SortedMap<String, String> values;
	}

	private ConfigurationMap(SortedMap<String, String> values) {
		// Every caller passes a map no one else keeps, and only the unmodifiable wrapper is
		// stored, so no reference to a mutable map escapes.
		this.values = Collections.unmodifiableSortedMap(values);
	}

	private final SortedMap<String, String> values;

	private static final ConfigurationMap EMPTY = new ConfigurationMap(new TreeMap<>());
}
