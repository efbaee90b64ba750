package oracle.dbtools.jdbc.pools.local;

import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.url.mapping.RequestMapper;

/**
 * One line of a pool's {@code paths} file: the path mapper and the pool it leads to.
 */
class LocalPathMapping {

	/**
	 * Both fields are set only here. LocalPathMappings orders instances by their mapper, which
	 * decides which one is found first.
	 */
	LocalPathMapping(RequestMapper mapper, JDBCPoolLocator poolLocator) {
		this.mapper = mapper;
		this.poolLocator = poolLocator;
	}

	RequestMapper getMapper() {
		return mapper;
	}

	JDBCPoolLocator getPoolLocator() {
		return poolLocator;
	}

	@Override
	public String toString() {
		return "LocalPathMapping [mapper=" + mapper + ", poolLocator=" + poolLocator + "]";
	}

	private final RequestMapper mapper;
	private final JDBCPoolLocator poolLocator;
}
