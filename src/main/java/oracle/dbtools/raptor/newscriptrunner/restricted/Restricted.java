package oracle.dbtools.raptor.newscriptrunner.restricted;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The restriction level of a command: the command is refused when the runner runs at that level
 * or a higher one (see {@link RunnerRestrictedLevel}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Restricted {

	/**
	 * Kept at run time and allowed on types only, so the level can be read from a command's class
	 * while the script runs.
	 */
	Level level();

	/**
	 * NONE: never refused. R1 to R4: refused from that runner level upward. R4_ABORT_SCRIPT:
	 * refused at R4, and the script stops there.
	 */
	enum Level {
		NONE, R1, R2, R3, R4, R4_ABORT_SCRIPT;

		/**
		 * @param runner the level the runner runs at
		 * @return true when a command of this level is refused at that runner level
		 */
		public boolean refusedAt(RunnerRestrictedLevel.Level runner) {
			if (this == NONE || runner == null || runner == RunnerRestrictedLevel.Level.NONE) {
				return false;
			}
			// R4_ABORT_SCRIPT ranks as R4. Its own ordinal, 5, is above every runner level, so
			// without this it would never be refused.
			int own = this == R4_ABORT_SCRIPT ? R4.ordinal() : ordinal();
			// Both enums must keep R1 to R4 at ordinals 1 to 4. For example, an R2 command is
			// refused at runner R3, since 3 >= 2.
			return runner.ordinal() >= own;
		}
	}
}
