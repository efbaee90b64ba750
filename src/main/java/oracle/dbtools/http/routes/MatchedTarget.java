package oracle.dbtools.http.routes;

/**
 * What a route pattern that matched a request leads to: the pattern and its target.
 */
public final class MatchedTarget<T> {

	/**
	 * Both values are kept as given, without checking or copying.
	 */
	public MatchedTarget(RoutePattern pattern, T target) {
		this.pattern = pattern;
		this.target = target;
	}

	public RoutePattern pattern() {
		return pattern;
	}

	public T target() {
		return target;
	}

	private final RoutePattern pattern;
	private final T target;
}
