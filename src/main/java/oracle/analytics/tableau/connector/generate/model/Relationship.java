package oracle.analytics.tableau.connector.generate.model;

/**
 * A join of the fact's key column to a dimension's key attribute, by column alias and table id.
 */
public class Relationship {

    /**
     * Keeps the four values as given. Nothing checks that the columns exist or that the two table
     * ids differ.
     */
    public Relationship(String firstColumn, String firstTableGuid, String secondColumn, String secondTableGuid) {
        this.firstColumn = firstColumn;
        this.firstTableGuid = firstTableGuid;
        this.secondColumn = secondColumn;
        this.secondTableGuid = secondTableGuid;
    }

    public String getFirstColumn() {
        return firstColumn;
    }

    public String getFirstTableGuid() {
        return firstTableGuid;
    }

    public String getSecondColumn() {
        return secondColumn;
    }

    public String getSecondTableGuid() {
        return secondTableGuid;
    }

    private final String firstColumn;
    private final String firstTableGuid;
    private final String secondColumn;
    private final String secondTableGuid;
}
