package oracle.analytics.tableau.connector.generate.model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The tables of one analytic view of the current user: its fact table and the table of each of
 * its attribute dimensions, under the aliases the analytic view gives them.
 */
public class Tables {

    /**
     * Reads the analytic view's tables from the data dictionary.
     *
     * @throws SQLException also when the current user has no analytic view of that name
     */
    public void generateTables(Connection conn, String avName) throws SQLException {
        // Cleared first so a second call replaces the tables instead of appending. factView is
        // only replaced once the fact row is found.
        views.clear();
        try (PreparedStatement ps = conn.prepareStatement(FACT_QUERY)) {
            ps.setString(1, avName);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("No analytic view " + avName);
                }
                // Only the first row is read. The fact table is added before any dimension, so it
                // always heads getAllViews.
                factView = new Table(rs.getString(1), rs.getString(2));
                views.add(factView);
            }
        }
        try (PreparedStatement ps = conn.prepareStatement(DIMENSIONS_QUERY)) {
            ps.setString(1, avName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // The inner join drops a dimension with no row in user_attribute_dim_tables. A
                    // dimension with several rows adds one Table for each.
                    views.add(new Table(rs.getString(1), rs.getString(2)));
                }
            }
        }
    }

    /**
     * @return the fact table, then the dimensions' tables in the analytic view's order
     */
    public List<Table> getAllViews() {
        return views;
    }

    public Table getFactView() {
        return factView;
    }

    /**
     * @return the table of that alias, ignoring case; null when there is none
     */
    public Table getTableByAlias(String alias) {
        for (Table table : views) {
            // Aliases are compared ignoring case and the first match wins, so aliases that differ
            // only in case hide the later one.
            if (table.getTableAlias().equalsIgnoreCase(alias)) {
                return table;
            }
        }
        return null;
    }

    /**
     * @return true when a table already holds a column of that name
     */
    public boolean containColumn(String columnName) {
        // Column names are matched case-sensitively, as in Table.getColumn, across every table
        // including the fact.
        for (Table table : views) {
            if (table.getColumn(columnName) != null) {
                return true;
            }
        }
        return false;
    }

    private final List<Table> views = new ArrayList<>();
    private Table factView;

    private static final String FACT_QUERY = "select table_name, table_alias from sys.user_analytic_views"
            + " where analytic_view_name = ?";

    /**
     * order_num keeps the dimension tables in the analytic view's own order.
     */
    private static final String DIMENSIONS_QUERY = "select t.table_name, d.dimension_alias"
            + " from sys.user_analytic_view_dimensions d"
            + " join sys.user_attribute_dim_tables t on t.dimension_name = d.dimension_name"
            + " where d.analytic_view_name = ? order by d.order_num";
}
