package oracle.dataingest.model;

/**
 * A user's mapping of a source column to a target column; a merge key joins the rows of a merge.
 */
public class SourceTargetColumnMapperObject {

    /**
     * Column names are stored as given; nothing here checks them against either table or for null.
     */
    public SourceTargetColumnMapperObject(String sourceColumn, String targetColumn, boolean mergeKey) {
        this.sourceColumn = sourceColumn;
        this.targetColumn = targetColumn;
        this.mergeKey = mergeKey;
    }

    public String getSourceColumn() {
        return sourceColumn;
    }

    public String getTargetColumn() {
        return targetColumn;
    }

    public boolean isMergeKey() {
        return mergeKey;
    }

    private final String sourceColumn;
    private final String targetColumn;
    private final boolean mergeKey;
}
