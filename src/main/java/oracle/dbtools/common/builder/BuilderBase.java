package oracle.dbtools.common.builder;

/**
 * Base of copy-on-write builders. The builder starts from an existing instance; the first change
 * copies its state ({@link #newState(Object)}), and {@link #build()} makes a new instance only
 * when the state changed since the last build. A builder that was never changed builds the
 * existing instance itself.
 *
 * @param <T> The type built
 * @param <S> The builder's state
 */
public abstract class BuilderBase<T, S> implements CanBuild<T> {

	protected BuilderBase(T existing) {
		this.instance = existing;
		// The state starts out shared with the existing instance, so the first state() call copies
		// it.
		this.state = existingState(existing);
		this.version = Version.initial();
		this.built = version;
	}

	@Override
	public T build() {
		// An unchanged builder returns the same instance on every call.
		if (!version.equals(built)) {
			instance = newInstance(state, version);
			built = version;
			// The new instance now holds this state, so the next state() call copies it before any
			// change.
			shared = true;
		}
		return instance;
	}

	/**
	 * @return The state to read or change; copied first when it may be shared with a built instance
	 */
	protected S state() {
		// Callers get the state here before changing it and call modified() after; a change
		// without modified() is not built.
		if (shared) {
			state = newState(state);
			shared = false;
		}
		return state;
	}

	/**
	 * Record a change of the state.
	 */
	protected void modified() {
		version = version.next();
	}

	/** @return The state of an existing instance (may share its data). */
	protected abstract S existingState(T instance);

	/** @return A new instance holding the state. */
	protected abstract T newInstance(S state, Version version);

	/** @return A copy of the state, so changing it leaves the original alone. */
	protected abstract S newState(S existing);

	private T instance;
	private S state;
	private Version version;
	private Version built;
	private boolean shared = true;
}
