package oracle.analytics.tableau.connector.generate.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A table or view that an analytic view reads (its fact or a dimension's), under the alias the
 * analytic view gives it, with its columns and the drill paths of its hierarchies.
 */
public class Table {

    public Table(String viewName, String tableAlias) {
        this.viewName = viewName;
        this.tableAlias = tableAlias;
        // The id is the view name, an underscore, then a random UUID's 32 hex digits in upper
        // case, such as "SALES_" plus 32 digits. Two Tables of the same view therefore get
        // different ids.
        this.viewGUID = viewName + "_" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public String getViewName() {
        return viewName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    /**
     * @return the id of the table in the data source's object graph
     */
    public String getViewGUID() {
        return viewGUID;
    }

    public List<ColumnMetadata> getColumns() {
        return columns;
    }

    public void setColumns(List<ColumnMetadata> columns) {
        // Keeps the caller's list rather than a copy, so getColumn searches that same list.
        this.columns = columns;
    }

    /**
     * @return the column of that name, null when there is none
     */
    public ColumnMetadata getColumn(String columnName) {
        // Names match exactly and case-sensitively. When names repeat, the first column wins.
        for (ColumnMetadata column : columns) {
            if (column.getColumnName().equals(columnName)) {
                return column;
            }
        }
        return null;
    }

    /**
     * Adds the attribute as the next level of the hierarchy's drill path.
     */
    public void setDrill(String hierAlias, String attributeName) {
        // Calls must come top level first. Adding the same attribute twice puts it in the path
        // twice.
        drills.computeIfAbsent(hierAlias, h -> new ArrayList<>()).add(attributeName);
    }

    /**
     * @return the attributes of each hierarchy, top level first
     */
    public Map<String, List<String>> getDrills() {
        return drills;
    }

    private final String viewName;
    private final String tableAlias;
    private final String viewGUID;
    private List<ColumnMetadata> columns = new ArrayList<>();
    /**
     * A LinkedHashMap keeps the hierarchies in the order their first level was added.
     */
    private final Map<String, List<String>> drills = new LinkedHashMap<>();
}
