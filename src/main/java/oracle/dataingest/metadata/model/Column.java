/*
 * Describes one table column and decides whether a target column can receive a source column's
 * data. compare first handles source columns marked for table creation, where the mapped target
 * name and an equal datatype decide. Otherwise it requires equal names and datatypes and applies
 * size rules per datatype: NUMBER digits, VARCHAR2 and CHAR lengths by byte or char semantics,
 * NVARCHAR2 and NCHAR char lengths, and RAW lengths. equals and hashCode use only name, datatype
 * and data length. Most fields are boxed, and the type, create-table, target-name and constraint
 * fields start with defaults.
 */
package oracle.dataingest.metadata.model;

import java.util.Comparator;

/**
 * An instance compares the two columns passed to compare; its own fields are not read there.
 */
public class Column implements Comparator<Column> {
  /**
   * A char-semantics source whose byte need reaches this limit never matches a byte-semantics
   * target.
   */
  private static final int MAX_VARCHAR2_COLUMN_LENGTH = 32767;
  /**
   * Bytes assumed per source character when a char-semantics source goes into a byte-semantics
   * target.
   */
  private static final int CHAR_TO_BYTE_RATIO = 3;
  private static final String CHAR_SEMANTICS = "CHAR";
  private static final String BYTE_SEMANTICS = "BYTE";

  /**
   * Values for columnType; the field's default of 1 equals SOURCE_COLUMN.
   */
  public static final int SOURCE_COLUMN = 1;
  public static final int TARGET_COLUMN = 2;

  public Column()  {
  }
  public Column(String name)  {
    this.name = name;
  }
  public Column(String name, String dataType)  {
    this.name = name;
    this.dataType = dataType;
  }
  /**
   * Leaves columnType, isCreateTable, targetColumnName and the constraint flags at their defaults;
   * ColumnMatcher sets some of them after construction.
   */
  public Column(String name, String dataType, Integer dataLength, Integer charLength, 
    Integer scale, Integer precision, String characterSemantics, Integer position, 
    Boolean nullable, Boolean hasDefaultValue, Integer expandedByteLength) {
    this.name = name;
    this.dataType = dataType;
    this.dataLength = dataLength;
    this.charLength = charLength;
    this.scale = scale;
    this.precision = precision;
    this.characterSemantics = characterSemantics;
    this.position = position;
    this.nullable = nullable;
    this.hasDefaultValue = hasDefaultValue;
    this.expandedByteLength = expandedByteLength;
  }

