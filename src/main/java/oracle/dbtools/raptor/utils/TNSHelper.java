package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the net service names of tnsnames.ora: in the folder of the system property
 * {@code oracle.net.tns_admin}, else of the environment variable TNS_ADMIN, else
 * {@code $ORACLE_HOME/network/admin}.
 */
public final class TNSHelper {

	private TNSHelper() {
	}

	/** @return the entries of tnsnames.ora, in file order; none when there is no such file */
	public static ArrayList<TCPTNSEntry> getTNSEntries() {
		// The file is read again on every call; nothing is cached.
		Path file = tnsnames();
		if (file == null) {
			return new ArrayList<TCPTNSEntry>();
		}
		String text;
		try {
			// Read as UTF-8. An unreadable file gives an empty list, the same as a missing one.
			text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return new ArrayList<TCPTNSEntry>();
		}
		ArrayList<TCPTNSEntry> entries = new ArrayList<TCPTNSEntry>();
		StringBuilder clean = new StringBuilder();
		// Drops text from # to the end of each line and joins the lines with spaces, so one entry
		// may span several lines.
		for (String line : text.split("\r?\n")) {
			int hash = line.indexOf('#');
			clean.append(hash < 0 ? line : line.substring(0, hash)).append(' ');
		}
		String all = clean.toString();
		int pos = 0;
		while (pos < all.length()) {
			int eq = all.indexOf('=', pos);
			if (eq < 0) {
				break;
			}
			// The text before = is the alias list. For example, "a, b" gives two entries that
			// share one descriptor.
			String aliases = all.substring(pos, eq).trim();
			// An alias with no opening parenthesis after it ends parsing, and the entries found so
			// far are kept.
			int start = all.indexOf('(', eq);
			if (start < 0) {
				break;
			}
			// Scans to the matching close parenthesis, so nested parts of the descriptor are taken
			// whole.
			int depth = 0;
			int end = start;
			for (; end < all.length(); end++) {
				char c = all.charAt(end);
				if (c == '(') {
					depth++;
				} else if (c == ')' && --depth == 0) {
					break;
				}
			}
			// Removes whitespace everywhere in the descriptor, inside values too. Unbalanced
			// parentheses take the rest of the text.
			String spec = all.substring(start, Math.min(end + 1, all.length())).replaceAll("\\s+", "");
			for (String alias : aliases.split(",")) {
				if (!alias.trim().isEmpty()) {
					entries.add(new TCPTNSEntry(alias.trim(), spec));
				}
			}
			// Continues after the descriptor. The next alias is whatever stands before the next =.
			pos = end + 1;
		}
		return entries;
	}

	private static Path tnsnames() {
		String folder = folder();
		if (folder == null) {
			return null;
		}
		Path file = Paths.get(folder, "tnsnames.ora");
		return Files.isRegularFile(file) ? file : null;
	}

	/** @return the folder tnsnames.ora is read from (an empty setting counts as none), or null */
	private static String folder() {
		String folder = System.getProperty("oracle.net.tns_admin"); //$NON-NLS-1$
		if (folder == null || folder.trim().isEmpty()) {
			folder = System.getenv("TNS_ADMIN"); //$NON-NLS-1$
		}
		if ((folder == null || folder.trim().isEmpty()) && System.getenv("ORACLE_HOME") != null) { //$NON-NLS-1$
			folder = Paths.get(System.getenv("ORACLE_HOME"), "network", "admin").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return folder == null || folder.trim().isEmpty() ? null : folder.trim();
	}

	/**
	 * @return where tnsnames.ora is looked for, in order ("name" to folder, "not set" when unset),
	 *         the last entry the folder it is read from
	 */
	public static LinkedHashMap<String, String> getTNSLookupLocations() {
		LinkedHashMap<String, String> ret = new LinkedHashMap<>();
		// TNS_ADMIN is shown untrimmed and the system property is not listed, so USED can differ
		// from both entries above it.
		String env = System.getenv("TNS_ADMIN"); //$NON-NLS-1$
		String home = System.getenv("ORACLE_HOME"); //$NON-NLS-1$
		ret.put("TNS_ADMIN", env == null ? "not set" : env); //$NON-NLS-1$ //$NON-NLS-2$
		ret.put("ORACLE_HOME/network/admin", home == null ? "not set" : Paths.get(home, "network", "admin").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String used = folder();
		ret.put("USED", used == null ? "none" : used); //$NON-NLS-1$ //$NON-NLS-2$
		return ret;
	}

	/** @return the entry of that alias (letter case aside), or null */
	public static TCPTNSEntry getEntry(String alias) {
		// Parses the file afresh for each lookup; among repeated aliases, the first one wins.
		ArrayList<TCPTNSEntry> entries = getTNSEntries();
		if (entries != null) {
			for (TCPTNSEntry entry : entries) {
				if (entry.getName().equalsIgnoreCase(alias)) {
					return entry;
				}
			}
		}
		return null;
	}
}
