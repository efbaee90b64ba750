package oracle.dbtools.auth.file;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import oracle.dbtools.common.util.Pair;

/**
 * Failed sign-ins by user name: the count of failures, and the time in milliseconds when the
 * count reached the limit (-1 before that).
 */
final class LoginCache {

    /**
     * At most 10,000 names are tracked and entries have no time-based expiry; beyond that size,
     * entries are evicted along with their failure counts.
     */
    static final Cache<String, Pair<Integer, Long>> LOGIN_CACHE = CacheBuilder.newBuilder().maximumSize(10_000)
            .build();

    private LoginCache() {
    }
}
