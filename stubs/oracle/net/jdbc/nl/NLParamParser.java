/*
 * Stand-in for the database maker's parser of network configuration files such as tnsnames.ora
 * (oracle.net.jdbc.nl): "name[, name] = value" entries, the value a word or a parenthesised list
 * over several lines; '#' starts a comment.
 */
package oracle.net.jdbc.nl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

public class NLParamParser {
    private final Map<String, NVPair> entries = new LinkedHashMap<>();

    public NLParamParser(Reader reader) throws IOException, NLException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader in = new BufferedReader(reader)) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                int hash = line.indexOf('#');
                text.append(hash < 0 ? line : line.substring(0, hash)).append('\n');
            }
        }
        String all = text.toString();
        int pos = 0;
        while (pos < all.length()) {
            int eq = all.indexOf('=', pos);
            if (eq < 0) {
                if (!all.substring(pos).trim().isEmpty()) {
                    throw new NLException("NL-00405: no value for " + all.substring(pos).trim());
                }
                break;
            }
            String names = all.substring(pos, eq).trim();
            int start = eq + 1;
            while (start < all.length() && Character.isWhitespace(all.charAt(start))) {
                start++;
            }
            int end = start;
            if (start < all.length() && all.charAt(start) == '(') {
                int depth = 0;
                for (; end < all.length(); end++) {
                    if (all.charAt(end) == '(') {
                        depth++;
                    } else if (all.charAt(end) == ')' && --depth == 0) {
                        end++;
                        break;
                    }
                }
                if (depth > 0) {
                    throw new NLException("NL-00406: unbalanced parentheses in the value of " + names);
                }
            } else {
                while (end < all.length() && all.charAt(end) != '\n') {
                    end++;
                }
            }
            String value = all.substring(start, end).replaceAll("\\s+", "");
            for (String name : names.split(",")) {
                if (!name.trim().isEmpty()) {
                    entries.put(name.trim(), new NVPair(name.trim(), value));
                }
            }
            pos = end;
        }
    }

    public String[] getNLPAllNames() {
        return entries.keySet().toArray(new String[0]);
    }

    /** The entry of that name, or null. */
    public NVPair getNLPListElement(String name) {
        return entries.get(name);
    }
}
