package oracle.dataingest.metadata.model;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.List;

import oracle.dataingest.databaseutil.DataCopyDBUtils;
import oracle.jdbc.OracleConnection;

/**
 * <p>This class represents a table constraint and
 * provides constraint information such as constraint type,
 * constraint columns, relationship with the column to which the constraints are applied
 * and ALTER DDL
 * </p>
 *
 */
public class TableConstraint {

  private final List<Column> constraintColumns;
  private final int constraintType;
  private final Connection connection;
  private final Boolean isValidatedConstraint;
  private final Boolean isRelyConstraint;
  /**
   * A base name over 124 UTF-8 bytes is cut to at most 124 bytes before "_PK", or a digit and
   * "_PK", is added.
   */
  private static final int BREAK_FOR_CONSTRAINT_NAME_AT_LENGTH = 124;

  public static final int PRIMARY_KEY = 1;
  public static final int NOT_NULL = 2;

  /**
   * Constructor to initialize the table constraint
   *
   * @param constraintType      Constraint type (Eg: Primary key, Not NULL)
   * @param constraintColumns   List of constraint columns
   * @param isValidatedConstraint   Indicates whether the constraint is validated or not
   * @param isRelyConstraint   Indicates whether the constraint is RELY or not
   * @param connection   Active database connection to be used for enquoting name
   */
  public TableConstraint(int constraintType, List<Column> constraintColumns,
                         boolean isValidatedConstraint, boolean isRelyConstraint,
                         Connection connection) {
    this.constraintType = constraintType;
    // The list is kept as passed; an empty list means no constraint.
    this.constraintColumns = constraintColumns;
    this.isValidatedConstraint = isValidatedConstraint;
    this.isRelyConstraint = isRelyConstraint;
    this.connection = connection;
  }

  /**
   * Returns the ALTER TABLE statement for ADD CONSTRAINT
   *
   * @param   targetTableName   Target table name for which the constraint ALTER needs to be composed
   * @returns ALTER TABLE statement for ADD CONSTRAINT
   */
  public String getAlterTableAddConstraintDDL(String targetTableName) {
    StringBuilder constraintDDLBuilder = new StringBuilder();

    // If table constraint is not available, return
    if (!isConstraintAvailable()) {
      return "";
    }

    // If constraint type is PRIMARY KEY, add the primary key constraint
    if (constraintType == PRIMARY_KEY) {
      // strip the quotes from table name
      String origTargetTableName = targetTableName;
      String constraintName;
      // Quotes are removed only to build the constraint name; the statement itself uses the
      // original name, enquoted.
      if (targetTableName.startsWith("\"")) {
        targetTableName = targetTableName.substring(1);
      }
      if (targetTableName.endsWith("\"")) {
        targetTableName = targetTableName.substring(0, (targetTableName.length() - 1));
      }

      constraintName = generateConstraintName(targetTableName);
      origTargetTableName = DataCopyDBUtils.enquoteName((OracleConnection) connection,
          origTargetTableName);

      // SYSTEM_GENERATED is a marker, not a name: it is neither quoted nor written, and the
      // primary key is added without a CONSTRAINT clause so the database names it.
      if(!(constraintName.equalsIgnoreCase("SYSTEM_GENERATED"))) {
        constraintName = DataCopyDBUtils.enquoteName((OracleConnection) connection,
            constraintName);
      }

      if(!(constraintName.equalsIgnoreCase("SYSTEM_GENERATED"))) {
        constraintDDLBuilder.append("ALTER TABLE ").append(origTargetTableName)
            .append(" ADD CONSTRAINT ").append(constraintName).append(" PRIMARY KEY (");
      } else {
        constraintDDLBuilder.append("ALTER TABLE ").append(origTargetTableName)
            .append(" ADD PRIMARY KEY (");
      }

      boolean firstKeyColumn = true;
      // Columns go in list order, comma separated, each passed through enquoteName: (A, B) for
      // columns A and B.
      for (Column keyColumn : constraintColumns) {
        String keyColumnName = keyColumn.getName();
        if (!firstKeyColumn) {
          constraintDDLBuilder.append(", ");
        }
        // Enquote column name; if needed
        String quotedKeyColumnName = DataCopyDBUtils.enquoteName((OracleConnection) connection,
            keyColumnName);
        constraintDDLBuilder.append(quotedKeyColumnName);

        firstKeyColumn = false;
      }
      constraintDDLBuilder.append(")");
      // if constraint type is NOT NULL, add the NOT NULL constraint
    } else if (constraintType == NOT_NULL) {
      // Unlike the primary key path, the table name is enquoted as given, without stripping
      // quotes.
      targetTableName = DataCopyDBUtils.enquoteName((OracleConnection) connection,
          targetTableName);
      // Only the first column is used; a NOT NULL constraint covers one column.
      String notNullColumnName = constraintColumns.get(0).getName();
      notNullColumnName = DataCopyDBUtils.enquoteName((OracleConnection) connection,
          notNullColumnName);

      constraintDDLBuilder.append("ALTER TABLE ").append(targetTableName).append(" MODIFY(")
          .append(notNullColumnName).append(" NOT NULL");

      // Clauses come in this order, e.g. ALTER TABLE T MODIFY(C NOT NULL RELY ENABLE NOVALIDATE)
      // for a rely, unvalidated constraint.
      if (isRelyConstraint) {
        constraintDDLBuilder.append(" RELY");
      }

      constraintDDLBuilder.append(" ENABLE");

      if (!isValidatedConstraint) {
        constraintDDLBuilder.append(" NOVALIDATE");
      }

      constraintDDLBuilder.append(")");
    }
    return constraintDDLBuilder.toString();
  }

