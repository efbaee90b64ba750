/*
 * A thread per foreign key candidate that works out which primary key candidates could hold all of
 * its values. It reads the column's distinct non-null values and asks the shared bloom filter for
 * each value's mask, whose set bits are the candidates that may hold it. It counts the hits for
 * each candidate. A candidate gets its bit in the result when its hits reach the accuracy share of
 * the values, and the result replaces the candidate's FKMasks. The filter must be loaded first:
 * when data.bf is null, the thread returns and leaves the masks as they were.
 */
package oracle.analysis.relational;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.util.BloomFilter2;
import oracle.schema.analysis.util.Pair;
import oracle.schema.analysis.util.SQLOperations;

/**
 * Looks up the distinct values of one foreign key candidate in the bloom filter of the primary key
 * candidates, and marks in the candidate's mask the primary keys that hold (up to the accuracy)
 * all of them.
 */
public class CheckFKColumnWithBloomFilter extends Thread {

	private final SchemaBrowseData data;
	private final int fKId;

	public CheckFKColumnWithBloomFilter(SchemaBrowseData data, int fKId) {
		this.data = data;
		this.fKId = fKId;
	}

	@Override
	public void run() {
		FK fk = data.fk[fKId];
		if (data.bf == null) {
			return;
		}
		int bits = data.bf.getMaxBits();
		int[] hits = new int[bits];
		int values = 0;
		// Date and timestamp columns are compared as the text that TO_CHAR makes of them.
		boolean date = data.isColumnTypeDate(fk.FKColumnName, fk.FKTableName);
		String column = SQLOperations.addDoubleQuoteForOracle(fk.FKColumnName);
		String query = "select distinct " + (date ? "TO_CHAR(" + column + ")" : column) + " from "
				+ data.qualified(fk.FKTableName) + " where " + column + " is not null";
		Pair<Connection, Statement> p = data.getExclusiveRollingConnection();
		// The statement belongs to this thread alone; the finally hands it back whether or not the
		// query failed.
		try (ResultSet rs = p.getValue().executeQuery(query)) {
			while (rs.next()) {
				long[] mask = data.bf.getMask(rs.getString(1));
				values++;
				// Each set bit of the value's mask is a primary key candidate that may hold the
				// value; indices past the filter's bits are ignored.
				for (int bit = BloomFilter2.nextBitLocation(mask, -1); bit >= 0 && bit < bits; bit = BloomFilter2
						.nextBitLocation(mask, bit)) {
					hits[bit]++;
				}
			}
		} catch (SQLException e) {
			AnalysisLogger.log("Failed query (" + query + ") checking FK column: " + e.getMessage());
		} finally {
			data.returnExclusiveConnection(p);
		}
		// One long for every 64 candidates: 70 bits need (70 - 1) / 64 + 1 = 2 longs.
		long[] masks = new long[(bits - 1) / Long.SIZE + 1];
		for (int bit = 0; bit < bits && values > 0; bit++) {
			// With 200 values and accuracy 0.95, a candidate needs 190 hits. When no value was
			// read, including a failed query, the mask stays empty.
			if (hits[bit] >= values * data.getAccuracy()) {
				masks[bit / Long.SIZE] |= 1L << (bit % Long.SIZE);
			}
		}
		fk.FKMasks = masks;
		if (!SchemaBrowseData.minimizeLogs) {
			printFK2PKSelection(fk.FKTableName + "." + fk.FKColumnName + " -->: ", masks, data);
		}
	}

	/**
	 * Logs the primary key candidates that a mask marks.
	 */
	public static void printFK2PKSelection(String title, long[] masks, SchemaBrowseData data) {
		StringBuilder sb = new StringBuilder(title);
		// Only bits below the candidate count are printed.
		for (int bit = BloomFilter2.nextBitLocation(masks, -1); bit >= 0 && bit < data.PKColumnCount; bit = BloomFilter2
				.nextBitLocation(masks, bit)) {
			sb.append(data.pk[bit].PKTableName).append('.').append(data.pk[bit].PKColumnName).append(' ');
		}
		AnalysisLogger.log(sb.toString());
	}
}
