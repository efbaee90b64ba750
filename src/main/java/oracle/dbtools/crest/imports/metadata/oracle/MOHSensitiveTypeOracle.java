/*
 * Imports redaction sensitive types from an Oracle 12c database and attaches them to the matching
 * columns of the physical model. It runs only when the importing user has dba access and the
 * design settings include redaction in DDL. It first reads every type name and comment from
 * DBA_SENSITIVE_COLUMN_TYPES. For each type, it then queries DBA_SENSITIVE_DATA for the columns
 * that carry it and sets the type and description on each column found in the model.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.model.SensitiveType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.common.util.Closeables;

/**
 * Oracle DB Sensitive Type handler.
 */
public class MOHSensitiveTypeOracle extends AbstractMOHandler {
    /**
     * Value that getType() returns for this handler.
     */
    public static final String OBJECT_TYPE = "SENSITIVE TYPE"; // NOI18N

    /**
     * Both queries read DBA_ views, so this flag must be true for anything to be imported.
     */
    protected boolean dbaUser = false;

    public MOHSensitiveTypeOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }

    @Override
    public String getType() {
        return OBJECT_TYPE;
    }

    // Reads the sensitive types and assigns them to the matching table columns.
    @Override
    public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws Exception {
        // When any of the conditions is false, the method does nothing and the selected-object
        // list is not used.
        if (this.dbaUser && getDesign().getSettings().isIncludeRedactionInDDL()) {
            try {
               StorageDesign storageDesign = getStorageDesign();
               if ((storageDesign != null) && (storageDesign instanceof StorageDesignOraclev12c)) {
                  boolean found = false;
                  Statement statement = sqlConnection.createStatement();
                  PreparedStatement column_statement = null;
                  StringBuffer buffer = new StringBuffer();
                  buffer.append("SELECT").append(' ').append("NAME").append(',').append(' '); // 1
                  buffer.append("USER_COMMENT").append(' '); // 2
                  buffer.append("FROM").append(' ').append("DBA_SENSITIVE_COLUMN_TYPES");
                  String sql = buffer.toString();
                  ResultSet rs = statement.executeQuery(sql);
              
                  try {
                     if (rs != null) {
                        while (rs.next()) {
                           String name = rs.getString(1);
                           String comment = rs.getString(2);
                           SensitiveType sensitiveType = null;
                           // An existing type with the same name is reused, so importing twice
                           // updates that type instead of adding a duplicate.
                           sensitiveType = (SensitiveType) storageDesign.getDesign().getSensitiveTypeSet().getByName(name);
                           if (sensitiveType == null) {    
                              sensitiveType = storageDesign.getDesign().getSensitiveTypeSet().createSensitiveType();
                              sensitiveType.setName(name);
                           }
                           // A null or empty comment leaves any existing description unchanged.
                           if ((comment != null) && ! "".equalsIgnoreCase(comment)) {
                              sensitiveType.setDescription(comment);
                           }
                           found = true;
                           // The column query is prepared once, for the first type, and reused for
                           // each later type with only the type name rebound.
                           if (column_statement == null) {
                              buffer = new StringBuffer();
                              buffer.append("SELECT").append(' ').append("SCHEMA_NAME").append(',').append(' '); // 1
                              buffer.append("TABLE_NAME").append(',').append(' '); // 2
                              buffer.append("COLUMN_NAME").append(',').append(' '); // 3
                              buffer.append("USER_COMMENT").append(' '); // 4
                              buffer.append("FROM").append(' ').append("DBA_SENSITIVE_DATA").append(' ');
                              buffer.append("WHERE").append(' ').append("SENSITIVE_TYPE").append(' ').append('=').append(' ').append('?').append(' ');
                              String csql = buffer.toString();
                              column_statement = sqlConnection.prepareStatement(csql);
                           }
                           column_statement.setString(1, name);
                           try (ResultSet rsColumns = column_statement.executeQuery()) {
                              if (rsColumns != null) {
                                 while (rsColumns.next()) {
                                    String schemaName = rsColumns.getString(1);
                                    String tableName = rsColumns.getString(2);
                                    String columnName = rsColumns.getString(3);
                                    String sensitiveDesc = rsColumns.getString(4);
                                    Table table = null;
                                    // An empty or null schema falls back to a lookup by table name
                                    // alone.
                                    if ((schemaName != null) && ! "".equalsIgnoreCase(schemaName)) {
                                       table = storageDesign.getPhysicalDesign().getTableSet().getBySchemaAndName(schemaName, tableName);
                                    } else {
                                       table = (Table) storageDesign.getPhysicalDesign().getTableSet().getByName(tableName);
                                    }
                                    // Tables or columns that are not in the model are skipped
                                    // without a message.
                                    if (table != null) {
                                       Column column = table.getElementByName(columnName);
                                       if (column != null) {
                                          column.setSensitiveType(sensitiveType);
                                          // As with the type comment, an empty per-column comment
                                          // keeps the column's existing description.
                                          if ((sensitiveDesc != null) && !"".equalsIgnoreCase(sensitiveDesc)) {
                                             column.setSensitiveTypeDescription(sensitiveDesc);
                                          }
                                       }
                                    }
                                 }
                                 rsColumns.close();
                              }
                           }
                        }
                        rs.close();
                     }
                  } finally {
                       // Closes the rows, the column query and the main statement together;
                       // column_statement is still null here when no type was read.
                       Closeables.close(new AutoCloseable[]{rs,column_statement,statement});
                  }
               }
            } catch (Exception e) {
                // Any failure is logged, which ends the import of sensitive types without stopping
                // the caller.
                LOGGER.error("MOHSensitiveTypeOracle.generate():", e);
            }
         }
    }
    /**
     * Class-level logger used only by the catch in generate.
     */
    private static final Logger LOGGER = new Logger(MOHSensitiveTypeOracle.class);

}
