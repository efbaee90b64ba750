/*
 * Reads a table's primary key and its enabled not-null check constraints from the Oracle data
 * dictionary, either locally or through a database link, and turns them into TableConstraint
 * objects named by their target columns. getTableConstraints first queries the primary key columns
 * in key order. It then calls getTableNotNullConstraintDetails, which sets flags on matching
 * entries of the caller's columns list through updateNotNullColumnConstraint. getTableConstraints
 * reads those flags back to build one constraint per not-null column, so the columns list is
 * changed in place. SQL failures are rethrown as ADPDIRunTimeException.
 */
package oracle.dataingest.metadata;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dataingest.databaseutil.DataCopyDBUtils;
import oracle.dataingest.metadata.model.CloudDatabaseLink;
import oracle.dataingest.metadata.model.Column;
import oracle.dataingest.metadata.model.TableConstraint;
import oracle.dataingest.model.ADPDIRunTimeException;
import oracle.dataingest.model.SourceTargetColumnMapperObject;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;

/**
 * Holds no state; each call runs its own queries on the connection it is given.
 */
public class TableConstraintReader {
  private static final String SEARCH_CONDITION_VC = "search_condition_vc";
  private static final String VALIDATED = "validated";
  private static final String RELY = "rely";
  private static final String COLUMN_NAME = "column_name";

  /*
   * Returns table constraints for a given table  
   */
  public List<TableConstraint> getTableConstraints(
    OracleConnection connection,
    TableColumnReader tableColumnReader,
    String owner,
    String tableName,
    List<Column> columns,
    List<SourceTargetColumnMapperObject> columnMappings,
    CloudDatabaseLink cloudDatabaseLink,
    Log ordsLogger)
    throws ADPDIRunTimeException {

    List<TableConstraint> tableConstraints = new ArrayList<>();
    // cloudDatabaseLink itself must be non-null; only its name is used. A null or empty name means
    // the dictionary views are queried on the connected database itself.
    String databaseLinkName = cloudDatabaseLink.getName();
    if ((databaseLinkName != null) && (databaseLinkName.length() > 0)) {
      // The link name is put into the SQL text rather than bound, so it is quoted first; the same
      // quoted name is passed on to the not-null query.
      databaseLinkName = DataCopyDBUtils.enquoteName(connection, databaseLinkName);
    }  

    StringBuilder sqlBuilder = new StringBuilder();
    sqlBuilder.append("select cons_cols.owner as schema_name, ")
      .append(" cons_cols.table_name,")
      .append(" cons_cols.column_name,")
      .append(" cons_cols.position,")
      .append(" constraints.status");
    if ((databaseLinkName != null) && (databaseLinkName.length() > 0)) {
      sqlBuilder.append(" from sys.all_constraints@")
        .append(databaseLinkName) 
        .append(" constraints,")
        .append(" sys.all_cons_columns@") 
        .append(databaseLinkName)
        .append(" cons_cols");
    }
    else {
      sqlBuilder.append(" from sys.all_constraints constraints,")
        .append(" sys.all_cons_columns cons_cols");
    }
    // Joining on both constraint name and owner keeps a same-named constraint in another schema
    // from adding columns. COLLATE BINARY makes each comparison exact and case-sensitive, so owner
    // and tableName must match the case stored in the dictionary.
    sqlBuilder.append(" where")
      .append(" constraints.constraint_type COLLATE BINARY = 'P' COLLATE BINARY")
      .append(" and constraints.constraint_name COLLATE BINARY = cons_cols.constraint_name COLLATE BINARY")
      .append(" and constraints.owner COLLATE BINARY = cons_cols.owner COLLATE BINARY")
      .append(" and constraints.owner COLLATE BINARY = ? COLLATE BINARY")
      .append(" and constraints.table_name COLLATE BINARY = ? COLLATE BINARY")
      .append(" order by")
      .append(" cons_cols.owner,")
      .append(" cons_cols.table_name,")
      .append(" cons_cols.position");

    try (OraclePreparedStatement stmt =
      (OraclePreparedStatement) connection.prepareStatement(sqlBuilder.toString());) {

      stmt.setString(1, owner);
      stmt.setString(2, tableName);     
      
      try (OracleResultSet rs = (OracleResultSet) stmt.executeQuery();) {
        List<Column> keyColumns = new ArrayList<>();
        while (rs.next()) {
          String columnName = rs.getString(COLUMN_NAME);
          // The dictionary name is quoted before the mapping lookup, as is done for the not-null
          // columns below.
          columnName = DataCopyDBUtils.enquoteName(connection, columnName);
          // Replaces the source name with the name the column has in the target table, so the
          // constraint describes the target.
          String targetColumnName = tableColumnReader.getTargetColumnNameFromColumnMapping(
            columnName,
            columnMappings,
            connection);
          keyColumns.add(new Column(targetColumnName));                         
        }          
        // A table without a primary key adds no key constraint; otherwise all key columns go into
        // one constraint, built as validated and not rely.
        if (keyColumns.size() > 0) {
          // primary key constraint type id is 1
          tableConstraints.add(new 
            TableConstraint(1, keyColumns, true, false, connection));
        } 
        // Must run before the loop below: it sets the not-null, validated and rely flags on
        // matching entries of columns, and the loop reads them.
        getTableNotNullConstraintDetails(connection, owner, tableName, 
          databaseLinkName, columns, ordsLogger);
        // Each flagged column gets its own constraint holding that one column.
        for (Column column : columns) {
          if (column.getIsNotNullConstraint()) {
            List<Column> notNullColumn = new ArrayList<>();
            Boolean validated = column.getIsValidated();
            Boolean rely = column.getIsRely();
            // Null flags fall back to validated and not rely, the same defaults a new Column
            // starts with.
            if (validated == null) {
              validated = true;
            }
            if (rely == null) {
              rely = false;
            }
            String columnName = column.getName();
            columnName = DataCopyDBUtils.enquoteName(connection, columnName);
            String targetColumnName = tableColumnReader.getTargetColumnNameFromColumnMapping(
            columnName,
            columnMappings,
            connection);
            notNullColumn.add(new Column(targetColumnName));
            // not null check constraint type id is 2
            tableConstraints.add(new TableConstraint(2, notNullColumn, 
              validated, rely, connection));
          }
        }
      } 
    } catch (SQLException se) {
      // The original SQLException is kept as the cause, and its localized message is added to the
      // text.
      String errorMsg = 
        "Data Ingest: SQL Exception occurred in TableConstraintReader, error message is "
        + se.getLocalizedMessage();
      ADPDIRunTimeException adpdiRunTimeException =
        new ADPDIRunTimeException(errorMsg, se, true);
      throw adpdiRunTimeException;
    }

    return tableConstraints;
  }