  /*
   * Compares a source column with a target column: 0 when the target
   * column can take the source column's data, -1 or 1 otherwise
   */
  @Override
  public int compare(Column sourceColumn,  Column targetColumn) {
    // Starts at 1, so a pair whose names or datatypes differ returns 1 unless the source name
    // sorts first.
    int match = 1;
    // Placeholders of -1; each case overwrites only the values it reads.
    int sourcePrecision = -1;
    int sourceScale = -1;
    int targetPrecision = -1;
    int targetScale = -1;
    int sourceDataLength = -1;
    int targetDataLength = -1;
    int sourceCharLength = -1;
    int targetCharLength = -1;

    // A created-table source column with a non-empty target name matches only the target of that
    // name with the same datatype, and no size rule applies; an empty target name falls through to
    // the normal comparison.
    if (sourceColumn.getIsCreateTable()) {
      String targetColumnName = sourceColumn.getTargetColumnName();
      if ((targetColumnName != null) && (targetColumnName.length() > 0)) {
        /*
         * Since this column is being created in a target table, the datatype
         * is the same as the source column datatype but is created with a new name
         */
        if (targetColumnName.equals(targetColumn.getName()) &&
          sourceColumn.getDataType().equals(targetColumn.getDataType())) {
          match = 0;
        }
        else {
          match = -1;
        }
        return match;
      }
    }
    // Names and datatypes compare case-sensitively, while the switch uppercases the datatype only
    // to pick the case.
    if (sourceColumn.getName().equals(targetColumn.getName()) &&
      sourceColumn.getDataType().equals(targetColumn.getDataType())) {
      String columnDataType = sourceColumn.getDataType();
      switch (columnDataType.toUpperCase()) {
        case "LONG":
        case "LONG RAW":
          // LONG and LONG RAW columns never match
          match = -1;
          break;
        case "NUMBER":
          // These values are unboxed, so both columns need precision and scale set.
          sourcePrecision = sourceColumn.getPrecision();
          sourceScale = sourceColumn.getScale();
          targetPrecision = targetColumn.getPrecision();
          targetScale = targetColumn.getScale();
          // Both integer digits and scale must be at least the source's; NUMBER(10,2) fits NUMBER(12,2)
          // but not NUMBER(12,1).
          if (((targetPrecision - targetScale) >= (sourcePrecision - sourceScale)) &&
            (targetScale >= sourceScale)) {
            match = 0; 
          }
          else {
            match = -1;
          }
          break;
        case "VARCHAR2":
        case "CHAR":
          String sourceCharacterSemantics = sourceColumn.getCharacterSemantics();
          String targetCharacterSemantics = targetColumn.getCharacterSemantics();
          sourceDataLength = sourceColumn.getDataLength();
          targetDataLength = targetColumn.getDataLength();
          sourceCharLength = sourceColumn.getCharLength();;
          targetCharLength = targetColumn.getCharLength();;
          // Semantics accept the full word or its first letter in any case. With byte semantics on
          // both sides, for example, a 100-byte source fits a target of 120 bytes but not one of
          // 80.
          if ((sourceCharacterSemantics.equalsIgnoreCase(BYTE_SEMANTICS) ||
            sourceCharacterSemantics.equalsIgnoreCase("B")) &&
            (targetCharacterSemantics.equalsIgnoreCase(BYTE_SEMANTICS) ||
            targetCharacterSemantics.equalsIgnoreCase("B"))) {
            /*
             * If both columns use byte semantics, compare data length
             */
            if (targetDataLength >= sourceDataLength) {
              match = 0;
            }
            else {
              match = -1;
            }
          }
          else if ((sourceCharacterSemantics.equalsIgnoreCase(CHAR_SEMANTICS) ||
            sourceCharacterSemantics.equalsIgnoreCase("C")) &&
            (targetCharacterSemantics.equalsIgnoreCase(CHAR_SEMANTICS) ||
            targetCharacterSemantics.equalsIgnoreCase("C"))) {
            /*
             * If both columns use char semantics, compare the char length
             */
            if (targetCharLength >= sourceCharLength) {
              match = 0;
            }
            else {
              match = -1;
            }
          }
          else if ((sourceCharacterSemantics.equalsIgnoreCase(BYTE_SEMANTICS) ||
            sourceCharacterSemantics.equalsIgnoreCase("B")) &&
            (targetCharacterSemantics.equalsIgnoreCase(CHAR_SEMANTICS) ||
              targetCharacterSemantics.equalsIgnoreCase("C"))) {
            /*
             * Byte semantic source column with a char semantic
             * target column: compare data length
             */
            if (targetDataLength >= sourceDataLength) {
              match = 0;
            }
            else {
              match = -1;
            }
          }
          else {
            /*
             * Otherwise the target must hold three bytes per source
             * character, within the maximum VARCHAR2 column length
             */
            if ((CHAR_TO_BYTE_RATIO * sourceCharLength) < MAX_VARCHAR2_COLUMN_LENGTH) {
              if (targetDataLength >= (CHAR_TO_BYTE_RATIO * sourceCharLength)) {
                match = 0;
              }
              else {
                match = -1;
              }
            }
            else {
              match = -1;
            }
          }
        break;
        case "NVARCHAR2":
        case "NCHAR":          
          sourceCharLength = sourceColumn.getCharLength();;
          targetCharLength = targetColumn.getCharLength();;
          // Only charLength is compared; the semantics fields are not read for these types.
          if (targetCharLength >= sourceCharLength) {
            match = 0;
          }
          else {
            match = -1;
          }
          break;
        case "RAW":
          sourceDataLength = sourceColumn.getDataLength();
          targetDataLength = targetColumn.getDataLength();
          if (targetDataLength >= sourceDataLength) {
            match = 0;
          }
          else {
            match = -1;
          }
          break;
        default:
          /*
           * Any other datatype matches on name and datatype alone
           */
          match = 0;
      }
    }
    else if (sourceColumn.getName().compareTo(targetColumn.getName()) < 0) {
      match = -1;
    }
    return match;
  }
  @Override
  public boolean equals(Object object) {
    // Precision, scale and semantics are ignored, so two NUMBER columns with the same name and
    // data length are equal whatever their precision.
    if (object instanceof Column) {
      Column targetColumn = (Column) object;
      return getName().equals(targetColumn.getName()) &&
        getDataType().equals(targetColumn.getDataType()) &&
        getDataLength() == targetColumn.getDataLength();
    }
    return false;
  }
  public Integer getCharLength() {
    return charLength;
  }
  public String getCharacterSemantics() {
    return characterSemantics;
  }
  public Integer getColumnType() {
    return columnType;
  }
  /**
   * Unboxes dataLength to int, as do compare, equals and hashCode.
   */
  public int getDataLength(){
    return dataLength;
  }
  public String getDataType() {
    return dataType;
  }
  public Integer getExpandedByteLength() {
    return expandedByteLength;
  }
  public Boolean getHasDefaultValue() {
    return hasDefaultValue;
  }
  public Boolean getIsCreateTable() {
    return isCreateTable;
  }
  public String getName() {
    return name;
  }
  public Integer getPosition() {
    return position;
  }
  public Integer getPrecision() {
    return precision;
  }
  public Integer getScale() {
    return scale;
  }
  public String getTargetColumnName() {
    return targetColumnName;
  }
  /**
   * Sums the same three values that equals compares, so equal columns get equal hash codes.
   */
  @Override
  public int hashCode() {
    // Throws if name, dataType or dataLength is null.
    return (name.hashCode() + dataType.hashCode() + getDataLength());
  }
  public Boolean isNullable() {
    return nullable;
  }
  public void setCharLength(Integer charLength) {
    this.charLength = charLength;
  }
  public void setCharacterSemantics(String varchar2Semantics) {
    characterSemantics = varchar2Semantics;
  }
  public void setColumnType(Integer columnType) {
    this.columnType = columnType;
  }
  public void setDataLength(int size) {
    dataLength = size;
  }
  public void setDataType(String dataType) {
    this.dataType = dataType;
  }
  public void setExpandedByteLength(Integer expandedByteLength) {
    this.expandedByteLength = expandedByteLength;
  }
  public void setHasDefaultValue(Boolean hasDefaultValue) {
    this.hasDefaultValue = hasDefaultValue;
  }
  public void setIsCreateTable(Boolean isCreateTable) {
    this.isCreateTable = isCreateTable;
  }
  public void setName(String name) {
    this.name = name;
  }
  public void setNullable(Boolean nullable) {
    this.nullable = nullable;
  }
  public void setPosition(int position) {
    this.position = position;
  }
  public void setPrecision(Integer precision) {
    this.precision = precision;
  }
  public void setScale(Integer scale) {
    this.scale = scale;
  }
  public void setTargetColumnName(String targetColumnName) {
    this.targetColumnName = targetColumnName;    
  }
  public Boolean getIsRely() {
    return isRely;
  }
  public void setIsRely(Boolean isRely) {
    this.isRely = isRely;
  }
  public Boolean getIsValidated() {
    return isValidated;
  }
  public void setIsValidated(Boolean isValidated) {
    this.isValidated = isValidated;
  }
  public Boolean getIsNotNullConstraint() {
    return isNotNullConstraint;
  }
  public void setIsNotNullConstraint(Boolean isNotNullConstraint) {
    this.isNotNullConstraint = isNotNullConstraint;
  }
  /**
   * Lists only the descriptive fields; columnType, isCreateTable, targetColumnName and the
   * constraint flags are left out.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Name: ");
    builder.append(name);
    builder.append(" Data Type: ");
    builder.append(dataType);
    builder.append(" Data Length: ");
    builder.append(dataLength);
    builder.append(" Char Length: ");
    builder.append(charLength);
    builder.append(" Data Scale: ");
    builder.append(scale);
    builder.append(" Data Precision: ");
    builder.append(precision);
    builder.append(" Character Semantics: ");
    builder.append(characterSemantics);
    builder.append(" Ordinal Position: ");
    builder.append(position);
    builder.append(" Nullable: ");
    builder.append(nullable);
    builder.append(" Has Default Value: ");
    builder.append(hasDefaultValue);
    builder.append(" Expanded Byte Length: ");
    builder.append(expandedByteLength);
    return builder.toString();
  }
  private String name;
  private String dataType;
  private Integer dataLength;
  private Integer charLength;
  private Integer scale;
  private Integer precision;
  private String characterSemantics;
  private Integer position;
  private Boolean nullable;
  private Boolean hasDefaultValue;
  private Integer expandedByteLength;
  private Integer columnType = 1;
  /**
   * A source column is treated as a created-table column in compare only when this is true.
   */
  private Boolean isCreateTable = false;
  /**
   * Empty means no renamed target, so compare matches by name.
   */
  private String targetColumnName = "";
  /**
   * These three defaults, no not-null constraint, validated and not rely, are what
   * TableConstraintReader assumes for columns it has not flagged.
   */
  private Boolean isNotNullConstraint = false;
  private Boolean isRely = false;
  private Boolean isValidated = true;
}
