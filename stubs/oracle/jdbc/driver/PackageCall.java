package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import oracle.jdbc.OracleCallableStatement;

/**
 * Part of the stand-in for the database maker's server: the routines of its packages. A statement
 * that only calls package routines, {@code begin [? :=] [schema.]pkg.proc(args); ... end;},
 * {@code {call pkg.proc(args)}} or {@code {? = call pkg.func(args)}}, is run by the class
 * {@code oracle.jdbc.driver.<Pkg>} (the package name in camel case, {@code DBMS_UTILITY} as
 * {@code DbmsUtility}) where there is one: each call goes to its {@code public static void} method
 * whose name is the routine's, ignoring case and underscores, taking this call. Arguments are binds
 * ({@code ?} or {@code :name}, numbered in order of appearance), or expressions that H2 evaluates.
 */
public final class PackageCall {

	/**
	 * @return A callable statement running the routines that the SQL calls, or null when the SQL is
	 *         not such a call (then it goes to H2)
	 */
	static OracleCallableStatement prepare(Connection h2, Connection session, String sql) {
		final List<PackageCall> calls = parse(sql);
		if (calls == null) {
			return null;
		}
		final Statement handler = new Statement(h2, session, calls);
		return (OracleCallableStatement) Proxy.newProxyInstance(PackageCall.class.getClassLoader(),
				new Class<?>[] { OracleCallableStatement.class }, handler);
	}

	/**
	 * @return The connection of the calling session (its schema and user)
	 */
	public Connection connection() {
		return statement.session;
	}

	/**
	 * @return The argument passed as {@code name => value}, else the one at the 0-based position;
	 *         null when there is none
	 */
	public Object arg(int position, String name) throws SQLException {
		final Arg arg = find(position, name);
		return arg == null ? null : statement.value(arg);
	}

	/**
	 * Sets the value that an OUT bind argument reads back.
	 */
	public void out(int position, String name, Object value) throws SQLException {
		final Arg arg = find(position, name);
		if (arg == null || arg.binds.length != 1 || !arg.plainBind) {
			throw new SQLException("ORA-06550: PLS-00363: expression cannot be used as an assignment target", "65000",
					6550);
		}
		statement.outs.put(arg.binds[0], value);
	}

	/**
	 * Sets the value that a function call returns.
	 */
	public void result(Object value) {
		if (local != null) {
			statement.locals.put(local, value);
		} else if (target > 0) {
			statement.outs.put(target, value);
		}
	}

	private Arg find(int position, String name) {
		if (name != null) {
			for (Arg arg : args) {
				if (name.equalsIgnoreCase(arg.name)) {
					return arg;
				}
			}
		}
		return position >= 0 && position < args.size() && args.get(position).name == null ? args.get(position) : null;
	}

