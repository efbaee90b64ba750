package oracle.analytics.tableau.connector.generate.model;

import java.util.Objects;

/**
 * A column of a {@link Table}, as the JDBC metadata describes it, with its alias in the data
 * source and the ordinal of its table.
 */
public class ColumnMetadata {

    /**
     * The radix and source type of the JDBC metadata are not kept.
     */
    public ColumnMetadata(Table table, String columnName, String columnAlias, int dataType, String typeName,
            int columnSize, int decimalDigits, int numPrecRadix, String nullable, int charLen, Short sourceType,
            int ordinal) {
        // The table is held by reference; name, GUID and equality all read it, so the table's view
        // name must be set whenever columns are compared.
        this.table = table;
        this.columnName = columnName;
        this.columnAlias = columnAlias;
        this.dataType = dataType;
        this.typeName = typeName;
        this.columnSize = columnSize;
        this.decimalDigits = decimalDigits;
        this.nullable = nullable;
        this.charLen = charLen;
        this.ordinal = ordinal;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    /**
     * @return the name of the column's table or view
     */
    public String getTableName() {
        return table.getViewName();
    }

    public String getTableGuid() {
        return table.getViewGUID();
    }

    public int getOrdinal() {
        return ordinal;
    }

    /**
     * @return "YES", "NO" or "" (unknown), as JDBC's IS_NULLABLE
     */
    public String getNullable() {
        return nullable;
    }

    /**
     * @return the {@link java.sql.Types} code
     */
    public int getDataType() {
        return dataType;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    /**
     * Boxed from an int field, so it is never null; a size JDBC reports as NULL arrives here as 0,
     * and the same holds for getCharLen.
     */
    public Integer getColumnSize() {
        return columnSize;
    }

    public Integer getCharLen() {
        return charLen;
    }

    /**
     * The same column of the same table.
     */
    @Override
    public boolean equals(Object obj) {
        // Only the column name and its table's view name count; alias, type and ordinal are
        // ignored. A null column name throws NullPointerException.
        if (!(obj instanceof ColumnMetadata)) {
            return false;
        }
        ColumnMetadata other = (ColumnMetadata) obj;
        return columnName.equals(other.columnName) && getTableName().equals(other.getTableName());
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, keeping hashed collections consistent with it.
        return Objects.hash(columnName, getTableName());
    }

    @Override
    public String toString() {
        return getTableName() + "." + columnName + " " + typeName + " (" + columnAlias + ")";
    }

    private final Table table;
    private final String columnName;
    private final String columnAlias;
    private final int dataType;
    private final String typeName;
    private final int columnSize;
    private final int decimalDigits;
    private final String nullable;
    private final int charLen;
    private final int ordinal;
}