  // Get not-null constraints from dictionary tables
  private void getTableNotNullConstraintDetails(
    OracleConnection connection,
    String owner,
    String tableName,
    String databaseLinkName,
    List<Column> columns,
    Log ordsLogger) 
    throws ADPDIRunTimeException {

    // Takes enabled, valid check constraints whose text ends in IS NOT NULL; under COLLATE BINARY
    // the LIKE is case-sensitive, so only the uppercase form matches.
    StringBuilder sqlBuilder = new StringBuilder();
    sqlBuilder.append("select search_condition_vc, validated, rely");
    if ((databaseLinkName != null) && (databaseLinkName.length() > 0)) {
      sqlBuilder.append(" from SYS.ALL_CONSTRAINTS@").append(databaseLinkName);
    }
    else {
      sqlBuilder.append(" from SYS.ALL_CONSTRAINTS");
    }
    sqlBuilder.append(" where owner COLLATE BINARY = ? COLLATE BINARY and")
      .append(" table_name COLLATE BINARY = ? COLLATE BINARY and")
      .append(" constraint_type COLLATE BINARY = 'C' COLLATE BINARY and")
      .append(" status COLLATE BINARY = 'ENABLED' COLLATE BINARY and")
      .append(" invalid is null and")
      .append(" search_condition_vc COLLATE BINARY like '%IS NOT NULL' COLLATE BINARY");

    try (OraclePreparedStatement stmt =
      (OraclePreparedStatement) connection.prepareStatement(sqlBuilder.toString());) {

      stmt.setString(1, owner);
      stmt.setString(2, tableName);

      try (OracleResultSet rs = (OracleResultSet) stmt.executeQuery();) {   
        while (rs.next()) {
          // For a condition such as "EMP_NAME" IS NOT NULL, the text before the single space ahead
          // of IS NOT NULL is "EMP_NAME"; the minus one drops that space.
          String searchCondition = rs.getString(SEARCH_CONDITION_VC);
          String validated = rs.getString(VALIDATED);
          String rely = rs.getString(RELY);
          // substring before IS NOT NULL
          int isNotNullPosition = 
            searchCondition.indexOf("IS NOT NULL");
          String columnName = searchCondition.substring(0, isNotNullPosition - 1);
          columnName = DataCopyDBUtils.enquoteName(connection, columnName);
          // A condition whose column is not in columns changes nothing.
          updateNotNullColumnConstraint(columnName, columns, validated, rely);
        } 
      }
    } catch (SQLException se) {
      String errorMsg = 
        "Data Ingest: SQL Exception occurred in getTableNotNullConstraintDetails, error message is "
        + se.getLocalizedMessage();
      ADPDIRunTimeException adpdiRunTimeException =
        new ADPDIRunTimeException(errorMsg, se, true);
      throw adpdiRunTimeException;
    }
  }

  /**
   * Sets the not-null flag and turns the dictionary's VALIDATED and RELY strings into booleans;
   * any other value, including null, becomes false.
   */
  private void updateNotNullColumnConstraint(String columnName, 
    List<Column> columns,
    String validated,
    String rely) {
    for (Column column : columns) {
      // Exact, case-sensitive comparison; the first equal name is updated and the loop stops
      // there.
      if (column.getName().equals(columnName)) {
        column.setIsNotNullConstraint(true);
        if ((validated != null) && (validated.equals("VALIDATED"))) {
          column.setIsValidated(true);
        }
        else {
          column.setIsValidated(false);
        }
        if ((rely != null) && (rely.equals("RELY"))) {
          column.setIsRely(true);
        }
        else {
          column.setIsRely(false);
        }
        break;
      }
    }
  }
}
