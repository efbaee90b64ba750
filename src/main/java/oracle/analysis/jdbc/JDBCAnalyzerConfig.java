package oracle.analysis.jdbc;

/**
 * Allows to configure JDBCAnalyzer
 */
public class JDBCAnalyzerConfig {
    /**
     * Default 0.95 on the documented 0 to 1 scale; the setter does not check the range.
     */
    private float accuracy = 0.95f;

    private float factDimRatio = 0.0f;

    private int dimAlwaysAllowedRows = 0;

    private boolean duplicateDimensions = false;

    private int sampleSize;
    boolean expandTimeDimensions;

    /**
     * The sample size starts at 100000 rows and time dimensions are not expanded unless the setter
     * is called.
     */
    public JDBCAnalyzerConfig() {
        setSampleSize(100000);
        expandTimeDimensions = false;
    }

    public float getAccuracy() {
        return accuracy;
    }

    /**
     * Accuracy of determining dimension cardinality
     * @param accuracy - value from 0 to 1
     */
    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getFactDimRatio() {
        return factDimRatio;
    }

    public void setFactDimRatio(float factDimRatio) {
        this.factDimRatio = factDimRatio;
    }

    public int getDimAlwaysAllowedRows() {
        return dimAlwaysAllowedRows;
    }

    public void setDimAlwaysAllowedRows(int dimAlwaysAllowedRows) {
        this.dimAlwaysAllowedRows = dimAlwaysAllowedRows;
    }

    public boolean isDuplicateDimensions() {
        return duplicateDimensions;
    }

    public void setDuplicateDimensions(boolean duplicateDimensions) {
        this.duplicateDimensions = duplicateDimensions;
    }

    @Override
    public String toString() {
        String result = "";
        result += "accuracy=            " + accuracy + "\n";
        result += "factDimRatio=        " + factDimRatio + "\n";
        result += "dimAlwaysAllowedRows=" + dimAlwaysAllowedRows + "\n";
        result += "duplicateDimensions= " + duplicateDimensions + "\n";
        return result;
    }

    /**
     * Sets number of rows to look at during the sampling
     * @param sampleSize - Number of rows
     */
    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    /**
     * Enables expansion of time dimensions into several levels (like "Year", "Month", "Day"),
     * e.g. instead of "month" level in the model Month->Year will be added
     */
    public void setExpandTimeDimensions(boolean expandTimeDimensions) {
        this.expandTimeDimensions = expandTimeDimensions;
    }

    /**
     * Whether expand time dimensions into several levels
     * @return True if OAV should expand time dimension levels
     */
    public boolean isExpandTimeDimensions() {
        return expandTimeDimensions;
    }
}
