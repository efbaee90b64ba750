package oracle.dbtools.apex;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The gateway's procedures, resolved and with their arguments, cached for each database (JDBC URL)
 * for the life of the program.
 */
@Provides
@ApplicationScoped
public class OWAProcedures {

	/**
	 * @return for each JDBC URL, the cache of its procedures, which loads a missing one
	 */
	public LoadingCache<String, LoadingCache<GetProcedureRequest, Procedure>> getJDBCURLToProceduresCache() {
		return procedures;
	}

	/**
	 * The outer cache fills lazily for each JDBC URL. Neither level sets a size limit or expiry,
	 * so entries last as long as this object.
	 */
	private final LoadingCache<String, LoadingCache<GetProcedureRequest, Procedure>> procedures = CacheBuilder
			.newBuilder().build(new CacheLoader<String, LoadingCache<GetProcedureRequest, Procedure>>() {
				@Override
				public LoadingCache<GetProcedureRequest, Procedure> load(String url) {
					// The URL is not used by the inner cache; each URL just gets its own cache.
					return CacheBuilder.newBuilder().build(CacheLoader.from(GetProcedureRequest::load));
				}
			});
}
