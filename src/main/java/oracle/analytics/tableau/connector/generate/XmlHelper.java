/*
 * Writes the analytic view's data source document to a PrintWriter, one XML line at a time, by
 * joining strings. The caller fills the shared Tables first, then calls setDrill and
 * setRelationships, then execute. setDrill stores drill paths in the tables, and setRelationships
 * keeps the joins in a field. If either is skipped, execute still writes its element, but empty.
 * Each table's relation element is written twice: once in the connection's collection and once in
 * the object graph. Names and values from the database pass through attr or text for escaping.
 */
package oracle.analytics.tableau.connector.generate;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.analytics.tableau.connector.generate.model.ColumnMetadata;
import oracle.analytics.tableau.connector.generate.model.Relationship;
import oracle.analytics.tableau.connector.generate.model.Table;
import oracle.analytics.tableau.connector.generate.model.Tables;

/**
 * Writes the data source document of an analytic view: a generic JDBC connection to the
 * database, a relation for each table with the columns' maps and metadata records, the columns,
 * the drill paths of the hierarchies and the object graph joining the fact table to each
 * dimension's table.
 */
public class XmlHelper {

    /**
     * Only stores the shared tables and connection helper; nothing is read from the database until
     * setDrill, setRelationships or execute.
     */
    public XmlHelper(Tables tables, ConnectionHelper connHelper) {
        this.tables = tables;
        this.connHelper = connHelper;
    }

    /**
     * Reads the drill paths of the analytic view's hierarchies into its tables.
     */
    public void setDrill(String avName) throws Exception {
        // Both setters store the name, so the one called last decides the data source's caption.
        this.avName = avName;
        connHelper.getDrillPath(tables, avName);
    }

    /**
     * Reads the joins of the fact table to the dimensions' tables.
     */
    public void setRelationships(String avName) throws SQLException {
        this.avName = avName;
        relationships = connHelper.getRelationships(tables, avName);
    }

    /**
     * Needs the tables already read. It flushes the writer but leaves closing it to the caller.
     */
    public void execute(PrintWriter writer) throws SQLException {
        ColumnBuilder columns = new ColumnBuilder(tables);
        String guid = connHelper.getJdbcGuid();
        String schema = connHelper.getSchemaName();

        writer.println("<?xml version='1.0' encoding='utf-8' ?>");
        writer.println("<datasource formatted-name='" + attr(avName) + "' inline='true' version='18.1'"
                + " xmlns:user='http://www.tableausoftware.com/xml/user'>");
        writer.println("  <connection class='federated'>");
        writer.println("    <named-connections>");
        writer.println("      <named-connection caption='" + attr(avName) + "' name='" + guid + "'>");
        String properties = connHelper.getJdbcProperties();
        // An empty property string adds nothing, so no doubled space comes before the schema
        // attribute.
        writer.println("        <connection class='genericjdbc' dbname=''"
                + (properties.isEmpty() ? "" : " " + properties) + " schema='" + attr(schema) + "' server=''"
                + " url='" + attr(connHelper.getUrl()) + "' username='" + attr(connHelper.getUserName()) + "' />");
        writer.println("      </named-connection>");
        writer.println("    </named-connections>");
        writer.println("    <relation type='collection'>");
        for (Table table : tables.getAllViews()) {
            writer.println("      " + relation(guid, schema, table));
        }
        writer.println("    </relation>");
        writer.println("    <cols>");
        print(writer, "  ", columns.createMaps());
        writer.println("    </cols>");
        writer.println("    <metadata-records>");
        print(writer, "  ", columns.addMetadataRecords());
        writer.println("    </metadata-records>");
        writer.println("  </connection>");
        // Copying into a new list lets removeIf drop the empty entries without touching the
        // builder's list, so no blank lines are printed.
        List<String> cols = new ArrayList<>(columns.addColumns());
        cols.removeIf(String::isEmpty);
        print(writer, "", cols);
        writer.println("  <drill-paths>");
        for (Table table : tables.getAllViews()) {
            for (Map.Entry<String, List<String>> drill : table.getDrills().entrySet()) {
                // The path name joins table alias and hierarchy, e.g. alias SALES and hierarchy
                // TIME_HIER give 'SALES.TIME_HIER'.
                writer.println("    <drill-path name='" + attr(table.getTableAlias() + "." + drill.getKey()) + "'>");
                for (String attribute : drill.getValue()) {
                    ColumnMetadata column = table.getColumn(attribute);
                    // An attribute with no matching column is written under its own name; text()
                    // is enough here because this is element content, not a quoted attribute.
                    writer.println("      <field>[" + text(column == null ? attribute : column.getColumnAlias())
                            + "]</field>");
                }
                writer.println("    </drill-path>");
            }
        }
        writer.println("  </drill-paths>");
        writer.println("  <object-graph>");
        writer.println("    <objects>");
        for (Table table : tables.getAllViews()) {
            // The table's viewGUID is the object id that the relationships' end points refer to.
            writer.println("      <object caption='" + attr(table.getViewName()) + "' id='"
                    + attr(table.getViewGUID()) + "'>");
            writer.println("        <properties context=''>");
            writer.println("          " + relation(guid, schema, table));
            writer.println("        </properties>");
            writer.println("      </object>");
        }
        writer.println("    </objects>");
        writer.println("    <relationships>");
        // Empty unless setRelationships ran, since the field starts as an empty list.
        for (Relationship relationship : relationships) {
            writer.println("      <relationship>");
            writer.println("        <expression op='='>");
            writer.println("          <expression op='[" + attr(relationship.getFirstColumn()) + "]' />");
            writer.println("          <expression op='[" + attr(relationship.getSecondColumn()) + "]' />");
            writer.println("        </expression>");
            writer.println("        <first-end-point object-id='" + attr(relationship.getFirstTableGuid()) + "' />");
            writer.println("        <second-end-point object-id='" + attr(relationship.getSecondTableGuid()) + "' />");
            writer.println("      </relationship>");
        }
        writer.println("    </relationships>");
        writer.println("  </object-graph>");
        writer.println("</datasource>");
        writer.flush();
    }

    /**
     * The connection value is the guid given to the named connection, and the table is qualified
     * by schema, e.g. schema SH and view SALES give table='[SH].[SALES]'.
     */
    private static String relation(String guid, String schema, Table table) {
        return "<relation connection='" + guid + "' name='" + attr(table.getViewName()) + "' table='["
                + attr(schema) + "].[" + attr(table.getViewName()) + "]' type='table' />";
    }

    private static void print(PrintWriter writer, String indent, List<String> lines) {
        for (String line : lines) {
            writer.println(indent + line);
        }
    }

    private static String text(String value) {
        // '&' must be replaced first: done last, it would turn the '&lt;' just written into
        // '&amp;lt;'. Example: "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String attr(String value) {
        // Null becomes empty text. Apostrophes are escaped too because every attribute is quoted
        // with single quotes, e.g. "it's" becomes "it&apos;s".
        return text(value == null ? "" : value).replace("'", "&apos;");
    }

    private final Tables tables;
    private final ConnectionHelper connHelper;
    /**
     * Null until setDrill or setRelationships runs, which makes attr write an empty caption.
     */
    private String avName;
    private List<Relationship> relationships = new ArrayList<>();
}
