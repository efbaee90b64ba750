package oracle.dbtools.common.immutables;

/**
 * Entry point for making immutable collections. The factories are returned raw, so a builder
 * takes the key and value types of the variable it is assigned to.
 */
@SuppressWarnings("rawtypes")
public final class Immutables {

	private Immutables() {
	}

	public static Maps maps() {
		return MAPS;
	}

	public static Sets sets() {
		return SETS;
	}

	public static MultiMaps multiMaps() {
		return MULTI_MAPS;
	}

	/**
	 * One shared instance each; Maps and MultiMaps hold no fields, so one instance serves callers
	 * of every type.
	 */
	private static final Maps MAPS = new Maps();
	private static final Sets SETS = new Sets();
	private static final MultiMaps MULTI_MAPS = new MultiMaps();
}
