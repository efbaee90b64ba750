package oracle.dataingest.model;

import oracle.dataingest.metadata.model.Column;

/**
 * A target column that no source column maps to and that must have a value.
 */
public class MissingTargetColumnMapException extends Exception {

    public MissingTargetColumnMapException(String message, Column column) {
        super(message);
        this.column = column;
    }

    public Column getColumn() {
        return column;
    }

    /**
     * Column is not Serializable, so it is transient and comes back null after deserialization.
     */
    private final transient Column column;

    private static final long serialVersionUID = 1L;
}
