package oracle.dataingest.copyjob;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import oracle.dataingest.metadata.model.Column;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * What the copies of a data load share: the log, the counts of the table being copied, and the
 * helpers that turn times into text.
 */
public abstract class AbstractDataCopy {

    protected AbstractDataCopy(Log ordsLogger) {
        this.ordsLogger = ordsLogger;
    }

    /**
     * @return the seconds rounded to the millisecond
     */
    protected double roundToMillisecond(double seconds) {
        // Math.round gives the nearest whole millisecond, so 1.23456 s becomes 1234.56 ms, then
        // 1235, then 1.235 s.
        return Math.round(seconds * 1000) / 1000.0;
    }

    /**
     * @return false when a mapped target column is of a type that a DML error log table cannot
     *         hold (LOB, LONG and object types)
     */
    protected boolean isErrorLogTableFullySupported(SortedMap<Column, Column> columnMap) {
        for (Map.Entry<Column, Column> entry : columnMap.entrySet()) {
            String type = entry.getValue().getDataType();
            // Types are compared in upper case. A null type, or any type name containing a dot,
            // counts as unsupported.
            if (type == null || UNSUPPORTED_IN_ERROR_LOG.contains(type.toUpperCase()) || type.contains(".")) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the time (milliseconds since 1970) as ISO-8601 text in UTC
     */
    protected String getDateFormatFromTimestamp(long timestamp) {
        // ISO_INSTANT always prints in UTC with a trailing Z, and prints only the fraction digits
        // needed.
        return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(timestamp).atOffset(ZoneOffset.UTC));
    }

    /**
     * Entries must be upper case to match the upper-cased type in the check.
     */
    private static final Set<String> UNSUPPORTED_IN_ERROR_LOG = Set.of("CLOB", "NCLOB", "BLOB", "BFILE", "LONG",
            "LONG RAW", "XMLTYPE");

    protected final Log ordsLogger;

    /** The rows copied into the current table. */
    protected long rowCopiedCount;

    /** The rows of the current source table. */
    protected long tableRowCount;
}
