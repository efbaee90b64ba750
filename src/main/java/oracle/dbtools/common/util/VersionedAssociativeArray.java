package oracle.dbtools.common.util;

/**
 * An associative array whose content is replaced as a whole, one version at a time.
 */
public interface VersionedAssociativeArray<K, V> extends AssociativeArray<K, V> {

	/**
	 * @return A builder seeded with the current version; its build() publishes the new version,
	 *         or throws {@link java.util.ConcurrentModificationException} when another version
	 *         was published in between
	 */
	VersionedBuilder<K, V> versionBuilder();

	/**
	 * The builder names itself as its own type parameter, so inherited chained setters keep
	 * returning a VersionedBuilder whose build() gives the versioned array.
	 */
	interface VersionedBuilder<K, V> extends AssociativeArrayBuilder<VersionedBuilder<K, V>, K, V> {
		@Override
		VersionedAssociativeArray<K, V> build();
	}
}
