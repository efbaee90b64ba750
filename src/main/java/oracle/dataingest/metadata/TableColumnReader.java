/*
 * Builds a table's column list from the data dictionary, either for the copy's source, read
 * through the database link when one is set, or for its target, in the connection's own schema.
 * Each column is stored under its quoted name; on the source side it also gets the target name
 * from the user's mappings. Only the source side goes on to read constraints and build the CREATE
 * TABLE text. The DDL turns dictionary lengths, precision and semantics into type clauses, and it
 * is built from the same column list, so both follow column order.
 */
package oracle.dataingest.metadata;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dataingest.databaseutil.DataCopyDBUtils;
import oracle.dataingest.metadata.model.CloudDatabaseLink;
import oracle.dataingest.metadata.model.Column;
import oracle.dataingest.metadata.model.TableConstraint;
import oracle.dataingest.metadata.model.TableDetails;
import oracle.dataingest.model.ADPDIRunTimeException;
import oracle.dataingest.model.SourceObject;
import oracle.dataingest.model.SourceTargetColumnMapperObject;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleConnection;

/**
 * Reads the columns of a copy's source table (through the link, if one is set) or of its target
 * table (in the connection's schema), with the source's constraints and the DDL that creates the
 * target from it. Column names are quoted.
 */
public class TableColumnReader {

