/*
 * Reads what the data source generator needs from a live JDBC connection. Per-view column metadata
 * comes from DatabaseMetaData, and drill levels and key relationships come from the analytic view
 * dictionary views. Connection details such as URL, user and schema come from the connection
 * itself. A random identifier for the connection is created once in the constructor and kept for
 * the object's life. Tables is shared across the calls: getColumns consults it to build aliases,
 * getDrillPath looks views up by alias, and getRelationships also depends on columns already set
 * on each Table.
 */
package oracle.analytics.tableau.connector.generate;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import oracle.analytics.tableau.connector.generate.model.ColumnMetadata;
import oracle.analytics.tableau.connector.generate.model.Relationship;
import oracle.analytics.tableau.connector.generate.model.Table;
import oracle.analytics.tableau.connector.generate.model.Tables;

public class ConnectionHelper {
    Connection connection;
    private String jdbcGuid;

    public ConnectionHelper(Connection connection) {
        this.connection = connection;
        generateGuid();
    }

    public ArrayList<ColumnMetadata> getColumns(Table table, Tables tables, int ordinal) throws SQLException {
        ArrayList<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
        DatabaseMetaData metadata = connection.getMetaData();
        // Columns are matched by the connection's current schema and the exact view name. Catalog
        // and column pattern are null, so every column of the view is returned.
        try (ResultSet columnsRS = metadata.getColumns(null, this.getSchemaName(), table.getViewName(), null);) {

            while (columnsRS.next()) {
                String columnName = columnsRS.getString(COLUMN_NAME);
                int dataType = columnsRS.getInt(DATA_TYPE);
                String typeName = columnsRS.getString(TYPE_NAME);
                int columnSize = columnsRS.getInt(COLUMN_SIZE);
                int decimalDigits = columnsRS.getInt(DECIMAL_DIGITS);
                int numPrec = columnsRS.getInt(NUM_PREC_RADIX);
                String nullable = columnsRS.getString(IS_NULLABLE);
                int charLen = columnsRS.getInt(CHAR_OCTET_LENGTH);
                // getShort returns 0 for a SQL NULL, so the boxed value is 0 rather than null in
                // that case.
                Short surceType = columnsRS.getShort(SOURCE_DATA_TYPE);
                // When tables reports the column name as present, the alias is the table alias
                // plus $$ plus the name. For example, alias S and column ID give S$$ID; otherwise
                // the bare name is the alias.
                String columnAlias = tables.containColumn(columnName) ? table.getTableAlias() + NAME_SEPARATOR
                        + columnName : columnName;
                ColumnMetadata record = new ColumnMetadata(table, columnName, columnAlias, dataType, typeName,
                        columnSize, decimalDigits, numPrec, nullable, charLen, surceType, ordinal);

                // A row equal, by ColumnMetadata.equals, to one already collected is skipped, so
                // the first one is kept.
                if (!columns.contains(record)) {
                    columns.add(record);
                }
            }
        }
        return columns;
    }

    public void getDrillPath(Tables tables, String avName) throws Exception {
        // Rows come ordered by dimension alias, hierarchy alias and ascending level order_num. So
        // setDrill receives each hierarchy's key attributes in level order.
        try (PreparedStatement ps = connection.prepareStatement(DRILL_QUERY);) {
            ps.setString(1, avName);
            try (ResultSet rs = ps.executeQuery();) {
                while (rs.next()) {
                    String dimAlias = rs.getString("DIMENSION_ALIAS");
                    String hierAlias = rs.getString("HIER_ALIAS");
                    String attrName = rs.getString("ATTRIBUTE_NAME");
                    Table table = tables.getTableByAlias(dimAlias);
                    table.setDrill(hierAlias, attrName);
                }
            }
        }
    }

    public String getJdbcGuid() {
        return jdbcGuid;
    }

    public String getJdbcProperties() {
        // Wallet connections get a jdbcproperties attribute pointing the wallet location at
        // $TNS_ADMIN; direct connections get an empty string.
        if (isWallet()) {
            StringBuilder sb = new StringBuilder();
            sb.append("jdbcproperties='").append("oracle.net.wallet_location").append("=").append("$TNS_ADMIN")
                    .append("'");
            return sb.toString();
        }

        return "";
    }

