package oracle.dbtools.raptor.newscriptrunner;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Substitution variables: {@code &name} and {@code &&name} in a statement are replaced by the
 * value of the variable in {@link ScriptRunnerContext#getMap()} (looked up by upper-case name);
 * a '.' right after the name ends it and is dropped.
 */
public class Substitution {

	/**
	 * && behaves as &. The optional '.' is part of the match, so it is dropped: "&t..x" with t=A
	 * gives "A.x".
	 */
	private static final Pattern VARIABLE = Pattern.compile("&&?([A-Za-z0-9_$#]+)\\.?"); //$NON-NLS-1$

	private final ScriptRunnerContext ctx;

	public Substitution(ScriptRunnerContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * Replaces the variables in the statement's running text (when substitution is on) and, with
	 * SET VERIFY on, writes the text before and after.
	 *
	 * @throws SubstitutionException when a variable has no value; the text is left as it was
	 */
	public void replaceSubstitution(ISQLCommand cmd) throws SubstitutionException {
		if (!ctx.isSubstitutionOn() || cmd.getModifiedSQL() == null) {
			return;
		}
		String sql = cmd.getModifiedSQL();
		Matcher m = VARIABLE.matcher(sql);
		StringBuilder replaced = new StringBuilder();
		while (m.find()) {
			String name = m.group(1);
			// The upper-case name is tried first, then the name as written.
			String value = ctx.getMap().get(name.toUpperCase(Locale.ROOT));
			if (value == null) {
				value = ctx.getMap().get(name);
			}
			if (value == null) {
				// Thrown before setModifiedSQL, so the statement keeps its original text.
				throw new SubstitutionException(name);
			}
			// quoteReplacement keeps '$' and '\' in a value literal.
			m.appendReplacement(replaced, Matcher.quoteReplacement(value));
		}
		m.appendTail(replaced);
		String result = replaced.toString();
		// The VERIFY output and the update happen only when the text changed; a statement with no
		// variables is left untouched.
		if (!result.equals(sql)) {
			if (ctx.isVerify()) {
				ctx.write("old:" + sql + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
				ctx.write("new:" + result + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			cmd.setModifiedSQL(result);
		}
	}

	/** A substitution variable without a value. */
	public static class SubstitutionException extends Exception {
		private static final long serialVersionUID = 1L;
		private final String name;

		public SubstitutionException(String name) {
			super(ScriptRunnerDbArb.format("SUBSTITUTION_UNDEFINED", name)); //$NON-NLS-1$
			this.name = name;
		}

		/** @return the variable's name */
		public String getName() {
			return name;
		}
	}
}