    /**
     * @param side                    SOURCE or TARGET
     * @param columnMappings          the user's column mappings (source side), or null
     * @param needToCreateTargetTable whether the target is created from the source's columns
     */
    public TableDetails getTableDetails(String side, OracleConnection connection, SourceObject tableObj,
            List<SourceTargetColumnMapperObject> columnMappings, Map<String, String> sourceNLSParameterValues,
            Map<String, String> targetNLSParameterValues, boolean needToCreateTargetTable,
            CloudDatabaseLink cloudDBLink, Log ordsLogger) {
        // Any side other than SOURCE, in any case, including null, reads the target.
        boolean source = "SOURCE".equalsIgnoreCase(side);
        String owner;
        String table;
        String view;
        try {
            if (source) {
                owner = tableObj.getOwner();
                table = tableObj.getName();
                // The dictionary view is reached through the link, e.g. SYS.ALL_TAB_COLS@LINK,
                // with the source's owner and name as given.
                view = cloudDBLink.appendDBLinkName("SYS.ALL_TAB_COLS");
            } else {
                // The target's owner is the connection's current schema; a SQLException here is
                // wrapped below.
                owner = connection.getSchema();
                table = tableObj.getTargetObjectName();
                view = "SYS.ALL_TAB_COLS";
            }
            List<Column> columns = new ArrayList<>();
            List<String> columnNames = new ArrayList<>();
            // Only the view name is formatted into the text; owner and table are bound and
            // compared exactly with the dictionary, so their case must match the stored names.
            try (PreparedStatement stmt = connection.prepareStatement(String.format(COLUMNS, view))) {
                stmt.setString(1, owner);
                stmt.setString(2, table);
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        // Quoted once here, so every later comparison and the DDL use the same
                        // quoted form.
                        String name = DataCopyDBUtils.enquoteName(connection, rs.getString("column_name"));
                        // char_used other than C, including null for non-character columns,
                        // becomes BYTE; scale and precision are read as Integer objects so a NULL
                        // stays null rather than 0, which type() depends on; a default is recorded
                        // only as present or absent.
                        Column column = new Column(name, rs.getString("data_type"), rs.getInt("data_length"),
                                rs.getInt("char_length"), rs.getObject("data_scale", Integer.class),
                                rs.getObject("data_precision", Integer.class),
                                "C".equals(rs.getString("char_used")) ? "CHAR" : "BYTE", rs.getInt("column_id"),
                                "Y".equals(rs.getString("nullable")), rs.getString("data_default") != null,
                                rs.getInt("data_length"));
                        // Only source columns are marked for table creation, and only when the
                        // target is to be created.
                        column.setIsCreateTable(needToCreateTargetTable && source);
                        column.setTargetColumnName(
                                source ? getTargetColumnNameFromColumnMapping(name, columnMappings, connection) : name);
                        columns.add(column);
                        columnNames.add(name);
                    }
                }
            }
            // The target side returns no constraints and null DDL.
            List<TableConstraint> constraints = new ArrayList<>();
            String ddl = null;
            if (source) {
                constraints = new TableConstraintReader().getTableConstraints(connection, this, owner, table, columns,
                        columnMappings, cloudDBLink, ordsLogger);
                // The target name is unqualified, so the table lands in the connection's schema,
                // with the mapped column names set above.
                ddl = createTableDDL(connection, tableObj.getTargetObjectName(), columns);
            }
            return new TableDetails(ddl, columns, columnNames, constraints);
        } catch (SQLException e) {
            // Only SQLException is wrapped; an ADPDIRunTimeException from enquoteName passes
            // through as it is.
            throw new ADPDIRunTimeException(
                    "Data Ingest: SQL Exception occurred in TableColumnReader, error message is " + e.getLocalizedMessage(),
                    e, true);
        }
    }

    /**
     * @param columnName a source column's quoted name
     * @return the quoted name of the target column that the user mapped it to; its own name when
     *         there is no such mapping
     */
    public String getTargetColumnNameFromColumnMapping(String columnName,
            List<SourceTargetColumnMapperObject> columnMappings, OracleConnection connection) {
        if (columnMappings != null) {
            for (SourceTargetColumnMapperObject mapping : columnMappings) {
                // Each mapping's source column is quoted the same way and compared exactly, and
                // the first match wins: mapping EMP_ID to EMPLOYEE_ID matches column "EMP_ID" and
                // returns "EMPLOYEE_ID", while a mapping given as emp_id quotes to "emp_id" and
                // does not match.
                if (DataCopyDBUtils.enquoteName(connection, mapping.getSourceColumn()).equals(columnName)) {
                    return DataCopyDBUtils.enquoteName(connection, mapping.getTargetColumn());
                }
            }
        }
        return columnName;
    }

    /**
     * @return CREATE TABLE of the target in the connection's schema, with each source column
     *         under its target name and of its type
     */
    private static String createTableDDL(OracleConnection connection, String targetName, List<Column> columns) {
        StringBuilder ddl = new StringBuilder("CREATE TABLE ")
                .append(DataCopyDBUtils.enquoteName(connection, targetName)).append(" (");
        // Empty for the first column, so the list starts without a comma.
        String separator = "";
        for (Column column : columns) {
            ddl.append(separator).append(column.getTargetColumnName()).append(' ').append(type(column));
            separator = ", ";
        }
        return ddl.append(")").toString();
    }

    private static String type(Column column) {
        String type = column.getDataType();
        switch (type) {
        case "NUMBER":
            // NUMBER without a precision stays unconstrained.
            if (column.getPrecision() == null) {
                return type;
            }
            // A missing scale is written as 0: precision 10 with a null scale gives NUMBER(10,0).
            return type + "(" + column.getPrecision() + "," + (column.getScale() == null ? 0 : column.getScale()) + ")";
        case "VARCHAR2":
        case "CHAR":
            // Character semantics use the character length, byte semantics the byte length:
            // char_length 20 gives VARCHAR2(20 CHAR), and data_length 80 gives VARCHAR2(80 BYTE).
            return type + "(" + ("CHAR".equals(column.getCharacterSemantics()) ? column.getCharLength() + " CHAR"
                    : column.getDataLength() + " BYTE") + ")";
        case "NVARCHAR2":
        case "NCHAR":
            // National character types are sized in characters, so char_length goes in with no
            // unit.
            return type + "(" + column.getCharLength() + ")";
        case "RAW":
            return type + "(" + column.getDataLength() + ")";
        default:
            // Other types, such as DATE or CLOB, are written as the dictionary names them.
            return type;
        }
    }

    /**
     * The %s takes the view chosen above; hidden and virtual columns are left out, and ordering by
     * column_id keeps the column list and the DDL in the table's column order.
     */
    private static final String COLUMNS = "select column_name, data_type, data_length, char_length, data_scale,"
            + " data_precision, char_used, column_id, nullable, data_default from %s"
            + " where owner = ? and table_name = ? and hidden_column = 'NO' and virtual_column = 'NO'"
            + " order by column_id";
}