    public String getJdbcUrl() {
        try {
            return connection.getMetaData().getURL();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A URL counts as direct when it matches user@host:port followed by : or / and a service, e.g.
     * anything@dbhost:1521/orcl. isWallet treats any other URL as a wallet connection.
     */
    final String ORACLE_PATTERN = "(?:.+)@(.+):(\\d+)[:/](.+)";
    final String WALLET_PATTERN = "([\\w:@/]*)(?:[?]?)(?:.*)";

    /**
     * Each key row yields at most one relationship. Rows are skipped when the key table is not the
     * fact view (compared case-insensitively) or the dimension attribute has no column on the
     * dimension view. Otherwise the first fact column whose name ends with the key column and
     * starts with FACT_ or the dimension alias is used. For example, key column PROD_ID with
     * dimension alias PRODUCT matches fact column FACT_PROD_ID.
     */
    public List<Relationship> getRelationships(Tables tables, String avName) throws SQLException {
        List<Relationship> relations = new ArrayList<Relationship>();
        String sql = "select DIMENSION_ALIAS, AV_KEY_TABLE_ALIAS, AV_KEY_COLUMN, REF_DIMENSION_ATTR from sys.user_analytic_view_keys where ANALYTIC_VIEW_NAME=?";

        try (PreparedStatement ps = connection.prepareStatement(sql);) {
            ps.setString(1, avName);
            try (ResultSet rs = ps.executeQuery();) {

                while (rs.next()) {
                    String dimName = rs.getString(1);
                    String mesName = rs.getString(2);
                    String mesColumn = rs.getString(3);
                    String dimColumn = rs.getString(4);
                    Table secondTable = tables.getTableByAlias(dimName);
                    Table firstTable = null;
                    if (!tables.getFactView().getTableAlias().equalsIgnoreCase(mesName)) {
                        continue;
                    } else {
                        firstTable = tables.getFactView();
                    }

                    ColumnMetadata secondRecord = secondTable.getColumn(dimColumn);
                    if (secondRecord == null) {
                        continue;
                    }
                    for (ColumnMetadata record : firstTable.getColumns()) {
                        if (record.getColumnName().endsWith(mesColumn)
                                && (record.getColumnName().startsWith("FACT_")
                                        || record.getColumnName().startsWith(secondTable.getTableAlias()))) {
                            Relationship relationship = new Relationship(record.getColumnAlias(),
                                    firstTable.getViewGUID(), secondRecord.getColumnAlias(), secondTable.getViewGUID());
                            relations.add(relationship);
                            break;
                        }
                    }

                }
            }
        }

        return relations;
    }

    public String getSchemaName() throws SQLException {
        return connection.getSchema();
    }

    public String getUrl() {
        String url = getJdbcUrl();

        if (isWallet()) {
            return url.replaceFirst(WALLET_PATTERN, "$1");
        }

        return url;

    }

    public String getUserName() throws SQLException {
        return connection.getMetaData().getUserName();
    }

    /**
     * Produces genericjdbc. plus 28 characters drawn from the 36 lowercase letters and digits, 40
     * characters in all, with a new value per instance.
     */
    private void generateGuid() {
        StringBuilder sb = new StringBuilder();
        sb.append("genericjdbc").append(".");
        Random random = new Random();

        for (int i = 0; i < 28; i++) {
            char ch = dictionary.charAt(random.nextInt(dictionary.length()));
            sb.append(ch);
        }
        jdbcGuid = sb.toString();
    }

    private boolean isWallet() {
        String url = getJdbcUrl();
        return !url.matches(ORACLE_PATTERN);

    }

    private static final String COLUMN_NAME = "COLUMN_NAME";

    private static final String DATA_TYPE = "DATA_TYPE";

    private static final String TYPE_NAME = "TYPE_NAME";

    private static final String COLUMN_SIZE = "COLUMN_SIZE";

    private static final String DECIMAL_DIGITS = "DECIMAL_DIGITS";

    private static final String NUM_PREC_RADIX = "NUM_PREC_RADIX";

    private static final String IS_NULLABLE = "IS_NULLABLE";

    private static final String CHAR_OCTET_LENGTH = "CHAR_OCTET_LENGTH";

    private static final String SOURCE_DATA_TYPE = "SOURCE_DATA_TYPE";

    private static final String NAME_SEPARATOR = "$$";

    private final static String dictionary = "abcdefghijklmnopqrstuvwxyz0123456789";

    private static final String DRILL_QUERY = "select a.dimension_alias, a.hier_alias, b.attribute_name"
            + " from sys.user_analytic_view_levels a"
            + " join sys.user_analytic_view_dimensions d on d.analytic_view_name = a.analytic_view_name"
            + " and d.dimension_alias = a.dimension_alias"
            + " join sys.user_attribute_dim_level_attrs b on a.level_name = b.level_name"
            + " and b.dimension_name = d.dimension_name"
            + " and a.analytic_view_name = ?"
            + " where b.role = 'KEY' order by a.dimension_alias, a.hier_alias, a.order_num";
}
