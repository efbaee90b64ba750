package oracle.dbtools.db;

import java.sql.Connection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock per connection, taken by who uses the connection for a unit of work (a commit, for
 * example) so that no other thread uses it at the same time.
 */
public final class LockManager {

	private static final long WAIT_SECONDS = 30;
	/**
	 * Weak keys let a lock go once its connection is no longer reachable; the map is touched only
	 * inside the synchronized lockOf.
	 */
	private static final Map<Connection, ReentrantLock> LOCKS = new WeakHashMap<>();

	private LockManager() {
	}

	private static synchronized ReentrantLock lockOf(Connection conn) {
		return LOCKS.computeIfAbsent(conn, c -> new ReentrantLock());
	}

	/**
	 * @return true when the lock of the connection was taken (waits at most 30 seconds)
	 */
	public static boolean lock(Connection conn) {
		try {
			// Reentrant: the holding thread can take it again and must unlock as many times.
			return lockOf(conn).tryLock(WAIT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so callers further up still see it.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * @return true when the lock of the connection was taken within the milliseconds given
	 */
	public static boolean tryLock(Connection conn, int millis) {
		try {
			return lockOf(conn).tryLock(millis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/** Gives back a lock this thread took. */
	public static void unlock(Connection conn) {
		ReentrantLock lock = lockOf(conn);
		// A call from a thread that does not hold the lock does nothing.
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}
}
