package oracle.dataingest.copyjob;

import java.util.List;

import oracle.dataingest.model.SourceObject;
import oracle.dataingest.model.SourceTargetColumnMapperObject;

/**
 * One task of a data copy job: its tables, the user's column mappings, the prefix of the error
 * log tables, the client's time offset (minutes) and the most rows to copy a table (-1 for all).
 */
public class DataCopyJobTaskDetails {

    /**
     * The lists are kept as given, not copied, so later changes by the caller show through.
     */
    public DataCopyJobTaskDetails(List<SourceObject> tables, List<SourceTargetColumnMapperObject> columnMappings,
            String errorLogTablePrefix, int timestampOffset, Long maxRows) {
        this.tables = tables;
        this.columnMappings = columnMappings;
        this.errorLogTablePrefix = errorLogTablePrefix;
        // DataCopyORDS hands this offset, in minutes, to its MessageQueue to stamp the log
        // messages.
        this.timestampOffset = timestampOffset;
        this.maxRows = maxRows;
    }

    public List<SourceObject> getTables() {
        return tables;
    }

    public List<SourceTargetColumnMapperObject> getColumnMappings() {
        return columnMappings;
    }

    public String getErrorLogTablePrefix() {
        return errorLogTablePrefix;
    }

    public int getTimestampOffset() {
        return timestampOffset;
    }

    public Long getMaxRows() {
        return maxRows;
    }

    private final List<SourceObject> tables;
    private final List<SourceTargetColumnMapperObject> columnMappings;
    private final String errorLogTablePrefix;
    private final int timestampOffset;
    /**
     * Kept boxed and passed on unchanged to the queue's row-limit setting and to each
     * SourceFilter.
     */
    private final Long maxRows;
}
