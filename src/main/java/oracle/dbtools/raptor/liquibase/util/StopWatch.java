package oracle.dbtools.raptor.liquibase.util;

import java.io.IOException;

import oracle.dbtools.raptor.liquibase.core.LiquibaseActions;

public class StopWatch {

	String action = "";

	/**
	 * Set by the first split(); end() then prints the total on its own line instead of after the
	 * start prefix.
	 */
	boolean isSplit = false;

	/**
	 * Shared by every instance: starting a second StopWatch resets the times of any running one,
	 * so only one timing is valid at a time.
	 */
	static long startTime, splitTime, endTime;

	/**
	 * Starts timing at once and writes the "[action]: " prefix.
	 */
	public StopWatch(String action, StringBuilder sb) {
		this.action = action;
		start(sb);
	}

	public StringBuilder end(StringBuilder sb) {
		endTime = System.currentTimeMillis();
		// After splits the "[action]: " prefix written by start() is no longer on the current
		// line, so it is repeated.
		if (isSplit) {
			String line = (String.format("%1$-46s %2$10s",
					"[" + action + "]: ",
					(endTime - startTime) + " ms"));
			// A null builder sends output to the Liquibase context; the method then returns null.
			if (sb != null){
				sb.append("\n");
				sb.append(line + "\n");
			}
			else{
				LiquibaseActions.getConfig().getContext().write("\n");
				LiquibaseActions.getConfig().getContext().write(line + "\n");
				try {
					LiquibaseActions.getConfig().getContext().getOutputStream().flush();
				} catch (IOException e) {
					// a failed flush does not affect the timing output
				}
			}
		} else {
			// pad so the time lines up after the "[action]: " prefix written by start()
			String line = (String.format("%1$-" + Math.max(1, 42 - action.length()) + "s %2$10s", "",
					(endTime - startTime) + " ms"));
			if (sb != null)
				sb.append(line + "\n");
			else{
			    LiquibaseActions.getConfig().getContext().write(line + "\n");
			    try {
					LiquibaseActions.getConfig().getContext().getOutputStream().flush();
				} catch (IOException e) {
					// a failed flush does not affect the timing output
				}
			}
		}

		return sb;
	}

	public StringBuilder split(String tag, StringBuilder sb) {
		if (!isSplit) {
			isSplit = true;
			if (sb != null)
				sb.append("\n");
			else{
				LiquibaseActions.getConfig().getContext().write("\n");
				try {
					LiquibaseActions.getConfig().getContext().getOutputStream().flush();
				} catch (IOException e) {
					// a failed flush does not affect the timing output
				}
			}
		}

		endTime = System.currentTimeMillis();
		String line = (String.format("\t%1$-38s %2$10s", "[" + tag + "]: ",
				(endTime - splitTime) + " ms"));
		if (sb != null)
			sb.append(line + "\n");
		else{
			LiquibaseActions.getConfig().getContext().write(line + "\n");
			try {
				LiquibaseActions.getConfig().getContext().getOutputStream().flush();
			} catch (IOException e) {
				// a failed flush does not affect the timing output
			}
		}

		// Each split measures from the previous split, or from start() for the first one.
		splitTime = endTime;
		return sb;
	}

	public StringBuilder start(StringBuilder sb) {
		startTime = System.currentTimeMillis();
		splitTime = System.currentTimeMillis();
		endTime = System.currentTimeMillis();
		if (sb != null)
			sb.append("[" + action + "]: ");
		else{
			LiquibaseActions.getConfig().getContext().write("[" + action + "]: ");
			try {
				LiquibaseActions.getConfig().getContext().getOutputStream().flush();
			} catch (IOException e) {
				// a failed flush does not affect the timing output
			}
		}
		return sb;

	}



}
