package oracle.dbtools.data.model;

/** A field of a data file being loaded: its column and the type, precision and scale detected from the data. */
public class LoadField {
    /**
     * Fixed at construction; the detected type stays null, and precision and scale stay 0, until
     * set.
     */
    private final Column column;
    private String detectedType;
    private int detectedPrecision;
    private int detectedScale;

    public LoadField(Column column) {
        this.column = column;
    }

    public Column getColumn() { return column; }
    public String getDetectedType() { return detectedType; }
    public void setDetectedType(String type) { detectedType = type; }
    public int getDetectedPrecision() { return detectedPrecision; }
    public void setDetectedPrecision(int precision) { detectedPrecision = precision; }
    public int getDetectedScale() { return detectedScale; }
    public void setDetectedScale(int scale) { detectedScale = scale; }
}
