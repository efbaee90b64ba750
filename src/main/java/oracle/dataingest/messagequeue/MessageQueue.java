/*
 * Collects, per table key "owner.name", the messages and SQL statements that a data copy logs and
 * the figures it sets, all in insertion-ordered maps guarded by the instance's lock. The
 * constructor seeds a message list and a SQL list for each given table, so those keys come first
 * and in table order; logging under any other key adds it later. Writers go through the EnQueue
 * methods, readers through DeQueue, which hands back the maps themselves.
 */
package oracle.dataingest.messagequeue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dataingest.messagequeue.MessagesAndParameters.NameValuePair;
import oracle.dataingest.model.SourceObject;
import oracle.dataingest.model.TableStatistics;

/**
 * The messages, SQL and figures of a data copy's tables, kept in memory in the order they come.
 */
public class MessageQueue implements EnQueue, DeQueue {

    /**
     * @param tables          the copy's tables
     * @param timestampOffset minutes added to the time of each message (the client's time zone)
     */
    public MessageQueue(List<SourceObject> tables, int timestampOffset) {
        // Kept in minutes and turned into milliseconds for each message as it is logged.
        this.timestampOffset = timestampOffset;
        for (SourceObject table : tables) {
            // Callers must log under this same form, e.g. owner HR and name EMP give "HR.EMP".
            String key = table.getOwner() + "." + table.getName();
            // A table listed twice gets its lists reset to empty; its position in the order stays
            // where it first came.
            messages.put(key, new ArrayList<>());
            sql.put(key, new ArrayList<>());
        }
    }

    @Override
    public synchronized void logCopySourceMessage(String table, String messageKey, NameValuePair[] parameters) {
        // The offset is multiplied as a long so a large offset cannot overflow int; e.g. 330
        // minutes adds 19,800,000 ms.
        long time = System.currentTimeMillis() + timestampOffset * 60_000L;
        // A key the constructor did not seed gets its list on its first message, placed after the
        // seeded keys.
        messages.computeIfAbsent(table, t -> new ArrayList<>())
                .add(new TimestampedCopyLogMessages(time, messageKey, parameters));
    }

    @Override
    public synchronized void logCopySourceSql(String table, String statement) {
        // Statements keep, per table, the order in which they were logged.
        sql.computeIfAbsent(table, t -> new ArrayList<>()).add(statement);
    }

    @Override
    public synchronized void setMaxNumberOfRowsSetting(String table, Long rows) {
        // Each setter keeps only the latest value per table; a second call replaces the first.
        maxRows.put(table, rows);
    }

    @Override
    public synchronized void setTableCopied(String table, boolean copied) {
        tablesCopied.put(table, copied);
    }

    @Override
    public synchronized void setElapsedTimes(String table, double seconds) {
        elapsedTimes.put(table, seconds);
    }

    @Override
    public synchronized void setRowsInserted(String table, long rows) {
        rowsInserted.put(table, rows);
    }

    @Override
    public synchronized void setComputedTableStats(String table, TableStatistics statistics) {
        tableStatistics.put(table, statistics);
    }

    @Override
    public synchronized Map<String, List<TimestampedCopyLogMessages>> getTimestampedCopyLogMessages() {
        // Returns the live map, not a copy, so entries logged later show up in it; the lock covers
        // only handing it out.
        return messages;
    }

    @Override
    public synchronized Map<String, List<String>> getCopyLogSql() {
        return sql;
    }

    /**
     * A message with the time it was logged (milliseconds since 1970, offset as asked).
     */
    public static class TimestampedCopyLogMessages {

        /**
         * Package-private, so only code in this package builds these messages.
         */
        TimestampedCopyLogMessages(long timestamp, String logMessage, NameValuePair[] nameValueParameters) {
            this.timestamp = timestamp;
            this.logMessage = logMessage;
            this.nameValueParameters = nameValueParameters;
        }

        public final long timestamp;
        public final String logMessage;
        public final NameValuePair[] nameValueParameters;
    }

    private final int timestampOffset;
    private final Map<String, List<TimestampedCopyLogMessages>> messages = new LinkedHashMap<>();
    private final Map<String, List<String>> sql = new LinkedHashMap<>();
    private final Map<String, Long> maxRows = new LinkedHashMap<>();
    private final Map<String, Boolean> tablesCopied = new LinkedHashMap<>();
    private final Map<String, Double> elapsedTimes = new LinkedHashMap<>();
    private final Map<String, Long> rowsInserted = new LinkedHashMap<>();
    private final Map<String, TableStatistics> tableStatistics = new LinkedHashMap<>();
}
