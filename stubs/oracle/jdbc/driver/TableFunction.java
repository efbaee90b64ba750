package oracle.jdbc.driver;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the database maker's server: a query over a package's table function,
 * {@code select ... from table(pkg.func(name => value, ...))}, is turned into H2's call of the
 * function's alias, {@code pkg.func(value, ...)}, when a class of this package stands in for the
 * package ({@code oracle.jdbc.driver.<Pkg>}, as for {@link PackageCall}) with a {@code public static}
 * method of that name (ignoring case and underscores) returning a result set. Arguments given by
 * name are put in the order of the method's parameters (after its connection), absent ones as
 * NULL.
 */
final class TableFunction {

	private static final Pattern CALL = Pattern.compile("(?i)\\btable\\s*\\(\\s*(?:\\w+\\.)?(\\w+)\\.(\\w+)\\s*\\(");

	private TableFunction() {
	}

	/**
	 * @return The SQL with each such call rewritten; as given where there is none
	 */
	static String rewrite(String sql) {
		if (sql == null) {
			return null;
		}
		final Matcher m = CALL.matcher(sql);
		final StringBuilder out = new StringBuilder();
		int done = 0;
		while (m.find()) {
			final Method method = function(m.group(1), m.group(2));
			final int close = close(sql, m.end());
			final int outer = close < 0 ? -1 : close(sql, close + 1);
			if (method == null || outer < 0) {
				continue;
			}
			final String args = arguments(method, sql.substring(m.end(), close));
			if (args == null) {
				continue;
			}
			out.append(sql, done, m.start()).append(m.group(1)).append('.').append(m.group(2)).append('(').append(args)
					.append(')');
			done = outer + 1;
		}
		return done == 0 ? sql : out.append(sql.substring(done)).toString();
	}

	private static Method function(String pkg, String func) {
		final StringBuilder name = new StringBuilder(TableFunction.class.getPackageName()).append('.');
		for (String word : pkg.toLowerCase(Locale.ROOT).split("_")) {
			if (!word.isEmpty()) {
				name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
			}
		}
		try {
			for (Method method : Class.forName(name.toString()).getMethods()) {
				if (Modifier.isStatic(method.getModifiers()) && ResultSet.class.isAssignableFrom(method.getReturnType())
						&& method.getName().equalsIgnoreCase(func.replace("_", ""))) {
					return method;
				}
			}
		} catch (ClassNotFoundException e) {
			// no stand-in for the package
		}
		return null;
	}

	/**
	 * @return The arguments in the order of the method's parameters; null when that would move a
	 *         bind before an earlier one, or a name is not a parameter
	 */
	private static String arguments(Method method, String text) {
		final List<String> names = new ArrayList<>();
		for (Parameter p : method.getParameters()) {
			if (p.getType() != Connection.class) {
				names.add(p.getName().toLowerCase(Locale.ROOT));
			}
		}
		final String[] values = new String[names.size()];
		final int[] origin = new int[names.size()];
		int position = 0;
		int given = 0;
		for (String arg : split(text)) {
			if (arg.trim().isEmpty()) {
				continue;
			}
			final int arrow = arg.indexOf("=>");
			int index = position++;
			String value = arg.trim();
			if (arrow > 0 && arg.substring(0, arrow).trim().matches("\\w+")) {
				index = names.indexOf(arg.substring(0, arrow).trim().toLowerCase(Locale.ROOT).replace("_", ""));
				if (index < 0) {
					index = names.indexOf(arg.substring(0, arrow).trim().toLowerCase(Locale.ROOT));
				}
				value = arg.substring(arrow + 2).trim();
			}
			if (index < 0 || index >= values.length) {
				return null;
			}
			values[index] = value;
			origin[index] = given++;
		}
		int lastBind = -1;
		final StringBuilder out = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null && values[i].contains("?")) {
				if (origin[i] < lastBind) {
					return null;
				}
				lastBind = origin[i];
			}
			out.append(i == 0 ? "" : ", ").append(values[i] == null ? "NULL" : values[i]);
		}
		return out.toString();
	}

	/** @return The index of the bracket closing the one opened before from, or -1 */
	private static int close(String sql, int from) {
		int depth = 1;
		boolean quoted = false;
		for (int i = from; i < sql.length(); i++) {
			final char c = sql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')' && --depth == 0) {
				return i;
			}
		}
		return -1;
	}

	private static List<String> split(String text) {
		final List<String> parts = new ArrayList<>();
		int depth = 0;
		int start = 0;
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			} else if (!quoted && depth == 0 && c == ',') {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(text.substring(start));
		return parts;
	}
}
