package oracle.schema.analysis;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The prefix and postfix that most of a list of names share, cut at an underscore (as "_ID" in
 * PROD_ID, CUST_ID, TIME_ID): an affix counts when more than half the names, and at least two,
 * carry it and it leaves some text.
 */
public class MostCommonSubStr {

	private final String prefix;
	private final String postfix;

	public MostCommonSubStr(String[] names) {
		Map<String, Integer> prefixes = new HashMap<String, Integer>();
		Map<String, Integer> postfixes = new HashMap<String, Integer>();
		// Only non-null, non-empty names are counted, so blanks do not weaken the majority test.
		int count = 0;
		for (String name : names) {
			if (name == null || name.isEmpty()) {
				continue;
			}
			count++;
			String n = name.replace("\"", "").toUpperCase(Locale.ROOT);
			int first = n.indexOf('_');
			int last = n.lastIndexOf('_');
			// A prefix keeps its underscore, as PROD_ID gives PROD_. A leading or trailing
			// underscore gives none.
			if (first > 0 && first < n.length() - 1) {
				prefixes.merge(n.substring(0, first + 1), 1, Integer::sum);
			}
			// A postfix starts at the last underscore, as CUST_ID gives _ID.
			if (last > 0) {
				postfixes.merge(n.substring(last), 1, Integer::sum);
			}
		}
		prefix = best(prefixes, count);
		postfix = best(postfixes, count);
	}

	private static String best(Map<String, Integer> affixes, int count) {
		String best = "";
		// Starting at 1 means an affix needs at least two names. With 5 names, 3 are needed. Each
		// name adds at most one affix of each kind, so at most one can pass.
		int most = 1;
		for (Map.Entry<String, Integer> e : affixes.entrySet()) {
			if (e.getValue() > most && e.getValue() * 2 > count) {
				best = e.getKey();
				most = e.getValue();
			}
		}
		return best;
	}

	public String getMostCommonPrefix() {
		return prefix;
	}

	public String getMostCommonPostfix() {
		return postfix;
	}
}
