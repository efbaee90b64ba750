/*
 * Carries two figures of a table that a copy wrote, its average row length and its number of rows,
 * each a long that reads 0 until its setter is called.
 */
package oracle.dataingest.model;

/**
 * The figures of a table that a copy wrote.
 */
public class TableStatistics {

    public long getOutputAverageRowLength() {
        return outputAverageRowLength;
    }

    public void setOutputAverageRowLength(long outputAverageRowLength) {
        this.outputAverageRowLength = outputAverageRowLength;
    }

    public long getOutputNumberOfRows() {
        return outputNumberOfRows;
    }

    public void setOutputNumberOfRows(long outputNumberOfRows) {
        this.outputNumberOfRows = outputNumberOfRows;
    }

    private long outputAverageRowLength;
    private long outputNumberOfRows;
}
