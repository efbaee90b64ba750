package oracle.dbtools.raptor.newscriptrunner.restricted;

/**
 * The level a script runner runs at: NONE allows every command; R1 to R4 refuse more and more
 * commands (those marked {@link Restricted} with that level or a lower one).
 */
public final class RunnerRestrictedLevel {

	private RunnerRestrictedLevel() {
	}

	public enum Level {
		/**
		 * Keep this order: Restricted.Level.refusedAt compares these ordinals with its own R1 to
		 * R4.
		 */
		NONE, R1, R2, R3, R4
	}
}
