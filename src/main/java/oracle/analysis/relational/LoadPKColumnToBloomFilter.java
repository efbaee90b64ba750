/*
 * Worker thread that fills one slot of a shared bloom filter per primary-key column, pulling the
 * slot numbers from a counter that all such threads share. For each slot it builds a
 * select-distinct query on that column. It streams the string values into the filter in batches
 * and logs progress. Query and total times are kept in nanoseconds and added to the shared totals
 * once the counter runs out. One rolling connection is used for all of a thread's queries and
 * returned at the end.
 */
package oracle.analysis.relational;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Semaphore;

import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.util.BloomFilter;
import oracle.schema.analysis.util.Pair;
import oracle.schema.analysis.util.Profiling;
import oracle.schema.analysis.util.SQLOperations;

/**
 * Load the distinct values from the primary key column into a corresponding bloom filter.
 */
public class LoadPKColumnToBloomFilter extends Thread
{
	BloomFilter bf;
	int bit;
	int count;
	SchemaBrowseData data;
	
	/**
	 * Batch size for bf.add; buffer never holds more values than this before it is flushed.
	 */
	private static int buffSize = 8192;
	private static final Semaphore okToexecute = new Semaphore(SchemaBrowseData.BloomLoadPKThreadPoolSize);
	String[] buffer = new String[buffSize];
	private static final String querySelectD = "select distinct(";
	private String queryDFrom = ") from "; 
	private String queryDateDFrom;
	private StringBuilder queryColumn = new StringBuilder(querySelectD);
	/**
	 * Length of the "select distinct(" prefix; the builder is cut back to it before each column so
	 * it can be reused.
	 */
	private int queryColumnBaseLength = 0;
	/**
	 * Timers use the subtract-start, add-end pattern, so each accumulates elapsed nanoseconds
	 * across all loop passes.
	 */
	long executeQueryExecutionTime = 0, totalExecutionTime = 0;
	
	public LoadPKColumnToBloomFilter(SchemaBrowseData data, BloomFilter bf)
	{
		this.bf = bf;
		this.data=data;
		queryColumn.ensureCapacity(1024);
		queryColumnBaseLength = queryColumn.length();
		// Closes the TO_CHAR call before the from clause, giving ")) from ".
		queryDateDFrom = new StringBuilder(")").append(queryDFrom).toString();
	}

	@Override
	public void run()
	{
		try 
		{
			Pair<Connection,Statement> p = data.getExclusiveRollingConnection();
			
			Statement stmt = p.getValue();
			int bit = 0;
			StringBuilder msg = new StringBuilder("Loaded ");
			int start = msg.length();
			int numOfQueries = 0;
			
			// decrementAndGet on the shared counter hands each slot to exactly one thread; once it
			// goes below zero every thread leaves the loop.
			while((bit=data.pkIndex.decrementAndGet())>=0)
			{
				totalExecutionTime -= System.nanoTime();
				int index = 0;
				count = 0;
				// Date columns are wrapped in TO_CHAR, e.g. select distinct(TO_CHAR(col)) from
				// schema.table, so their values come back as strings.
				boolean isDateType = data.isColumnTypeDate(data.pk[bit].PKColumnName, data.pk[bit].PKTableName);
				String tableName = data.pk[bit].PKTableName.trim();
				if(tableName != null && tableName.length()>1 && tableName.startsWith("\"") && tableName.endsWith("\"")) // Remove double quotes from the table name
					tableName = tableName.substring(1, tableName.length()-1);
				
				if(queryColumnBaseLength<queryColumn.length())
				queryColumn.delete(queryColumnBaseLength, queryColumn.length());
				if(isDateType)
					queryColumn.append("TO_CHAR(");
				queryColumn.append(SQLOperations.addDoubleQuoteForOracle(data.pk[bit].PKColumnName));
				queryColumn.append(isDateType?queryDateDFrom:queryDFrom);
				queryColumn.append(new StringBuilder(String.valueOf(SQLOperations.addDoubleQuoteForOracle(data.schema))).append(".").toString());
				queryColumn.append(SQLOperations.addDoubleQuoteForOracle(tableName));
	
				executeQueryExecutionTime -= System.nanoTime();
				AnalysisLogger.logDebug(new StringBuilder("LoadPKColumnToBloomFilter: ").append(tableName).append(".").append(data.pk[bit].PKColumnName).toString());
				try(ResultSet rset = stmt.executeQuery(queryColumn.toString());)
				{
					executeQueryExecutionTime += System.nanoTime();
					numOfQueries++;
	
					long st = System.nanoTime();
					while(rset.next())
					{
						String member = rset.getString(1);
						// A NULL value is stored as an empty string, so NULL and empty keys land
						// on the same filter entries.
						if(member==null) member="";
						buffer[index++]=member;
	
						if(index >= buffer.length)
						{	
							bf.add(buffer, bit, buffSize);
							index = 0;
						}
						count++;
					}
	
					if(index>0){
						bf.add(buffer, bit, index);
					}
					// Only columns whose query and fetch succeed are counted; the catch blocks
					// skip this.
					data.columnLoaded.getAndIncrement();
	
					// Statistics are shown only for every 16th slot to limit output.
					if(bit%16==0)
						CubeToDot.displayInfoStatistics(data);
	
					if(!SchemaBrowseData.minimizeLogs)
					{
						if(start<msg.length()) msg.delete(start, msg.length());
						msg.append(count).append(" members from Column \"").append(data.pk[bit].PKColumnName).append(".")
						.append(data.pk[bit].PKTableName).append("\" to location ").append(bit);
						msg.append(" in ").append((System.nanoTime()-st)/1000000).append("ms");
						AnalysisLogger.log(msg.toString());
					}
				}		
				catch (SQLException e) {
					AnalysisLogger.log(new StringBuilder("Failed query (").
							append(queryColumn.toString()).append(") loading PK to bloom filter: ").
							append(e.getMessage()).append(", ").
							append(e.getErrorCode()).append(", ").
							append(e.getCause()).toString());
				} catch (Exception e) {
					AnalysisLogger.log(new StringBuilder("Failed query (").
							append(queryColumn.toString()).append(") loading PK to bloom filter: ").
							append(e.getMessage()).toString());
				}
				totalExecutionTime += System.nanoTime();
			}
			
			data.returnExclusiveConnection(p);
			// Each thread adds its totals while holding a lock, because several threads update
			// these shared timings.
			synchronized(data.timings.totalLoadPKColumnToBloomFilter)
			{
				data.timings.totalLoadPKColumnToBloomFilter+=totalExecutionTime;
			}
			synchronized(data.timings.queryLoadPKColumnToBloomFilter)
			{
				data.timings.queryLoadPKColumnToBloomFilter+= executeQueryExecutionTime;
			}
			AnalysisLogger.log(new StringBuilder("LoadPKColumnToBloomFilter(")
					.append(numOfQueries).append(")-> Total exec: ")
					.append(totalExecutionTime/1000000).append(" [ms],query exec: ")
					.append(executeQueryExecutionTime/1000000).append(" [ms]").toString());
		}catch(Throwable e)
		{
			// Any throwable escaping the loop is rethrown unchanged out of run.
			throw sneakyThrow(e);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
