package oracle.dbtools.apex.statistics;

import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The figures of the requests this program has served since it started: counted by
 * {@link StatisticsFilter} (database time by the gateway's procedure loads), reported by
 * {@link ModApexStats}. The lists of errors and log lines
 * and the samples behind the median keep the latest {@link #MAX_ENTRIES} entries.
 */
public final class Statistics {

	/**
	 * Bounds the kept errors, log lines and each Timings' median samples; counts, totals, minimum,
	 * maximum and average still cover every request.
	 */
	static final int MAX_ENTRIES = 1000;

	private static final Statistics INSTANCE = new Statistics();

	public static Statistics getInstance() {
		return INSTANCE;
	}

	private Statistics() {
		// Uptime counts from the start of the JVM, not from the first use of this class.
		this.started = ManagementFactory.getRuntimeMXBean().getStartTime();
	}

	synchronized void requestStarted() {
		activeRequests++;
	}

	/**
	 * @param millis the time the request took
	 * @param bytes  the bytes of its response body
	 * @param line   its log line
	 */
	synchronized void requestEnded(long millis, long bytes, String line) {
		activeRequests--;
		pagesServed++;
		bytesSent += bytes;
		// Time and bytes are counted only once the request has ended; activeRequests already
		// counted it from requestStarted.
		totalTimes.add(millis);
		add(logs, line);
	}

	/**
	 * Counts time that the gateway spent in the database.
	 */
	public synchronized void dbTime(long millis) {
		dbTimes.add(millis);
	}

	synchronized void error(String message) {
		totalErrors++;
		add(errors, new ErrorMessage(new Date(), message));
	}

	/**
	 * Only the kept messages go; totalErrors keeps its count.
	 */
	public synchronized void clearErrorMessages() {
		errors.clear();
	}

	public synchronized void clearLogging() {
		logs.clear();
	}

	/**
	 * Under the lock, so all figures in the report belong to the same moment. The lists and
	 * timings are copied, so later requests do not change a report already taken.
	 */
	public synchronized Report getReport() {
		return new Report(this);
	}

	/**
	 * Callers hold the Statistics lock, since the deque has none of its own. Once MAX_ENTRIES are
	 * held, each new entry drops the oldest: the 1001st entry drops the first.
	 */
	private static <T> void add(ArrayDeque<T> entries, T entry) {
		if (entries.size() == MAX_ENTRIES) {
			entries.removeFirst();
		}
		entries.addLast(entry);
	}

	private final long started;
	private long pagesServed;
	private long bytesSent;
	private long totalErrors;
	private int activeRequests;
	private final Timings totalTimes = new Timings();
	private final Timings dbTimes = new Timings();
	private final ArrayDeque<ErrorMessage> errors = new ArrayDeque<>();
	private final ArrayDeque<String> logs = new ArrayDeque<>();

	/**
	 * The figures at one moment, oldest list entries first.
	 */
	public static final class Report {
		private Report(Statistics statistics) {
			reportTime = System.currentTimeMillis();
			// Whole seconds, cut down: 5999 ms of uptime gives 5.
			uptime = (reportTime - statistics.started) / 1000;
			pagesServed = statistics.pagesServed;
			bytesSent = statistics.bytesSent;
			totalErrors = statistics.totalErrors;
			activeRequests = statistics.activeRequests;
			totalTimes = statistics.totalTimes.copy();
			dbTimes = statistics.dbTimes.copy();
			errors = new ArrayList<>(statistics.errors);
			logs = new ArrayList<>(statistics.logs);
		}

		/**
		 * @return the time of the report, in milliseconds since the epoch
		 */
		public long getReportTime() {
			return reportTime;
		}

		/**
		 * @return the seconds since the program started
		 */
		public long getUptime() {
			return uptime;
		}

		public long getPagesServed() {
			return pagesServed;
		}

		public long getBytesSent() {
			return bytesSent;
		}

		public long getTotalErrors() {
			return totalErrors;
		}

		/**
		 * @return the files served by download: none, this program's gateway serves none
		 */
		public long getTotalFiles() {
			return 0;
		}

		/**
		 * @return the entries of the security cache: none, the program keeps none
		 */
		public long getSecurityCacheSize() {
			return 0;
		}

		public long getSecurityCacheMaxEntries() {
			return 0;
		}

		/**
		 * @return -1: the program keeps no cache of pages
		 */
		public long getCacheSize() {
			return -1;
		}

		public long getCacheMaxEntries() {
			return 0;
		}

		public int getActiveRequests() {
			return activeRequests;
		}

		/**
		 * @return the times the requests took, in milliseconds
		 */
		public Timings getTotalTimes() {
			return totalTimes;
		}

		/**
		 * @return the times spent in the database, in milliseconds
		 */
		public Timings getDbTimes() {
			return dbTimes;
		}

		public List<ErrorMessage> getErrors() {
			return errors;
		}

		public List<String> getLogs() {
			return logs;
		}

		private final long reportTime;
		private final long uptime;
		private final long pagesServed;
		private final long bytesSent;
		private final long totalErrors;
		private final int activeRequests;
		private final Timings totalTimes;
		private final Timings dbTimes;
		private final List<ErrorMessage> errors;
		private final List<String> logs;
	}

	/**
	 * Durations in milliseconds: total, minimum, average and maximum of all, median of the latest
	 * {@link #MAX_ENTRIES}; all 0 when there are none.
	 */
	public static final class Timings {
		private void add(long millis) {
			// The first sample sets the minimum, because the field's starting 0 would otherwise
			// stay the minimum for any positive time.
			minimum = count == 0 ? millis : Math.min(minimum, millis);
			maximum = Math.max(maximum, millis);
			total += millis;
			count++;
			Statistics.add(latest, millis);
		}

		private Timings copy() {
			Timings copy = new Timings();
			copy.total = total;
			copy.minimum = minimum;
			copy.maximum = maximum;
			copy.count = count;
			copy.latest.addAll(latest);
			return copy;
		}

		public double getTotal() {
			return total;
		}

		public double getMinimum() {
			return minimum;
		}

		public double getMaximum() {
			return maximum;
		}

		/**
		 * Rounded half up to 3 places: a total of 10 over 3 samples gives 3.333.
		 */
		public BigDecimal getAverage() {
			return count == 0 ? BigDecimal.ZERO
					: BigDecimal.valueOf(total).divide(BigDecimal.valueOf(count), 3, RoundingMode.HALF_UP);
		}

		/**
		 * Uses only the latest MAX_ENTRIES samples, unlike the other figures.
		 */
		public BigDecimal getMedian() {
			Long[] sorted = latest.toArray(new Long[0]);
			if (sorted.length == 0) {
				return BigDecimal.ZERO;
			}
			Arrays.sort(sorted);
			int middle = sorted.length / 2;
			// With an odd count the middle sample is used (5 samples give index 2). With an even
			// count the two middle samples are averaged, so 3 and 6 give 4.5. Halving a whole
			// number always ends in .5 or nothing, so the exact divide cannot fail.
			return sorted.length % 2 == 1 ? BigDecimal.valueOf(sorted[middle])
					: BigDecimal.valueOf(sorted[middle - 1] + sorted[middle]).divide(BigDecimal.valueOf(2));
		}

		private long total;
		private long minimum;
		private long maximum;
		private long count;
		private final ArrayDeque<Long> latest = new ArrayDeque<>();
	}
}
