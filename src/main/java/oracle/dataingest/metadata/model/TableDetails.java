package oracle.dataingest.metadata.model;

import java.util.List;

/**
 * <p>This class represents Table details for source table
 * including column names, columns, table constraints</p>
 *
 */
public class TableDetails {

  /*
   * CREATE TABLE DDL
   */
  private String createTableDDL;

  /**
   * Column list details including
   * -> column datatypes, constraints etc
   */
  private List<Column> columns;
  /**
   * Column name list
   */
  private List<String> columnNames;

  /**
   * Table constraints
   */
  private List<TableConstraint> tableConstraints;

  /**
   * Constructor to initialize create table DDL,
   * column list, column names and table constraints
   */
  public TableDetails(String createTableDDL, List<Column> columns,
                      List<String> columnNames,
                      List<TableConstraint> tableConstraints) {
    // The lists are stored as passed, with no copy and no null check, so later changes by the
    // caller show up here.
    this.createTableDDL = createTableDDL;
    this.columns = columns;
    this.columnNames = columnNames;
    this.tableConstraints = tableConstraints;
  }

  /**
   * Returns column names
   */
  public List<String> getColumnNames() {
    // Returns the stored list itself, not a copy.
    return columnNames;
  }

  /**
   * Returns column list details
   */
  public List<Column> getColumns() {
    return columns;
  }

  /**
   * Returns CREATE TABLE statement for target table
   */
  public String getCreateTableDDL() {
    return createTableDDL;
  }

  /**
   * Returns CREATE TABLE statement for target table for preview SQL mode
   */
  public String getCreateTableDDLForSQLPreview () {
    // returns "create table "+table_name+other DDL
    String createTableDDLForSQLPreview = getCreateTableDDL();

    // remove the system generated log table prefix. First strip the prefix
    String startStr = "CREATE TABLE \"ADP$LOG$";
    // Assumes the DDL starts with exactly the 22-character prefix above; those 22 characters are
    // dropped unchecked, so a different prefix cuts real text and a null or shorter DDL throws.
    int startPosition = startStr.length();
    // For example, CREATE TABLE "ADP$LOG$EMP" (ID NUMBER) becomes CREATE TABLE "EMP" (ID NUMBER),
    // with the leading quote put back.
    createTableDDLForSQLPreview = "CREATE TABLE \"" + createTableDDLForSQLPreview.substring(startPosition);

    return createTableDDLForSQLPreview;
  }

  /**
   * Returns table constraints (Primary key, Not null)
   */
  public List<TableConstraint> getTableConstraints() {
    return tableConstraints;
  }

  /**
   * Set column name list
   *
   * @param columnNames   Column names
   */
  public void setColumnNames(List<String> columnNames) {
    this.columnNames = columnNames;
  }

  /**
   * Set column list details
   *
   * @param columns   Column list details
   */
  public void setColumns(List<Column> columns) {
    this.columns = columns;
  }

  /**
   * Set CREATE TABLE statement for target table
   *
   * @param createTableDDL  CREATE TABLE DDL (This might not be same as source table DDL)
   */
  public void setCreateTableDDL(String createTableDDL) {
    this.createTableDDL = createTableDDL;
  }

  /**
   * Set Table constraint list
   *
   * @param tableConstraints    Table constraint list
   */
  public void setTableConstraints(List<TableConstraint> tableConstraints) {
    this.tableConstraints = tableConstraints;
  }
}
