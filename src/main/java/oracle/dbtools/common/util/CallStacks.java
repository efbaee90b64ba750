package oracle.dbtools.common.util;

/**
 * Looks up frames of the current call stack.
 */
public final class CallStacks {

	private CallStacks() {
	}

	/**
	 * @param depth 0 is the method calling this one, 1 its caller and so on
	 * @return The frame at that depth, or the outermost frame when the stack is shallower
	 */
	public static StackTraceElement caller(int depth) {
		// stack[0] is this method, so depth 0 maps to stack[1]. A depth past the end is clamped to
		// the last frame.
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// stack[0] is this method
		return stack[Math.min(depth + 1, stack.length - 1)];
	}
}
