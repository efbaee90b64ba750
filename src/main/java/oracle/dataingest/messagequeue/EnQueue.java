package oracle.dataingest.messagequeue;

import oracle.dataingest.messagequeue.MessagesAndParameters.NameValuePair;
import oracle.dataingest.model.TableStatistics;

/**
 * What a data copy records for each table, under the table's key ("owner.name").
 */
public interface EnQueue {

    /**
     * @param messageKey the message's key in the copy's message bundle
     */
    void logCopySourceMessage(String table, String messageKey, NameValuePair[] parameters);

    /**
     * Records a SQL statement that the copy ran, or would run in preview mode.
     */
    void logCopySourceSql(String table, String sql);

    /**
     * The row-limit setting; being a Long, it may be null.
     */
    void setMaxNumberOfRowsSetting(String table, Long maxRows);

    void setTableCopied(String table, boolean copied);

    /**
     * Seconds as a double, so 1500 ms is passed as 1.5.
     */
    void setElapsedTimes(String table, double seconds);

    void setRowsInserted(String table, long rows);

    void setComputedTableStats(String table, TableStatistics statistics);
}
