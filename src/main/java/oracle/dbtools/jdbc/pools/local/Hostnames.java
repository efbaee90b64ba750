/*
 * Holds the lowercase host names listed in a pool folder's hostnames file. read parses the file,
 * or a reader, line by line through CommentedLineReader, trimming and lowercasing each line. The
 * builder collects the names, and they are stored sorted and unmodifiable; write prints them one
 * per line. An empty builder, or a file that does not exist, gives the shared EMPTY instance.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.common.util.CommentedLineReader;

class Hostnames {
	
	private final Set<String> hosts;
	
	private Hostnames(final Set<String> hosts) {
		// The TreeSet drops duplicates and sorts the names. For example, file lines "b.example"
		// and "A.example" are written back as "a.example\nb.example\n".
		this.hosts = Collections.unmodifiableSortedSet(new TreeSet<String>(hosts));
	}
	
	@Override
	public String toString() {
		return "Hostnames [hosts=" + hosts + "]";
	}

	Set<String> hosts() { return hosts; }
	
	
	static boolean hasHostnames(final Path folder) {
		if (Files.isDirectory(folder)) {
			final Path resolved = folder.resolve(HOST_NAMES);
			return Files.isRegularFile(resolved);
		}
		return false;
	}
	
	
	Hostnames write(final Appendable output) throws IOException {
		for (final String host : hosts) {
			output.append(host);
			output.append('\n');
		}
		return this;
	}
	
	static Hostnames read(final Path path) throws IOException {
		Path resolved = path;

		// A directory resolves to its hostnames file, while any other path is read directly; a
		// path that does not exist returns EMPTY instead of throwing.
		if (Files.isDirectory(path))
			resolved = path.resolve(HOST_NAMES);

		if (Files.exists(resolved)) {
			try (final BufferedReader r = Files.newBufferedReader(resolved)) {
				return read(r);
			}
		}
		
		return EMPTY;
	}
	
	static Hostnames read(final Reader reader) throws IOException {
		final CommentedLineReader lines = new CommentedLineReader(reader);
		final Builder b = builder();
		
		for (String line = lines.readLine(); null != line; line = lines.readLine()) {
			final String host = line.trim().toLowerCase();
			b.host(host);
		}
		
		return b.build();
	}
	
	static Builder builder() { return new Builder(); }
	
	static class Builder {
		private final Set<String> hosts = new LinkedHashSet<>();
		
		Hostnames build() {
			if (hosts.isEmpty())
				return EMPTY;
			return new Hostnames(hosts);
		}
		
		/**
		 * The name is lowercased here as well, so names added straight to the builder match file
		 * input in case; only file input is trimmed.
		 */
		Builder host(String host) {
			hosts.add(host.toLowerCase());
			return this;
		}
	}
	
	private static final Hostnames EMPTY = new Hostnames(Collections.emptySet());
	
	/** The name of the {@code hostnames} file. */
	private static final String HOST_NAMES = "hostnames";
}
