/*
 * Fills each view of the model with column metadata read through a ConnectionHelper. XmlHelper
 * then adds drill paths and relationships for the analytic view and writes the data source XML.
 * Views are numbered from 1 in getAllViews order, and that number becomes the ordinal of every
 * column in the view.
 */
package oracle.analytics.tableau.connector.generate;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.analytics.tableau.connector.generate.model.ColumnMetadata;
import oracle.analytics.tableau.connector.generate.model.Table;
import oracle.analytics.tableau.connector.generate.model.Tables;

public class Generate {
    public void generate(Tables tables, String avName, Connection connection, PrintWriter writer)
            throws SQLException, Exception {

        ConnectionHelper connHelper = new ConnectionHelper(connection);

        // Get columns for each view
        int ordinal = 1;
        for (Table table : tables.getAllViews()) {
            ArrayList<ColumnMetadata> columns = connHelper.getColumns(table, tables, ordinal);
            ordinal++;
            table.setColumns(columns);
        }
        // Set drill paths and relationships, then write the data source
        XmlHelper helper = new XmlHelper(tables, connHelper);
        helper.setDrill(avName);
        helper.setRelationships(avName);
        helper.execute(writer);
    }
}
