package oracle.dbtools.data.model;

/** A column of loaded data: its name, its position in the source, type, precision, scale and format mask. */
public class Column {
    private String name;
    private int sourceColID;
    private String type;
    private int precision;
    private int scale;
    private String format = "";

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /** @return the 0-based position of the column's values in a source row */
    public int getSourceColID() { return sourceColID; }
    public void setSourceColID(int id) { sourceColID = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getPrecision() { return precision; }
    public void setPrecision(int precision) { this.precision = precision; }
    public int getScale() { return scale; }
    public void setScale(int scale) { this.scale = scale; }
    /** @return the date or timestamp format mask ("" when none) */
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
}
