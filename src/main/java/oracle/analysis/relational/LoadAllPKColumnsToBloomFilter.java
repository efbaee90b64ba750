/*
 * Builds the bloom filter of the primary key candidates' values. It sizes the filter by the
 * candidates' summed distinct counts, computing any count that is not yet known. It then runs
 * loader threads on the filter and waits for all of them to finish before returning it.
 */
package oracle.analysis.relational;

import java.util.ArrayList;

import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.util.BloomFilter;

/**
 * Loads the values of every primary key candidate into one bloom filter, each candidate at its
 * own bit, on a few threads at once.
 */
public class LoadAllPKColumnsToBloomFilter {

	private final SchemaBrowseData data;

	public LoadAllPKColumnsToBloomFilter(SchemaBrowseData data) {
		this.data = data;
	}

	public BloomFilter loadAllPKColumnsToBloomFilter() throws InterruptedException {
		long values = 0;
		for (int i = 0; i < data.PKColumnCount; i++) {
			values += data.getCD(data.pk[i].PKColumnName, data.pk[i].PKTableName);
		}
		BloomFilter bf = new BloomFilter(data.PKColumnCount, values);
		// Reset to the candidate count before any loader starts.
		data.pkIndex.set(data.PKColumnCount);
		ArrayList<LoadPKColumnToBloomFilter> loaders = new ArrayList<LoadPKColumnToBloomFilter>();
		// At least 1 thread, at most the pool size, and never more threads than candidates: a pool
		// of 4 with 2 candidates gives 2 threads, and no candidates still gives 1.
		int threads = Math.max(1, Math.min(SchemaBrowseData.BloomLoadPKThreadPoolSize, data.PKColumnCount));
		for (int t = 0; t < threads; t++) {
			LoadPKColumnToBloomFilter loader = new LoadPKColumnToBloomFilter(data, bf);
			loaders.add(loader);
			loader.start();
		}
		for (LoadPKColumnToBloomFilter loader : loaders) {
			loader.join();
		}
		AnalysisLogger.log("Loaded " + data.columnLoaded.get() + " PK columns to the bloom filter");
		return bf;
	}
}