	private static List<PackageCall> parse(String sql) {
		String text = sql.trim();
		final String lower = text.toLowerCase(Locale.ROOT);
		if (!(lower.startsWith("begin") || lower.startsWith("{") || lower.startsWith("declare"))) {
			return null;
		}
		// the block's own variables, declared before begin: a call's result or a bind is assigned
		// to one, which is passed on to a call or assigned to an OUT bind
		final List<String> locals = new ArrayList<>();
		if (lower.startsWith("declare")) {
			final int begin = lower.indexOf("begin");
			if (begin < 0) {
				return null;
			}
			for (String declaration : split(text.substring(7, begin), ';')) {
				if (!declaration.trim().isEmpty()) {
					// Only the variable's name is kept. A default given with := in the declaration
					// is dropped, so the variable reads null until a statement assigns it, where
					// the server would set it at the start.
					locals.add(declaration.trim().split("\\s+")[0].toUpperCase(Locale.ROOT));
				}
			}
			text = text.substring(begin);
		}
		final int[] bindCount = { 0 };
		final List<PackageCall> calls = new ArrayList<>();
		if (text.startsWith("{")) {
			if (!text.endsWith("}")) {
				return null;
			}
			text = text.substring(1, text.length() - 1).trim();
			int target = 0;
			if (text.startsWith("?")) {
				text = text.substring(1).trim();
				if (!text.startsWith("=")) {
					return null;
				}
				target = ++bindCount[0];
				text = text.substring(1).trim();
			}
			if (!text.toLowerCase(Locale.ROOT).startsWith("call ")) {
				return null;
			}
			final PackageCall call = call(text.substring(5).trim(), target, bindCount);
			if (call == null) {
				return null;
			}
			calls.add(call);
			return calls;
		}
		text = text.replaceAll("[;/\\s]+$", "");
		if (!text.toLowerCase(Locale.ROOT).matches("(?s)begin\\s.*[\\s;]end")) {
			return null;
		}
		for (String stmt : split(text.substring(5, text.length() - 3), ';')) {
			stmt = stmt.trim();
			if (stmt.isEmpty() || "null".equalsIgnoreCase(stmt)) {
				continue;
			}
			int target = 0;
			String local = null;
			final int assign = stmt.indexOf(":=");
			if (assign > 0) {
				final String left = stmt.substring(0, assign).trim();
				if (locals.contains(left.toUpperCase(Locale.ROOT))) {
					local = left.toUpperCase(Locale.ROOT);
				} else if (!left.equals("?") && !left.matches(":\\w+")) {
					return null;
				} else {
					target = ++bindCount[0];
				}
				stmt = stmt.substring(assign + 2).trim();
			}
			PackageCall call = call(stmt, target, bindCount);
			if (call == null && (local != null || locals.contains(stmt.toUpperCase(Locale.ROOT)))) {
				call = assignment(stmt, target, bindCount);
			}
			// Any statement other than a package call or an assignment of a declared variable
			// sends the whole block to H2, where the server would run it as PL/SQL.
			if (call == null) {
				return null;
			}
			call.local = local;
			for (Arg arg : call.args) {
				if (locals.contains(arg.expr.trim().toUpperCase(Locale.ROOT))) {
					arg.local = arg.expr.trim().toUpperCase(Locale.ROOT);
				}
			}
			calls.add(call);
		}
		return calls.isEmpty() ? null : calls;
	}

