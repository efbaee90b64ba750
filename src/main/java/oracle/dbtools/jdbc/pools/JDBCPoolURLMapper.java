/*
 * Turns a matching servlet request into a pool-backed URL mapping. When the request mapper
 * matches, the shared pool cache and this mapper's locator are paired in a new resolver and
 * wrapped in a JDBCPoolURLMapping; a non-matching request yields null.
 */
package oracle.dbtools.jdbc.pools;

import javax.servlet.ServletRequest;

import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.URLMapper;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingBase;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingDependencies;

public class JDBCPoolURLMapper implements URLMapper {

	public JDBCPoolURLMapper(DatabaseURLMappingDependencies deps, JDBCPoolCache poolCache, RequestMapper mapper,
			JDBCPoolLocator locator) {
		super();
		this.deps = deps;
		this.mapper = mapper;
		this.poolCache = poolCache;
		this.locator = locator;
	}
	
	@Override
	public DatabaseURLMappingBase map(ServletRequest request) {
		if (this.mapper.matches(request)) {
			// A new resolver is made on each match, but it holds only the cache and locator; the
			// pool is fetched from the cache only when the resolver's resolve() is called.
			final JDBCPoolResolver poolResolver = JDBCPoolResolver.of(this.poolCache, this.locator);
			DatabaseURLMappingBase target = new JDBCPoolURLMapping(this.deps, this.mapper, this.locator.id(), poolResolver);
			return target;
		} else {
			return null;
		}
	}

	private final DatabaseURLMappingDependencies deps;
	private final JDBCPoolLocator locator;
	private final RequestMapper mapper;
	private final JDBCPoolCache poolCache;
}