  /**
   * Returns the table constraint columns
   *
   * @return The constraint columns
   */
  public List<Column> getConstraintColumns() {
    return constraintColumns;
  }

  /**
   * Returns constraint type
   *
   * @return Constraint type
   */
  public int getConstraintType() {
    return constraintType;
  }

  /**
   * Indicates whether a constraint is available
   *
   * @returns true if constraint is available
   */
  public boolean isConstraintAvailable() {
    return constraintColumns.size() > 0;
  }

  /**
   * Returns "" for any type but PRIMARY_KEY. For table ORDERS it tries ORDERS_PK, then ORDERS1_PK
   * to ORDERS9_PK, each checked against the database under the unquoted table name; if all are
   * taken it returns SYSTEM_GENERATED.
   */
  private String generateConstraintName(String targetTableName) {
    String constraintName = "";
    String tableNameCopy = targetTableName;
    boolean isLongTableName = false;

    if (constraintType == PRIMARY_KEY) {
      Charset charset = Charset.forName("UTF-8");
      if ((tableNameCopy.getBytes(charset)).length > BREAK_FOR_CONSTRAINT_NAME_AT_LENGTH) {
        tableNameCopy = getTrimmedConstraintName(tableNameCopy);
        isLongTableName = true;
      }

      constraintName = tableNameCopy + "_PK";
      DataCopyDBUtils dataCopyDBUtils = new DataCopyDBUtils((OracleConnection) connection,
          null, null, null);

      if (dataCopyDBUtils.isPrimaryConstraintNameUsed(
          targetTableName, constraintName)) {
        // set constraint name to SYSTEM_GENERATED
        // if all constraint names from 'CONSTRAINT_NAME_1_PK -> CONSTRAINT_NAME_9_PK is used'

        if (isLongTableName) {
          // Dropping one character, at least one byte, keeps the base with its digit within 124
          // bytes.
          tableNameCopy = tableNameCopy.substring(0, (tableNameCopy.length() - 1));
        }
        boolean foundAvailableConstraintName = false;

        for (int i = 1; i <= 9 ; i++) {
          constraintName = tableNameCopy + i + "_PK";
          if (!dataCopyDBUtils.isPrimaryConstraintNameUsed(
              targetTableName, constraintName)) {
            foundAvailableConstraintName = true;
            break;
          }
        }

        if (!foundAvailableConstraintName) {
          constraintName = "SYSTEM_GENERATED";
        }
      }
    }
    return constraintName;
  }

  /**
   * Keeps whole code points up to 124 UTF-8 bytes, so no character is split: 123 ASCII characters
   * followed by a two-byte character give just the 123 characters.
   */
  private String getTrimmedConstraintName(String longName) {
    int codepoint = 0;
    int byteLength = 0;
    Charset charset = Charset.forName("UTF-8");
    StringBuilder trimmedTableNameBuilder = new StringBuilder();
    int tableNameCharLength = longName.length();

    for (int offset = 0; offset < tableNameCharLength; ) {
      codepoint = longName.codePointAt(offset);
      // Advancing by charCount steps over both halves of a surrogate pair, which then counts as
      // one four-byte character.
      offset += Character.charCount(codepoint);
      byteLength += new String(Character.toChars(codepoint)).getBytes(charset).length;
      if (byteLength > BREAK_FOR_CONSTRAINT_NAME_AT_LENGTH) {
        break;
      }
      trimmedTableNameBuilder.appendCodePoint(codepoint);
    }
    return trimmedTableNameBuilder.toString();
  }
}