	/**
	 * @return an assignment of the expression (a bind, a variable) as a call that returns it
	 */
	private static PackageCall assignment(String expr, int target, int[] bindCount) {
		try {
			final PackageCall call = new PackageCall(PackageCall.class.getDeclaredMethod("assign", PackageCall.class),
					target);
			call.args.add(new Arg(expr, bindCount));
			return call;
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unused")
	private static void assign(PackageCall call) throws SQLException {
		call.result(call.arg(0, null));
	}

	private static PackageCall call(String text, int target, int[] bindCount) {
		final int open = text.indexOf('(');
		final String name = (open < 0 ? text : text.substring(0, open)).trim().replace("\"", "");
		if (open >= 0 && !text.endsWith(")")) {
			return null;
		}
		final String[] parts = name.split("\\.");
		if (parts.length < 2 || parts.length > 3) {
			return null;
		}
		final Method method = routine(parts[parts.length - 2], parts[parts.length - 1]);
		if (method == null) {
			return null;
		}
		final PackageCall call = new PackageCall(method, target);
		if (open >= 0) {
			final String inside = text.substring(open + 1, text.length() - 1);
			if (!inside.trim().isEmpty()) {
				for (String part : split(inside, ',')) {
					call.args.add(new Arg(part.trim(), bindCount));
				}
			}
		}
		return call;
	}

	/**
	 * @return The routine's method, or null where no class stands in for the package. A class
	 *         without the routine gives a method that fails as the server does.
	 */
	private static Method routine(String pkg, String proc) {
		final Class<?> type;
		try {
			type = Class.forName(className(pkg));
		} catch (ClassNotFoundException e) {
			return null;
		}
		final String wanted = proc.replace("_", "");
		for (Method m : type.getMethods()) {
			if (Modifier.isStatic(m.getModifiers()) && m.getName().equalsIgnoreCase(wanted)
					&& m.getParameterCount() == 1 && m.getParameterTypes()[0] == PackageCall.class) {
				return m;
			}
		}
		try {
			return PackageCall.class.getDeclaredMethod("undeclared", PackageCall.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return the name of the class that stands in for the package */
	private static String className(String pkg) {
		final StringBuilder name = new StringBuilder(PackageCall.class.getPackageName()).append('.');
		for (String word : pkg.replace("\"", "").toLowerCase(Locale.ROOT).split("_")) {
			if (!word.isEmpty()) {
				name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
			}
		}
		return name.toString();
	}

	/** @return true when a class of this package stands in for the package (the schema prefix aside) */
	static boolean standsIn(String pkg) {
		try {
			Class.forName(className(pkg.substring(pkg.lastIndexOf('.') + 1)));
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	@SuppressWarnings("unused")
	private static void undeclared(PackageCall call) throws SQLException {
		throw new SQLException("ORA-06550: PLS-00302: component must be declared", "65000", 6550);
	}

	/**
	 * @return The text split at the separator where it stands outside quotes and parentheses
	 */
	private static List<String> split(String text, char separator) {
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
			} else if (!quoted && depth == 0 && c == separator) {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(text.substring(start));
		return parts;
	}

	private PackageCall(Method method, int target) {
		this.method = method;
		this.target = target;
	}

	/**
	 * One argument: its name in named notation, its expression and the bind numbers it holds.
	 */
	private static final class Arg {

		Arg(String text, int[] bindCount) {
			String expr = text;
			final int arrow = findArrow(text);
			if (arrow > 0) {
				name = text.substring(0, arrow).trim().replace("\"", "");
				expr = text.substring(arrow + 2).trim();
			} else {
				name = null;
			}
			// binds outside quotes, '?' or ':name' (not ':=')
			final List<Integer> found = new ArrayList<>();
			final List<String> named = new ArrayList<>();
			final StringBuilder sql = new StringBuilder();
			boolean quoted = false;
			for (int i = 0; i < expr.length(); i++) {
				final char c = expr.charAt(i);
				if (c == '\'') {
					quoted = !quoted;
				}
				if (!quoted && c == '?') {
					found.add(++bindCount[0]);
					named.add(null);
					sql.append('?');
				} else if (!quoted && c == ':' && i + 1 < expr.length()
						&& Character.isJavaIdentifierPart(expr.charAt(i + 1))) {
					found.add(++bindCount[0]);
					sql.append('?');
					final int start = i + 1;
					while (i + 1 < expr.length() && Character.isJavaIdentifierPart(expr.charAt(i + 1))) {
						i++;
					}
					named.add(expr.substring(start, i + 1));
				} else {
					sql.append(c);
				}
			}
			this.expr = sql.toString();
			this.binds = found.stream().mapToInt(Integer::intValue).toArray();
			this.bindNames = named.toArray(new String[0]);
			this.plainBind = "?".equals(this.expr);
		}

		private static int findArrow(String text) {
			final int arrow = text.indexOf("=>");
			return arrow > 0 && text.substring(0, arrow).trim().matches("\"?\\w+\"?") ? arrow : -1;
		}

		final int[] binds;
		/** the name of each bind ({@code :name}), null for '?' */
		final String[] bindNames;
		final String expr;
		final String name;
		final boolean plainBind;
		/** the variable of the block that the argument names, or null */
		String local;
	}

	/**
	 * The callable statement: the binds set, the values read back, and the calls run on execute.
	 */
	private static final class Statement implements InvocationHandler {

		Statement(Connection h2, Connection session, List<PackageCall> calls) {
			this.h2 = h2;
			this.session = session;
			this.calls = calls;
			for (PackageCall call : calls) {
				call.statement = this;
			}
		}

		Object value(Arg arg) throws SQLException {
			if (arg.local != null) {
				return locals.get(arg.local);
			}
			if (arg.plainBind) {
				return ins.get(arg.binds[0]);
			}
			final String expr = arg.expr.trim();
			if (expr.matches("'([^']|'')*'")) {
				return expr.substring(1, expr.length() - 1).replace("''", "'");
			}
			if (expr.matches("-?\\d+(\\.\\d+)?")) {
				return new BigDecimal(expr);
			}
			if ("null".equalsIgnoreCase(expr)) {
				return null;
			}
			try (PreparedStatement stmt = h2.prepareStatement("SELECT " + expr + " FROM DUAL")) {
				for (int i = 0; i < arg.binds.length; i++) {
					stmt.setObject(i + 1, ins.get(arg.binds[i]));
				}
				try (ResultSet rs = stmt.executeQuery()) {
					rs.next();
					return rs.getObject(1);
				}
			} catch (SQLException e) {
				throw JdbcProxy.translate(e);
			}
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			final String name = method.getName();
			final Class<?> type = method.getReturnType();
			if (name.equals("execute") || name.equals("executeUpdate") || name.equals("executeLargeUpdate")) {
				outs.clear();
				locals.clear();
				PlsqlBlock.atomic(h2, () -> {
					for (PackageCall call : calls) {
						try {
							call.method.invoke(null, call);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
				return type == boolean.class ? Boolean.FALSE : type == long.class ? 0L : (Object) 0;
			}
			if (name.equals("getConnection")) {
				return session;
			}
			// Only the flag changes. The statement still binds and executes after close, where a
			// JDBC driver throws on a closed statement.
			if (name.equals("close")) {
				closed = true;
				return null;
			}
			if (name.equals("isClosed")) {
				return closed;
			}
			// This gives the proxy for any interface asked for. JDBC's unwrap throws when the
			// statement does not implement that interface.
			if (name.equals("unwrap")) {
				return proxy;
			}
			if (name.equals("isWrapperFor")) {
				return ((Class<?>) args[0]).isInstance(proxy);
			}
			if (name.equals("wasNull")) {
				return wasNull;
			}
			if (name.equals("clearParameters")) {
				ins.clear();
				return null;
			}
			if (name.equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			if (name.equals("equals")) {
				return proxy == args[0];
			}
			if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
				ins.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
				return null;
			}
			if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof String) {
				// a bind set by its name (:name), as CallableStatement.setString(name, value) does
				for (PackageCall call : calls) {
					for (Arg arg : call.args) {
						for (int i = 0; i < arg.bindNames.length; i++) {
							if (((String) args[0]).equalsIgnoreCase(arg.bindNames[i])) {
								ins.put(arg.binds[i], name.equals("setNull") ? null : args[1]);
							}
						}
					}
				}
				return null;
			}
			if (name.startsWith("get") && args != null && args.length >= 1 && args[0] instanceof Integer) {
				final Object value = outs.containsKey(args[0]) ? outs.get(args[0]) : ins.get(args[0]);
				wasNull = value == null;
				return convert(value, type);
			}
			// registerOutParameter, timeouts, fetch sizes, warnings: nothing to keep
			if (type == boolean.class) {
				return Boolean.FALSE;
			}
			if (type == int.class) {
				return name.equals("getUpdateCount") ? -1 : 0;
			}
			return type == long.class ? 0L : null;
		}

		private Object convert(Object value, Class<?> type) throws SQLException {
			if (value == null) {
				return type == boolean.class ? Boolean.FALSE
						: type.isPrimitive() ? convert(BigDecimal.ZERO, type) : null;
			}
			if (type.isInstance(value)) {
				return value;
			}
			if (type == String.class) {
				return value instanceof Clob ? ((Clob) value).getSubString(1, (int) ((Clob) value).length())
						: value.toString();
			}
			if (type == Clob.class || type.getSimpleName().equals("NClob")) {
				return new SerialClob(value.toString().toCharArray());
			}
			if (type == Blob.class) {
				return new SerialBlob((byte[]) value);
			}
			final BigDecimal number = value instanceof Boolean ? ((Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO)
					: new BigDecimal(value.toString());
			if (type == int.class) {
				return number.intValue();
			}
			if (type == long.class) {
				return number.longValue();
			}
			if (type == double.class) {
				return number.doubleValue();
			}
			if (type == boolean.class) {
				return number.signum() != 0;
			}
			if (type == BigDecimal.class) {
				return number;
			}
			return value;
		}

		private final List<PackageCall> calls;
		private boolean closed;
		private final Connection h2;
		private final Map<Integer, Object> ins = new HashMap<>();
		private final Map<Integer, Object> outs = new HashMap<>();
		private final Map<String, Object> locals = new HashMap<>();
		private final Connection session;
		private boolean wasNull;
	}

	private final List<Arg> args = new ArrayList<>();
	private final Method method;
	private Statement statement;
	private final int target;
	/** the variable of the block that takes the result, or null */
	private String local;
}
