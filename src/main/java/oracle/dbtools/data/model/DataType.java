package oracle.dbtools.data.model;

/** Column types of loaded data; the text of each is its SQL name. */
public enum DataType {
    NUMBER("NUMBER"), FLOAT("FLOAT"), CHAR("CHAR"), NCHAR("NCHAR"), VARCHAR("VARCHAR"), VARCHAR2("VARCHAR2"),
    NVARCHAR("NVARCHAR"), NVARCHAR2("NVARCHAR2"), CLOB("CLOB"), DATE("DATE"), TIMESTAMP("TIMESTAMP"),
    TIMESTAMPTZ("TIMESTAMP WITH TIME ZONE"), TIMESTAMPLTZ("TIMESTAMP WITH LOCAL TIME ZONE");

    private final String sqlName;

    DataType(String sqlName) {
        this.sqlName = sqlName;
    }

    /**
     * Gives the SQL name, which differs from name() for TIMESTAMPTZ and TIMESTAMPLTZ; valueOf
     * needs name(), not this text.
     */
    @Override
    public String toString() {
        return sqlName;
    }
}
